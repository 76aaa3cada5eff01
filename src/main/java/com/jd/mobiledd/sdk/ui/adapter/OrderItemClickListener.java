/*
 * Click listener that reports the holder's current layout position and its item view to the
 * OrderListAdapter's OnItemClickListener.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

 final class OrderItemClickListener implements View.OnClickListener {
    final RecyclerView.ViewHolder holder;
    final OrderListAdapter adapter;

     OrderItemClickListener(OrderListAdapter adapter, RecyclerView.ViewHolder holder1) {        
        this.adapter = adapter;
        holder = holder1;
    }

    @Override
    public final void onClick(View view) {
        // The position is read at click time, so it reflects any moves since the row was bound.
        int i = holder.getLayoutPosition();
        adapter.itemClickListener.onItemClick(holder.itemView, i);
    }
}
