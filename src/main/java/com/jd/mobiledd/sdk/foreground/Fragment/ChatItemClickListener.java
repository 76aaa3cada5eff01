/*
 * Makes the comment list single-select. A tap marks only the tapped CommentItem as selected,
 * copies its text and level into the fragment's selectedCommentText and selectedCommentLevel,
 * clears every other item, and redraws the list.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.view.View;
import android.widget.AdapterView;

import com.jd.mobiledd.sdk.foreground.adapter.CommentListAdapter;

final class ChatItemClickListener implements AdapterView.OnItemClickListener {
    final ChatFragment fragment;

    ChatItemClickListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The loop walks the whole list rather than just the old selection, so stale selected
        // flags are cleared too.
        for (int i = 0; i < this.fragment.commentItems.size(); i++) {
            CommentListAdapter.CommentItem item = (CommentListAdapter.CommentItem) this.fragment.commentItems.get(i);
            if (i == position) {
                item.selected = true;
                this.fragment.selectedCommentText = item.text;
                this.fragment.selectedCommentLevel = item.level;
            } else {
                item.selected = false;
            }
        }
        // The redraw is needed for the changed flags to show in the rows.
        this.fragment.commentAdapter.notifyDataSetChanged();
    }
}
