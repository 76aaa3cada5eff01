package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Dialog;
import android.view.View;

import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;

class DeleteConversationClickListener
        implements View.OnClickListener {
    final ChatListActivity this$0;
    final Dialog val$dialog;
    final IepChatList.Body val$body;

    DeleteConversationClickListener(ChatListActivity this$0, Dialog paramDialog, IepChatList.Body paramBody) {
        this.this$0 = this$0;
        this.val$dialog = paramDialog;
        this.val$body = paramBody;
    }

    /**
     * Confirm button. Closes the dialog, removes the conversation from list and map, and sets its
     * stored status to 0 for the setting pin.
     */
    public void onClick(View param) {
        this.val$dialog.dismiss();
        this.this$0.list.remove(this.val$body);
        this.this$0.map.remove(this.val$body.id);
        this.this$0.setting.getUserStore().setConversationIsShow(this.this$0.setting.userPin, this.val$body.id, 0);
        this.this$0.chatListAdapter.notifyDataSetChanged();
    }
}
