/*
 * Redirect and timeout results for the token request. Both callbacks call handleFailure, so
 * listeners get onTokenFailed, then save the code, body and description as a downstream record
 * through ProtocolRecorder and track them with a different level argument for each case.
 */
package com.jd.mobiledd.sdk.core.connection;

import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.monitor.ProtocolRecorder;

final class LoginTokenTimeoutListener
  implements HttpTaskRunner.RedirectTimeoutListener
{
  final LoginTokenManager manager;

  LoginTokenTimeoutListener(LoginTokenManager paramLoginTokenManager)
  {
    this.manager = paramLoginTokenManager;
  }

  @Override
  public final void onTimeout(int responseCode, String extras, String description)
  {
    // Listeners are notified before the record is saved and tracked.
    this.manager.handleFailure("onTimeout");
    // 保存响应数据到本地
    StringBuffer buffer = new StringBuffer();
	  buffer.append("Response Code: ").append(responseCode)
	  .append(" Response Content: ").append(extras)
	  .append(" description: ").append(description);
	  
    
    // Writes the text to a file named by ProtocolRecorder.formatDownFileName.
    ProtocolRecorder.save(ProtocolRecorder.formatDownFileName(), buffer.toString());
    MobTrack.putTrack(LoginTokenManager.TAG + ".onTimeout.", "http", 1, buffer.toString(),"",1);
  }

  @Override
  public final void onRedirect(int responseCode, String extras, String description)
  {
    // A redirect counts as a token failure, the same as a timeout.
    this.manager.handleFailure("onRedirect");
    // 保存响应数据到本地
    StringBuffer buffer = new StringBuffer();
	  buffer.append("Response Code: ").append(responseCode)
	  .append(" Response Content: ").append(extras)
	  .append(" description: ").append(description);
	  
    ProtocolRecorder.save(ProtocolRecorder.formatDownFileName(), buffer.toString());
    MobTrack.putTrack(LoginTokenManager.TAG + ".onRedirect.", "http", 3, buffer.toString(),"",1);
  }
}
