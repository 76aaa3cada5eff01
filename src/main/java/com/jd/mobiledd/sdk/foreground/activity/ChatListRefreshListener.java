package com.jd.mobiledd.sdk.foreground.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ChatListRefreshListener
        implements PullToRefreshBase.OnRefreshListener<ListView> {
    final ChatListActivity this$0;

    ChatListRefreshListener(ChatListActivity this$0) {
        this.this$0 = this$0;
    }

    /**
     * Pull-to-refresh restarts loader id 4, which drops its previous result and runs a fresh load.
     */
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        this.this$0.getSupportLoaderManager().restartLoader(4, null, this.this$0);
    }
}
