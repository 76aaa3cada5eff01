package com.jd.mobiledd.sdk.foreground.activity;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.utils.Logger;

import java.util.List;
import java.util.concurrent.Callable;

class UnreadUserListCallable
        implements Callable<List<String>> {
    final ChatListActivity this$0;

    UnreadUserListCallable(ChatListActivity this$0) {
        this.this$0 = this$0;
    }

    /**
     * Loader task for unread messages. An empty activity pin falls back to the pin held by
     * setting.
     */
    public List<String> call() throws Exception {
        Logger.d2(this.this$0.TAG, "------ LOADER_GET_UNREAD_MESSAGE callback() ------");
        return this.this$0.setting.getUserStore().getUnreadChatMsgUserList2(TextUtils.isEmpty(this.this$0.pin) ? this.this$0.setting.userPin : this.this$0.pin);
    }
}
