/*
 * A pull-to-refresh gesture restarts loader 4 with the activity as its callbacks. That loader's
 * earlier result is dropped and its task runs again.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ChatListRefreshListener
        implements PullToRefreshBase.OnRefreshListener<ListView> {
    final ChatListActivity activity;

    ChatListRefreshListener(ChatListActivity activity) {
        this.activity = activity;
    }

    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        this.activity.getSupportLoaderManager().restartLoader(4, null, this.activity);
    }
}
