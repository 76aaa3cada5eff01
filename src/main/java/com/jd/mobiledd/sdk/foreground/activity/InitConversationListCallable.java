package com.jd.mobiledd.sdk.foreground.activity;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class InitConversationListCallable
        implements Callable<ArrayList<Object>> {
    final ChatListActivity this$0;

    InitConversationListCallable(ChatListActivity this$0) {
        this.this$0 = this$0;
    }

    /**
     * Initial loader read of the stored conversations. An empty activity pin falls back to the
     * setting pin.
     */
    public ArrayList<Object> call() throws Exception {
        Logger.d2(this.this$0.TAG, "------ LOADER_INIT_CONVERSITION_LIST callback() ------");
        return this.this$0.setting.getUserStore().getConversationList(TextUtils.isEmpty(this.this$0.pin) ? this.this$0.setting.userPin : this.this$0.pin);
    }
}
