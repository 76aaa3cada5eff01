/*
 * Confirm action for deleting a conversation. It closes the dialog, drops the entry from the
 * in-memory list and id map, marks it in the store, then redraws.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Dialog;
import android.view.View;

import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;

class DeleteConversationClickListener
        implements View.OnClickListener {
    final ChatListActivity activity;
    final Dialog dialog;
    final IepChatList.Body body;

    DeleteConversationClickListener(ChatListActivity activity, Dialog dialog, IepChatList.Body body) {
        this.activity = activity;
        this.dialog = dialog;
        this.body = body;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
        this.activity.list.remove(this.body);
        this.activity.map.remove(this.body.id);
        // Only the stored show flag is changed here: it is set to 0 for this entry's id under
        // setting.userPin.
        this.activity.setting.getUserStore().setConversationIsShow(this.activity.setting.userPin, this.body.id, 0);
        this.activity.chatListAdapter.notifyDataSetChanged();
    }
}
