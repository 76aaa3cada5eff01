package com.jd.mobiledd.sdk.foreground.Fragment;

import android.widget.ListView;

final class ScrollToPositionRunnable implements Runnable {
    final RefreshCompleteRunnable completeRunnable;

    ScrollToPositionRunnable(RefreshCompleteRunnable refreshCompleteRunnable) {
        this.completeRunnable = refreshCompleteRunnable;
    }

    @Override
    public final void run() {
        ((ListView) this.completeRunnable.listener.fragment.refreshListView.getRefreshableView()).setSelection((this.completeRunnable.listener.fragment.messageAdapter.getCount() - this.completeRunnable.listener.fragment.loadedCount) - this.completeRunnable.listener.fragment.extraItemCount);
        // Stores the count of real messages for the next load.
        this.completeRunnable.listener.fragment.loadedCount = this.completeRunnable.listener.fragment.messageAdapter.getCount() - this.completeRunnable.listener.fragment.extraItemCount;
    }
}
