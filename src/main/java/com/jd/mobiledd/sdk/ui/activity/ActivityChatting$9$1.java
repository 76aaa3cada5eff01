/*
 * Runnable that shows a short toast with the no_service_tips string, reaching the activity through
 * its enclosing ActivityChatting$9 instance.
 */
package com.jd.mobiledd.sdk.ui.activity;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.utils.ToastUtil;

class ActivityChatting$9$1 implements Runnable {
    final ActivityChatting$9 outer;

    ActivityChatting$9$1(ActivityChatting$9 activitychatting9) {
        outer = activitychatting9;
    }

    public void run() {
        ToastUtil.showShort(outer.activity.getString(R.string.no_service_tips));
    }
}
