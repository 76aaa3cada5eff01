/*
 * Receives the smart-route decision for a ShadowActivity and dispatches that activity's current
 * intent. onRouteResult ignores a null, destroyed or finishing activity. A true result passes the
 * intent extras to DeepLinkerUtils.startICSSDK; a false one hands the intent to the V4 or older
 * handler, chosen by isV4Intent. The activity then finishes. onRouteReady performs the same
 * V4-or-older dispatch without the state checks or finish.
 */
package com.jd.mobiledd.sdk;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.jd.mobiledd.sdk.core.connection.SmartRouteManager;
import com.jd.mobiledd.sdk.utils.DeepLinkerUtils;

final class SmartRouteCallback implements SmartRouteManager.SmartRouteListener {

    final ShadowActivity activity;

    SmartRouteCallback(ShadowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRouteResult(boolean isToSmart) {
        if (activity == null) {
            return;
        }

        // isDestroyed exists only from API 17, so older releases check isFinishing instead.
        if (Build.VERSION.SDK_INT >= 17 ? activity.isDestroyed() : activity.isFinishing()) {
            return;
        }

        Log.d(activity.tag, "smartRouteSuccess: >>><<< isToSmart:" + isToSmart);
        if (isToSmart) {
            if (activity.currentIntent != null) {
                Bundle bundle = activity.currentIntent.getExtras();
                DeepLinkerUtils.startICSSDK(activity, bundle);
            } else {
                Log.d(activity.tag, "smartRouteFailure: >>><<<  bundle == null" );
            }
        } else {
            if (activity.currentIntent != null) {
                if (activity.isV4Intent(activity.currentIntent)) {
                    activity.handleIntentByV4(activity.currentIntent);
                } else {
                    activity.handleIntentByOld2(activity.currentIntent);
                }
            } else {
                Log.e(activity.tag, "smartRouteSuccess: mIntent == null");
            }
        }
        activity.finish();
    }

    @Override
    public final void onRouteReady() {
        Log.e(activity.tag, "smartRouteFailure: >>><<< ");
        if (activity.currentIntent != null) {
            if (activity.isV4Intent(activity.currentIntent)) {
                activity.handleIntentByV4(activity.currentIntent);
            } else {
                activity.handleIntentByOld2(activity.currentIntent);
            }
        } else {
            Log.e(activity.tag, "smartRouteSuccess: mIntent == null");
        }
    }
}
