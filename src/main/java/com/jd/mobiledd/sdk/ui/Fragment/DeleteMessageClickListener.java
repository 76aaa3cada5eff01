/*
 * Deletes a chat message from the long-press dialog. It dismisses the dialog, queues the database
 * delete on the DB executor and removes the row from the adapter list straight away.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

import android.app.Dialog;
import android.view.View;

import com.jd.mobiledd.sdk.ThreadPool.DBTaskExecutor;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;

final class DeleteMessageClickListener implements View.OnClickListener {

    final Dialog dialog;
    final ChatMessage message;
    /**
     * Adapter index of the message to drop from the list on screen.
     */
    final int position;
    final FragmentChatMsgLongClick click;


    DeleteMessageClickListener(FragmentChatMsgLongClick parent, Dialog dialog, ChatMessage message,
                                      int position) {
        this.click = parent;
        this.dialog = dialog;
        this.message = message;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        //删除本地数据库对应的记录,执行在数据库操作线程中
        DBTaskExecutor.getInstance().execute(new DeleteMessageRunnable(this));
        //删除界面上对应的消息
        if (click.adapter.getMessageList() != null && !click.adapter.getMessageList().isEmpty() && position >= 0 && position <
                click.adapter.getMessageList().size()) {
            click.adapter.getMessageList().remove(position);
        }
        click.adapter.notifyDataSetChanged();
    }
}
