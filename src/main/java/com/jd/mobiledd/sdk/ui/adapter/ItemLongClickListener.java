/*
 * Forwards a long press on a list row to the list adapter's itemClickListener with the row view
 * and its position.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class ItemLongClickListener implements View.OnLongClickListener {

    ItemLongClickListener(ChatListAdapter chatListAdapter, RecyclerView.ViewHolder viewHolder) {
        this.adapter = chatListAdapter;
        this.holder = viewHolder;
    }

    @Override
    public final boolean onLongClick(View view) {
        // The layout position is read at press time, not bind time, so it still matches after rows
        // above it are inserted or removed.
        int layoutPosition = this.holder.getLayoutPosition();
        this.adapter.itemClickListener.onItemLongClick(this.holder.itemView, layoutPosition);
        return false;
    }

    final RecyclerView.ViewHolder holder;
    final ChatListAdapter adapter;
}
