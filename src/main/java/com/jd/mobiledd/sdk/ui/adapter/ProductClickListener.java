/*
 * Forwards a tap on an order row to the adapter's ProductItemCallback, passing the row view and
 * its current layout position.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class ProductClickListener implements View.OnClickListener
{
    final ProductAdapter          adapter;
    final RecyclerView.ViewHolder viewHolder;

    ProductClickListener(ProductAdapter adapter, RecyclerView.ViewHolder viewHolder)
    {
        this.adapter    = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view)
    {
        // Read at click time, so the index matches the row's current place even if it moved after
        // binding.
        int position = viewHolder.getLayoutPosition();
        adapter.listener.onItemClick(viewHolder.itemView, position);
    }
}
