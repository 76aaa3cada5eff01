/*
 * Handler that runs on the looper it is given and keeps a reference back to the AuthManager that
 * creates it; it acts on no message code.
 */
package com.jd.mobiledd.sdk.core.connection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class AuthHandler extends Handler {
	final AuthManager manager;

	AuthHandler(AuthManager manager, Looper looper) {
		super(looper);
		this.manager = manager;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what != 113) {
			int what = msg.what;
		}

	}
}
