/*
 * Finishes a pull-to-refresh on ChatEditFragment's message list. It stops the spinner, redraws the
 * adapter, posts a ScrollToPositionRunnable to reposition the list, and disables pulling once
 * every message is loaded.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class RefreshCompleteRunnable implements Runnable {
    final ChatEditRefreshListener listener;
    final PullToRefreshBase refreshView;
    /**
     * The total message count, compared with the adapter's count minus systemMsgNum.
     */
    final int adapterSize;

    RefreshCompleteRunnable(ChatEditRefreshListener chatEditRefreshListener, PullToRefreshBase pullToRefreshBase, int i) {
        this.listener = chatEditRefreshListener;
        this.refreshView = pullToRefreshBase;
        this.adapterSize = i;
    }

    @Override
    public final void run() {
        this.listener.fragment.listView.onRefreshComplete();
        this.listener.fragment.adapter.notifyDataSetChanged();
        // The scroll is posted so it runs after the refresh view has handled the redraw.
        this.refreshView.post(new ScrollToPositionRunnable(this));
        // nothing more to load once the adapter holds every item
        if (this.listener.fragment.adapter.getCount() - this.listener.fragment.systemMsgNum == this.adapterSize) {
            this.listener.fragment.listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }
}
