/*
 * Switches the chat screen to its empty state by hiding the swipe-refresh container and the
 * recycler view; it touches views, so it must run on the UI thread.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.view.View;

class ChatListShowEmptyRunnable implements Runnable {

    final ActivityChatList chatList;

    ChatListShowEmptyRunnable(final ActivityChatList chatList) {
        this.chatList = chatList;
    }

    @Override
    public void run() {
        //显示为空布局
        chatList.mSwipeRefreshLayout.setVisibility(View.GONE);
        chatList.mChatListRecyclerView.setVisibility(View.GONE);
        chatList.mEmptyRel.setVisibility(View.VISIBLE);
    }
}
