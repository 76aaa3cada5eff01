package com.jd.mobiledd.sdk.foreground.Fragment;

import android.app.Dialog;
import android.view.View;

import com.jd.mobiledd.sdk.message.BaseMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * OK button of the delete dialog in the edit screen: the ticked messages are deleted from the
 * store and from the list, and the selection is emptied.
 */
final class DeleteConfirmClickListener implements View.OnClickListener {
    final ChatEditFragment fragment;
    final Dialog dialog;
    final List<String> selectedIds;

    DeleteConfirmClickListener(ChatEditFragment chatEditFragment, Dialog dialog, List<String> selectedIds) {
        this.fragment = chatEditFragment;
        this.dialog = dialog;
        this.selectedIds = selectedIds;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        this.fragment.foregroundManager.getUserStore().deleteChatMsgs(new ArrayList<String>(this.selectedIds));
        Iterator<Object> it = this.fragment.messages.iterator();
        while (it.hasNext()) {
            if (this.selectedIds.contains(((BaseMessage) it.next()).msg_id)) {
                it.remove();
            }
        }
        this.selectedIds.clear();
        this.fragment.adapter.notifyDataSetChanged();
    }
}
