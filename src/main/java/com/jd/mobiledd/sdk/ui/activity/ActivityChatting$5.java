/*
 * Endless-scroll listener for the chat list. When more items are needed it adds a load-more
 * progress bar and posts handler code 18 after 500 ms, and it copies each reported last offset
 * into the activity.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.support.v7.widget.LinearLayoutManager;

import com.jd.mobiledd.sdk.listener.EndlessScrollListener;
import com.jd.mobiledd.sdk.utils.Logger;

class ActivityChatting$5 extends EndlessScrollListener {
    final ActivityChatting activity;

    public void onLoadMore() {
        Logger.d(TAG, "onLoadMore() ------>");
        activity.addLoadMoreProgressBar();
        // The code is posted with a delay, so the progress bar is already added when the handler
        // receives it.
        activity.mHandler.sendEmptyMessageDelayed(18, 500L);
        Logger.d(TAG, "onLoadMore() ------");
    }

    @Override
    public void onScrollState(int state) {
    }

    @Override
    public void onLastOffset(int offset) {
        activity.mLastOffset = offset;
    }

    ActivityChatting$5(ActivityChatting activitychatting, LinearLayoutManager linearlayoutmanager) {
        super(linearlayoutmanager);
        activity = activitychatting;
    }
}
