/*
 * Runs on the DB executor and deletes the stored chat record whose id is taken from the listener's
 * message.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;

final class DeleteMessageRunnable implements Runnable {
    final DeleteMessageClickListener parent;

    DeleteMessageRunnable(DeleteMessageClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        ChatMessageDao.getInst().deleteChatMsg(parent.message.id);
    }
}
