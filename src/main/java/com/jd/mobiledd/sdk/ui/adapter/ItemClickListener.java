/*
 * Forwards a row click to the ChatListAdapter's itemClickListener with the row view and the
 * holder's layout position, read at click time so it matches the row's current place.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final ChatListAdapter adapter;

    final RecyclerView.ViewHolder holder;

    ItemClickListener(ChatListAdapter adapter, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        int position = this.holder.getLayoutPosition();
        adapter.itemClickListener.onItemClick(this.holder.itemView, position);
    }
}
