/*
 * Loads every chat-list row that LastMessageDao holds for the current user, as a Callable so the
 * caller decides which thread runs the query.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.Callable;

class ChatListLoadCallable implements Callable<ArrayList<Object>> {

    final ActivityChatList chatList;

    ChatListLoadCallable(final ActivityChatList chatList) {
        this.chatList = chatList;
    }

    @Override
    public ArrayList<Object> call() throws Exception {
        Logger.d(chatList.TAG, "call() >>>");
        // The activity's mPin wins when it is non-empty; a null or empty mPin falls back to the
        // session pin.
        return LastMessageDao.getInst().findChatListAll(TextUtils.isEmpty(chatList.mPin) ? UserSession.getInstance().pin : chatList.mPin);
    }
}
