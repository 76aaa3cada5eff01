package com.jd.mobiledd.sdk.foreground.activity;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class UpdateConversationListCallable
        implements Callable<ArrayList<Object>> {
    final ChatListActivity this$0;

    UpdateConversationListCallable(ChatListActivity this$0) {
        this.this$0 = this$0;
    }

    /**
     * Loader task reading the stored conversation list. It uses the activity pin, or the setting
     * pin when that is empty.
     */
    public ArrayList<Object> call() throws Exception {
        Logger.d2(this.this$0.TAG, "------ LOADER_UPDATE_CONVERSITION_LIST callback() ------");
        return this.this$0.setting.getUserStore().getConversationList(TextUtils.isEmpty(this.this$0.pin) ? this.this$0.setting.userPin : this.this$0.pin);
    }
}
