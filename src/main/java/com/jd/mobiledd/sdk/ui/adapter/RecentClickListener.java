/*
 * Forwards a tap on a product row to the adapter's RecentItemCallback, passing the row view and
 * its layout position at click time.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class RecentClickListener implements View.OnClickListener
{

    final RecentAdapter adapter;
    final RecyclerView.ViewHolder viewHolder;

    RecentClickListener(RecentAdapter   adapter,
                        RecyclerView.ViewHolder viewHolder)
    {
        this.adapter    = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View view)
    {
        int position = viewHolder.getLayoutPosition();
        // adapter.listener is read on each tap. It was non-null when this object was attached to
        // the row.
        adapter.listener.onItemClick(viewHolder.itemView, position);
    }
}
