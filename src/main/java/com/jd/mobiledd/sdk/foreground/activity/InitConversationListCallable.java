/*
 * Loads the stored conversation list for activity.pin, or for setting.userPin when pin is null or
 * empty, and returns it as the task's result. It reads the activity's fields at the moment call()
 * runs.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class InitConversationListCallable
        implements Callable<ArrayList<Object>> {
    final ChatListActivity activity;

    InitConversationListCallable(ChatListActivity activity) {
        this.activity = activity;
    }

    public ArrayList<Object> call() throws Exception {
        Logger.d(this.activity.TAG, "------ LOADER_INIT_CONVERSITION_LIST callback() ------");
        return this.activity.setting.getUserStore().getConversationList(TextUtils.isEmpty(this.activity.pin) ? this.activity.setting.userPin : this.activity.pin);
    }
}
