/*
 * Deletes the stored row of a message being resent, by its id. ResendMessageClickListener runs it
 * on the database executor only when that id is non-empty.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;

final class DeleteChatMsgTask implements Runnable {

    DeleteChatMsgTask(ResendMessageClickListener resendMessageClickListener) {
        this.parent = resendMessageClickListener;
    }

    @Override
    public final void run() {
        ChatMessageDao.getInst().deleteChatMsg(this.parent.message.id);
    }

    final ResendMessageClickListener parent;
}
