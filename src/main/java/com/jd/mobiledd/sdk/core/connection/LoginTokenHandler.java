/*
 * Runs the delayed token messages that LoginTokenResponseListener posts on LoginTokenManager's
 * handler; any other message code is ignored.
 */
package com.jd.mobiledd.sdk.core.connection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.PreferenceUtil;

final class LoginTokenHandler extends Handler {
	final LoginTokenManager manager;

	LoginTokenHandler(LoginTokenManager manager, Looper looper) {
		super(looper);
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Posted effectiveTime seconds after a token is stored; it deletes that token, so
		// isTokenEmpty returns true again.
		if (msg.what == 1000) {
			Logger.d(LoginTokenManager.TAG, "LOGIN_TOKEN_VALID");
			PreferenceUtil.remove(this.manager.pin + "login_token");
		} else if (msg.what == 1001) {
			Logger.d(LoginTokenManager.TAG, "LOGIN_TOKEN_OVERFLOW");
			this.manager.requestToken();
		}

	}
}
