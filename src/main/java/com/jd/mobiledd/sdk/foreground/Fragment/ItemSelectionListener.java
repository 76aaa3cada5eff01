/*
 * List item click listener that closes the popup holding contentView through
 * ChatFragment.closePopup, then refreshes the comment panel and the input panel, in that order.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.view.View;
import android.widget.AdapterView;

final class ItemSelectionListener implements AdapterView.OnItemClickListener {
    final ChatFragment fragment;
    final View contentView;

    ItemSelectionListener(ChatFragment chatFragment, View view) {
        this.fragment = chatFragment;
        this.contentView = view;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int posi, long id) {
        ChatFragment.closePopup(this.fragment, this.contentView);
        this.fragment.refreshCommentPanel();
        this.fragment.refreshInputPanel();
    }
}
