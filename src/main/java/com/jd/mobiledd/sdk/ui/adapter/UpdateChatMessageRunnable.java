/*
 * Writes the current state of one chat message back to storage through ChatMessageDao, keyed by
 * its id; as a Runnable, the caller decides which thread it runs on.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;

class UpdateChatMessageRunnable implements Runnable {
    final ChatMessageAdapter adapter;

    final ChatMessage message;

    UpdateChatMessageRunnable(ChatMessageAdapter adapter, ChatMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public final void run() {
        ChatMessageDao.getInst().updateChatMsg(message.id, message);
    }
}
