/*
 * Runnable that replaces the stored evaluation labels for the activity's vendor with the label
 * body from an invite-evaluation message.
 */
package com.jd.mobiledd.sdk.ui.activity;

import com.jd.mobiledd.sdk.db.dao.EvaluateLabelDao;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatInviteEvaluateLabel;

class ActivityChatting$22 implements Runnable {
    final ActivityChatting activity;

    ActivityChatting$22(ActivityChatting activitychatting,
            TcpDownChatInviteEvaluateLabel.Body body1) {
        activity = activitychatting;
        body = body1;
    }

    public void run() {
        // The delete runs before the save, so the old labels for this vendor are cleared before
        // the new body is written.
        EvaluateLabelDao.getInst().delEvaLabel(activity.mVenderId);
        EvaluateLabelDao.getInst().saveEvaLabel(activity.mVenderId, body);
    }

    final TcpDownChatInviteEvaluateLabel.Body body;
}
