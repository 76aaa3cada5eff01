/*
 * Undoes the empty state by showing the swipe-refresh container and the list and hiding the empty
 * layout; it must run on the UI thread.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.view.View;

class ChatListShowListRunnable implements Runnable {

    final ActivityChatList chatList;

    ChatListShowListRunnable(final ActivityChatList chatList) {
        this.chatList = chatList;
    }

    @Override
    public void run() {
        chatList.mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        chatList.mChatListRecyclerView.setVisibility(View.VISIBLE);
        chatList.mEmptyRel.setVisibility(View.GONE);
    }
}
