/*
 * Click handler that opens the view from ChatNavigator.showRecentView2, records a click event
 * labelled session_plugin_browse with the session page id and the activity's entry, and then
 * closes the popup if it is showing.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.view.View;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.ui.ChatNavigator;
import com.jd.mobiledd.sdk.utils.MtaTracker;

class ActivityChatting$29 implements View.OnClickListener {
    final ActivityChatting activity;

    ActivityChatting$29(ActivityChatting activitychatting) {
        activity = activitychatting;
    }

    public void onClick(View view) {
        ChatNavigator.showRecentView2(activity);
        MtaTracker.sendClickData(BaseApplication.a().getApplicationContext(), activity.getString(R.string.session_plugin_browse), ActivityChatting.TAG, activity.getString(R.string.page_id_session), activity.mEntry);
        // Navigation and tracking run before this check, so they happen whether or not the popup
        // is still open.
        if(activity.mPopupwindow != null && activity.mPopupwindow.isShowing())
            activity.mPopupwindow.dismiss();
    }
}
