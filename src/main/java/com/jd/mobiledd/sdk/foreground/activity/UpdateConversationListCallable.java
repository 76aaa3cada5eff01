/*
 * Reads the conversation list for activity.pin, or for setting.userPin when that is empty, with no
 * delay. Its body matches InitConversationListCallable and differs only in the log line.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class UpdateConversationListCallable
        implements Callable<ArrayList<Object>> {
    final ChatListActivity activity;

    UpdateConversationListCallable(ChatListActivity activity) {
        this.activity = activity;
    }

    public ArrayList<Object> call() throws Exception {
        Logger.d(this.activity.TAG, "------ LOADER_UPDATE_CONVERSITION_LIST callback() ------");
        return this.activity.setting.getUserStore().getConversationList(TextUtils.isEmpty(this.activity.pin) ? this.activity.setting.userPin : this.activity.pin);
    }
}
