/*
 * Handles parsed token responses for LoginTokenManager. A returnCode of 1 stores the token,
 * schedules its removal after effectiveTime seconds and calls onTokenReady on every listener. A
 * returnCode of 14 schedules a retry one second later and only tracks the event. Any other code,
 * null content, onException and onResult all go to handleFailure, followed by a tracking record
 * with the response code, body and URL.
 */
package com.jd.mobiledd.sdk.core.connection;

import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.message.iep.receive.IepLoginToken;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.PreferenceUtil;

import java.util.Iterator;

final class LoginTokenResponseListener
  implements HttpTaskRunner.HttpResultListener
{
  final LoginTokenManager manager;

  LoginTokenResponseListener(LoginTokenManager paramLoginTokenManager)
  {
    this.manager = paramLoginTokenManager;
  }

  @Override
  public final void onSuccess(Object responseContent)
  {
  }

  @Override
  public final void onSuccess(Object responseContent, int responseCode, String extras, String requestUrl)
  {
    // The cast relies on the request having been built with IepLoginToken.class in
    // LoginTokenManager.
    IepLoginToken loginToken = (IepLoginToken)responseContent;
    if (loginToken != null)
    {
      Logger.d(LoginTokenManager.TAG, "onSuccess(IepLoginToken responseContent) >>> responseContent is not null)");
      if (loginToken.returnCode == 1)
      {
        PreferenceUtil.putString(this.manager.pin + "login_token", loginToken.loginToken);
        // effectiveTime is treated as seconds; for example, 7200 becomes a delay of 7,200,000 ms,
        // after which message 1000 deletes the token.
        this.manager.handler.sendEmptyMessageDelayed(1000,loginToken.effectiveTime * 1000);
        // Listeners run only after the token is stored, so isTokenEmpty already returns false
        // inside onTokenReady.
        if ((this.manager.listeners != null) && (this.manager.listeners.size() > 0))
        {
          LoginTokenManager.LoginTokenListener listener;
          for(final Iterator it=this.manager.listeners.iterator(); it.hasNext();)
          {
        	listener = (LoginTokenManager.LoginTokenListener)it.next();
            if (listener != null)
              listener.onTokenReady();
          }
        }
      }
      else if (loginToken.returnCode==14){
    	  // Message 1001 leads to requestToken, which clears pending messages before it resends.
    	  // Listeners are not notified in this branch.
    	  this.manager.handler.sendEmptyMessageDelayed(1001, 1000L);
    	  
    	  StringBuffer buffer = new StringBuffer();
		  buffer.append("Response Code: ").append(responseCode)
		  .append(" Response Content: ").append(extras)
		  .append(" Request Url: ").append(requestUrl);
		  
		  MobTrack.putTrack(LoginTokenManager.TAG + ".onSuccess.", "http", 2, buffer.toString(),"限流",1);
      }else{
      
	      // Every returnCode other than 1 and 14 ends up here.
	      this.manager.handleFailure("returnCode != 1");
	      
	      StringBuffer buffer = new StringBuffer();
		  buffer.append("Response Code: ").append(responseCode)
		  .append(" Response Content: ").append(extras)
		  .append(" Request Url: ").append(requestUrl);
		  
		  MobTrack.putTrack(LoginTokenManager.TAG + ".onSuccess.", "http", 2, buffer.toString(),"",1);
      }
    }
    else
    {
      Logger.d(LoginTokenManager.TAG, "onSuccess(IepLoginToken responseContent) >>> responseContent is null)");
      
      // A null response is reported as a failure, with the raw extras tracked.
      this.manager.handleFailure("responseContent is null");
      
      StringBuffer buffer = new StringBuffer();
	  buffer.append("Response Code: ").append(responseCode)
	  .append(" Response Content: ").append(extras)
	  .append(" Request Url: ").append(requestUrl);
	  
	  MobTrack.putTrack(LoginTokenManager.TAG + ".onSuccess.", "http", 2, buffer.toString(),"",1);
    }
  }

  @Override
  public final void onException(Exception exception)
  {
    Logger.d(LoginTokenManager.TAG, exception.toString());
    // Transport exceptions are reported to listeners as onTokenFailed.
    this.manager.handleFailure("onException");
    MobTrack.putTrack(LoginTokenManager.TAG + ".onException.", "http", 2, exception.toString(),"",1);
  }

  @Override
  public final void onResult(int responseCode, String extras, String description)
  {
    // Any onResult callback counts as a failure for listeners.
    this.manager.handleFailure("onResult");
    StringBuffer buffer = new StringBuffer();
	buffer.append("Response Code: ").append(responseCode)
	.append(" Response Content: ").append(extras)
	.append(" Description: ").append(description);
	
	MobTrack.putTrack(LoginTokenManager.TAG + ".onResult.", "http", 2, buffer.toString(),"",1);
  }
}
