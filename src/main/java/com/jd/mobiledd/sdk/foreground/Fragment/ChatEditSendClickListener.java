/*
 * Send-button listener for a confirm dialog. It closes the dialog, raises the static
 * ChatFragment.mediaSent flag, passes the captured media posts to the chat's message manager, and
 * then finishes the host activity.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.app.Dialog;
import android.view.View;

import java.util.ArrayList;

final class ChatEditSendClickListener implements View.OnClickListener {
    final ChatEditFragment fragment;
    final Dialog dialog;
    /**
     * The raw list captured at construction, passed on as is.
     */
    final ArrayList mediaPosts;

    ChatEditSendClickListener(ChatEditFragment chatEditFragment, Dialog dialog, ArrayList arrayList) {
        this.fragment = chatEditFragment;
        this.dialog = dialog;
        this.mediaPosts = arrayList;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        ChatFragment.mediaSent = true;
        this.fragment.chatInfo.getMessageManager().sendMediaPosts(this.mediaPosts);
        // This runs after the send call has returned, so the posts are handed off before the
        // screen closes.
        this.fragment.getActivity().finish();
    }
}
