package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Dialog;
import android.view.View;

import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;

class MenuDeleteConversationClickListener
        implements View.OnClickListener {
    final ChatListActivity this$0;
    final Dialog val$dialog;
    final IepChatList.Body val$body;

    MenuDeleteConversationClickListener(ChatListActivity this$0, Dialog paramDialog, IepChatList.Body paramBody) {
        this.this$0 = this$0;
        this.val$dialog = paramDialog;
        this.val$body = paramBody;
    }

    /**
     * Same steps as DeleteConversationClickListener. The dialog closes first, then list, map and the
     * stored status of 0 are updated before the redraw.
     */
    public void onClick(View param) {
        this.val$dialog.dismiss();
        this.this$0.list.remove(this.val$body);
        this.this$0.map.remove(this.val$body.id);
        this.this$0.setting.getUserStore().setConversationIsShow(this.this$0.setting.userPin, this.val$body.id, 0);
        this.this$0.chatListAdapter.notifyDataSetChanged();
    }
}
