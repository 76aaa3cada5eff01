/*
 * Runnable that sets the chat list view's layout weight to 1 inside its LinearLayout parent.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.widget.LinearLayout;

class ActivityChatting$30 implements Runnable {
    final ActivityChatting activity;

    ActivityChatting$30(ActivityChatting activitychatting) {
        activity = activitychatting;
    }

    public void run() {
        // The cast requires the list's layout params to be LinearLayout params, and the existing
        // params object is changed in place.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)activity.mChatListView.getLayoutParams();
        params.weight = 1.0F;
    }
}
