/*
 * Key listener that lets the menu key close the activity's popup window while the popup is
 * showing.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.view.KeyEvent;
import android.view.View;

import com.jd.mobiledd.sdk.utils.Logger;

class ActivityChatting$26 implements android.view.View.OnKeyListener {
    final ActivityChatting activity;

    ActivityChatting$26(ActivityChatting activitychatting) {
        activity = activitychatting;
    }

    public boolean onKey(View view, int i, KeyEvent keyevent) {
        boolean ret = false;
        // It returns true only when the popup was dismissed, which consumes the key. Any other
        // key, or the menu key with the popup hidden, returns false.
        if (i == KeyEvent.KEYCODE_MENU && activity.mPopupwindow.isShowing()) {
            Logger.d(ActivityChatting.TAG, "onKey() , dismiss ------>");
            activity.mPopupwindow.dismiss();
            ret = true;
            Logger.d(ActivityChatting.TAG, " onKey() <------");
        }
        return ret;
    }
}
