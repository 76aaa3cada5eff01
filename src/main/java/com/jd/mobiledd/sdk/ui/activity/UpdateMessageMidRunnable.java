/*
 * Stores the mid carried in a chat message result onto the saved message matched by the result's
 * id.
 */
package com.jd.mobiledd.sdk.ui.activity;

import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatMessageResult;

class UpdateMessageMidRunnable implements Runnable {
    private final ActivityChatting activity;
    private final TcpDownChatMessageResult result;

    UpdateMessageMidRunnable(ActivityChatting activity, TcpDownChatMessageResult result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        // Long.parseLong throws NumberFormatException for a null or non-numeric mid, and nothing
        // here catches it.
        ChatMessageDao.getInst().updateChatMsgMid(Long.parseLong(result.body.mid), result.id);
    }
}
