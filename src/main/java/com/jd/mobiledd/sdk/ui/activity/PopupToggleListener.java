/*
 * Toggles the chat's popup window on each click, creating it lazily on first use.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.view.View;

class PopupToggleListener implements View.OnClickListener {
    private final ActivityChatting activity;

    PopupToggleListener(ActivityChatting activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.mPopupwindow == null) {
            activity.initPopupWindowView();
        }
        // If the field is still null after initialisation, the click does nothing; otherwise the
        // popup opens 0 pixels across and 5 pixels below the clicked view.
        if (activity.mPopupwindow != null) {
            if (activity.mPopupwindow.isShowing()) {
                activity.mPopupwindow.dismiss();
            } else {
                activity.mPopupwindow.showAsDropDown(v, 0, 5);
            }
        }
    }
}
