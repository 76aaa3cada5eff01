/*
 * Receives Android broadcasts and logs a debug entry on each one, then reads the action of any
 * non-null intent and compares it with a fixed action string, keeping no state between calls.
 */
package com.jd.mobiledd.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jd.mobiledd.sdk.utils.Logger;

public class UnReadMsgRecObserver extends BroadcastReceiver {
    private static final String TAG = UnReadMsgRecObserver.class.getSimpleName();
    public UnReadMsgRecObserver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, " onReceive() >>>");

        // A null intent logs only the first line and returns.
        if (intent != null) {
            String action = intent.getAction();
            try {
                // login in: the result of the check is not used
                "com.weltetia.action.user.login.in".equals(action);
            } catch (Exception e) {
                // Any exception is printed and swallowed, so the second log line still runs.
                e.printStackTrace();
            }
            Logger.d(TAG, " onReceive() >>>");

        }
    }
}
