package com.jd.mobiledd.sdk.foreground.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the Runnable carried in msg.obj; every other message is ignored.
 */
final class RunnableMessageHandler extends Handler {
	// The UI thread's, whichever thread first loads BaseActivity (e.g. a chat smiley task).
	RunnableMessageHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public final void handleMessage(Message msg) {
		if (null != msg.obj && msg.obj instanceof Runnable) {
			((Runnable) msg.obj).run();
		}
	}
}
