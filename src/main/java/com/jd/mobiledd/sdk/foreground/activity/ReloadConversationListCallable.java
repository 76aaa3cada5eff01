/*
 * Runs the same query as the other list loaders, but waits one second before reading the store. An
 * interrupt during the wait propagates out of call(). The pin falls back to setting.userPin when
 * activity.pin is empty.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class ReloadConversationListCallable
        implements Callable<ArrayList<Object>> {
    final ChatListActivity activity;

    ReloadConversationListCallable(ChatListActivity activity) {
        this.activity = activity;
    }

    public ArrayList<Object> call() throws Exception {
        Thread.sleep(1000L);
        Logger.d(this.activity.TAG, "------ LOADER_RELOAD_CONVERSION_LIST callback() ------");
        return this.activity.setting.getUserStore().getConversationList(TextUtils.isEmpty(this.activity.pin) ? this.activity.setting.userPin : this.activity.pin);
    }
}
