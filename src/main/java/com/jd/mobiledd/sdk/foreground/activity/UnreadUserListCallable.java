/*
 * Returns the user list from getUnreadChatMsgUserList for activity.pin, falling back to
 * setting.userPin when pin is null or empty. The result is a List of Strings rather than
 * conversation bodies.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.utils.Logger;

import java.util.List;
import java.util.concurrent.Callable;

class UnreadUserListCallable
        implements Callable<List<String>> {
    final ChatListActivity activity;

    UnreadUserListCallable(ChatListActivity activity) {
        this.activity = activity;
    }

    public List<String> call() throws Exception {
        Logger.d(this.activity.TAG, "------ LOADER_GET_UNREAD_MESSAGE callback() ------");
        return this.activity.setting.getUserStore().getUnreadChatMsgUserList(TextUtils.isEmpty(this.activity.pin) ? this.activity.setting.userPin : this.activity.pin);
    }
}
