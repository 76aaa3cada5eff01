/*
 * Handles the waiter-info HTTP reply for one vendor, fixed at construction. When the result
 * carries a non-empty logo, the logo is saved as that vendor's chat-list avatar under the session
 * pin; every other outcome, including exceptions and raw results, is only logged. The activity is
 * used only for its log tag.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.message.iep.receive.IepWaiterInfo;
import com.jd.mobiledd.sdk.utils.Logger;

class ChatListWaiterInfoListener implements HttpTaskRunner.HttpResultListener<IepWaiterInfo> {

    final ActivityChatList chatList;

    final String venderId;

    ChatListWaiterInfoListener(ActivityChatList chatList, String vendorId) {
        this.chatList = chatList;
        this.venderId = vendorId;
    }

    @Override
    public void onSuccess(IepWaiterInfo responseContent) {
        Logger.d(chatList.TAG, "onSuccess(IepWaiterInfo responseContent) >>>");
        // All three checks must pass before anything is stored; their short-circuit order keeps
        // result and logo from being read through a null parent.
        if (responseContent != null && responseContent.result != null && !TextUtils.isEmpty(responseContent.result.logo)) {
            Logger.d(chatList.TAG, ">>> result.logo is " + responseContent.result.logo);

            // Only the database row changes here; nothing in this listener refreshes the adapter
            // or the visible list.
            LastMessageDao.getInst().updateChatListItemAvatar(UserSession.getInstance().pin, venderId, responseContent.result.logo);
        } else if (responseContent == null) {
            Logger.d(chatList.TAG, ">>> responseContent.result is null");
        } else if (responseContent.result == null) {
            Logger.d(chatList.TAG, ">>> responseContent.result is null");
        } else if (TextUtils.isEmpty(responseContent.result.logo)) {
            Logger.d(chatList.TAG, ">>> responseContent.result is null");
        }

        Logger.d(chatList.TAG, "onSuccess(IepWaiterInfo responseContent) <<<");
    }

    /**
     * This four-argument success callback is empty, so a reply delivered through it stores no
     * avatar.
     */
    @Override
    public void onSuccess(IepWaiterInfo responseContent, int responseCode, String responseDescription, String requestUrl) {

    }

    /**
     * A failed request is only logged, and the stored avatar stays as it was.
     */
    @Override
    public void onException(Exception exception) {
        Logger.d(chatList.TAG, "onException(Exception e) >>>");
        Logger.eWithThrowable(chatList.TAG, "exception caught ", exception);
    }

    /**
     * The raw code, body and description are logged and not acted on.
     */
    @Override
    public void onResult(int responseCode, String responseContent, String description) {
        Logger.d(chatList.TAG, "onResult(int responseCode, String responseContent, String description) >>>");
        Logger.d(chatList.TAG, ">>> responseCode is " + responseCode);
        Logger.d(chatList.TAG, ">>> responseContent is " + responseContent);
        Logger.d(chatList.TAG, ">>> description is " + description);
        Logger.d(chatList.TAG, "onResult(int responseCode, String responseContent, String description) <<<");
    }
}
