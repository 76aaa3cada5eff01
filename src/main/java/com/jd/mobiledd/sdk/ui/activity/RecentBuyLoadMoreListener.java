/*
 * Loads the next page when LoadMoreScrollListener calls onLoadMore: it adds the placeholder row,
 * increments the activity's mPageIndex, then requests that page.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.support.v7.widget.LinearLayoutManager;

import com.jd.mobiledd.sdk.listener.LoadMoreScrollListener;
import com.jd.mobiledd.sdk.utils.Logger;

class RecentBuyLoadMoreListener extends LoadMoreScrollListener {
    final ActivityRecentBuy activity;

    RecentBuyLoadMoreListener(ActivityRecentBuy activity, LinearLayoutManager linearLayoutManager) {
        super(linearLayoutManager);
        this.activity = activity;
    }

    @Override
    public void onLoadMore(int currentPage) {
        Logger.d(TAG, "------ onLoadMore() ------>");
        // The placeholder is added before the page counter changes and the request starts. The
        // currentPage argument is ignored, and the activity's mPageIndex is the only page counter.
        activity.addLoadMoreProgressBar();
        activity.mPageIndex++;
        activity.onLoadMoreData(activity.mPageIndex);
        Logger.d(TAG, "<------ onLoadMore() ------");
    }
}
