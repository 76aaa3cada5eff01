package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Dialog;
import android.view.View;

import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;

class MenuDeleteConversationClickListener
        implements View.OnClickListener {
    final ChatListActivity activity;
    final Dialog dialog;
    final IepChatList.Body body;

    MenuDeleteConversationClickListener(ChatListActivity activity, Dialog dialog, IepChatList.Body body) {
        this.activity = activity;
        this.dialog = dialog;
        this.body = body;
    }

    /**
     * Same steps as DeleteConversationClickListener. The dialog closes first, then list, map and the
     * stored status of 0 are updated before the redraw.
     */
    public void onClick(View view) {
        this.dialog.dismiss();
        this.activity.list.remove(this.body);
        this.activity.map.remove(this.body.id);
        this.activity.setting.getUserStore().setConversationIsShow(this.activity.setting.userPin, this.body.id, 0);
        this.activity.chatListAdapter.notifyDataSetChanged();
    }
}
