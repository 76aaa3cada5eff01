package com.jd.mobiledd.sdk.utils;

import android.app.Activity;
import android.view.View;

/**
 * The animation shown when a screen is left through a tapped view (its back button).
 */
public final class ActivityTransitionUtils {

    public static void exitTransition(Activity activity, View view) {
        if (activity != null) {
            activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }
}
