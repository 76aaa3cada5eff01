/*
 * Touch listener that closes the popup window when a touch lands outside the on-screen rectangle
 * of mToChatList.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.view.MotionEvent;
import android.view.View;

import com.jd.mobiledd.sdk.utils.Logger;

class ActivityChatting$27 implements android.view.View.OnTouchListener {
    final ActivityChatting activity;

    ActivityChatting$27(ActivityChatting activitychatting) {
        activity = activitychatting;
    }

    public boolean onTouch(View v, MotionEvent event) {
        Logger.d(ActivityChatting.TAG, "onTouch() , dismiss------>" );
        boolean isTouchOutOfBoundary = false;
        // Raw coordinates are screen-based, so they match the screen-location rectangle returned
        // by calcViewScreenLocation.
        float x = event.getRawX();
        float y = event.getRawY();
        if (ActivityChatting.calcViewScreenLocation(activity.mToChatList).contains(x, y))
        {
            Logger.d(ActivityChatting.TAG, "dispatchTouchEvent, in pop window rect ------");
            Logger.d(ActivityChatting.TAG, " dispatchTouchEvent.result: true <------");
            // A touch inside the rectangle is consumed by returning true and leaves the popup
            // open, so isTouchOutOfBoundary ends up true here.
            isTouchOutOfBoundary = true;
        }
        else
        {
            // A touch outside the rectangle dismisses the popup if it exists and is showing, and
            // returning false lets the touch go on to other handlers.
            if(activity.mPopupwindow != null && activity.mPopupwindow.isShowing())
                activity.mPopupwindow.dismiss();
            Logger.d(ActivityChatting.TAG, "dispatchTouchEvent, not in pop window rect ------>" );
            Logger.d(ActivityChatting.TAG, " onTouch() <------");
            isTouchOutOfBoundary = false;
        }
        return isTouchOutOfBoundary;
    }
}
