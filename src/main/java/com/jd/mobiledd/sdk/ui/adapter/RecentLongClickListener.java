/*
 * Forwards a long press on a product row to the adapter's RecentItemCallback, passing the row view
 * and its current layout position.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class RecentLongClickListener  implements View.OnLongClickListener
{
    final RecentAdapter adapter;
    final RecyclerView.ViewHolder viewHolder;

    RecentLongClickListener(RecentAdapter adapter, RecyclerView.ViewHolder viewHolder)
    {
        this.adapter    = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final  boolean onLongClick(View view)
    {
        int position = viewHolder.getLayoutPosition();
        adapter.listener.onItemLongClick(viewHolder.itemView, position);
        // Returning false leaves the long press unconsumed, so releasing the touch can also fire
        // the row's click listener.
        return false;
    }
}
