/*
 * Runs after a pull-to-refresh has loaded earlier messages. It scrolls the list past the newly
 * added rows, then records the current non-system count in refreshMsgNum for the next refresh.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;


final class ScrollToPositionRunnable implements Runnable {
    final RefreshCompleteRunnable completeRunnable;

    ScrollToPositionRunnable(RefreshCompleteRunnable refreshCompleteRunnable) {
        this.completeRunnable = refreshCompleteRunnable;
    }

    @Override
    public final void run() {
        // The selected index is the number of rows added since the last refresh. For example, 30
        // items, refreshMsgNum 20 and 2 system messages select index 8.
        this.completeRunnable.listener.fragment.listView.getRefreshableView().setSelection((this.completeRunnable.listener.fragment.adapter.getCount() - this.completeRunnable.listener.fragment.refreshMsgNum) - this.completeRunnable.listener.fragment.systemMsgNum);
        // This holds 28 in the same example, which becomes the baseline for the next load.
        this.completeRunnable.listener.fragment.refreshMsgNum = this.completeRunnable.listener.fragment.adapter.getCount() - this.completeRunnable.listener.fragment.systemMsgNum;
    }
}
