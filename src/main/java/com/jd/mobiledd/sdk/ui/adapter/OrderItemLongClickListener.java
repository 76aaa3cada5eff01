/*
 * Long-click counterpart of OrderItemClickListener: it forwards the item view and the current
 * layout position to onItemLongClick.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

 final class OrderItemLongClickListener implements View.OnLongClickListener {
    final RecyclerView.ViewHolder holder;
    final OrderListAdapter adapter;

     OrderItemLongClickListener(OrderListAdapter adapter, RecyclerView.ViewHolder holder1) {        
        this.adapter = adapter;
        holder = holder1;
    }

    @Override
    public final boolean onLongClick(View view) {
        int i = holder.getLayoutPosition();
        adapter.itemClickListener.onItemLongClick(holder.itemView, i);
        // Returning false leaves the long press unconsumed, so the view can still perform a normal
        // click on release and onItemClick may fire as well.
        return false;
    }
}
