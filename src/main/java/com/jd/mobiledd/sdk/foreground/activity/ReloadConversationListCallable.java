package com.jd.mobiledd.sdk.foreground.activity;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class ReloadConversationListCallable
        implements Callable<ArrayList<Object>> {
    final ChatListActivity this$0;

    ReloadConversationListCallable(ChatListActivity this$0) {
        this.this$0 = this$0;
    }

    public ArrayList<Object> call() throws Exception {
        // Waits 1000 ms before reading the stored conversation list. The pin falls back to the
        // setting pin when empty.
        Thread.sleep(1000L);
        Logger.d2(this.this$0.TAG, "------ LOADER_RELOAD_CONVERSION_LIST callback() ------");
        return this.this$0.setting.getUserStore().getConversationList(TextUtils.isEmpty(this.this$0.pin) ? this.this$0.setting.userPin : this.this$0.pin);
    }
}
