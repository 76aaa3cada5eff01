/*
 * Handles the result of the conversation-list request that ChatListTimer issues, and keeps the
 * refresh cycle going through the timer's handler. On a successful response it fills in avatar
 * cache paths and timestamps, queues missing avatars for download, saves the list for the current
 * user and schedules the next fetch. On a failed response it retries a limited number of times.
 */
package com.jd.mobiledd.sdk.foreground;

import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoChatList;
import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.StorageUtils;

import java.util.ArrayList;

final class ChatListCallback implements HttpTaskRunner.TaskEventListener {
    final ChatListTimer owner;

    ChatListCallback(ChatListTimer chatListTimer) {
        this.owner = chatListTimer;
    }

    @Override
    public final void onFinished(Message message) {
        // Only a completed task carrying a TBoChatList is handled; otherwise no message 1 is left
        // queued, so fetching waits for another start.
        if (message.what == HttpTaskRunner.CODE_OK && message.obj != null && (message.obj instanceof TBoChatList)) {
            TBoChatList chatList = (TBoChatList) message.obj;
            if (chatList.responseSuccess()) {
                try {
                    if (chatList.mIepChatList != null && chatList.mIepChatList.body != null && chatList.mIepChatList.body.size() > 0) {
                        try {
                            // This is a shallow copy holding the same Body objects, so the avatar
                            // paths and timestamps set in the loop appear in what gets saved.
                            ArrayList conversationList = new ArrayList<>(chatList.mIepChatList.body);
                            for (IepChatList.Body body : chatList.mIepChatList.body) {
                                if (!TextUtils.isEmpty(body.avatar)) {
                                    body.avatarLocal = StorageUtils.getImageCachePath(body.avatar);
                                    Bitmap bitmap = BitmapCache.getInstance().getBitmap(body.avatarLocal);
                                    // Only avatars missing from the memory cache are downloaded.
                                    if (bitmap == null) {
                                        this.owner.imageLoader.loadBitmap(body.avatar);
                                    }
                                }
                                body.ts = Long.valueOf(DateUtils.toTimestamp(body.datetime));
                            }
                            ForegroundAppSetting.getInstance().getUserStore().saveConversationListAll(ForegroundAppSetting.getInstance().userPin, conversationList);
                            // The next refresh comes after REFRESH_INTERVAL_MS, which is 30
                            // minutes.
                            this.owner.handler.sendEmptyMessageDelayed(1, ChatListTimer.REFRESH_INTERVAL_MS);
                        } catch (Exception e) {
                            // A processing failure drops any pending refresh, which stops the
                            // cycle.
                            this.owner.handler.removeMessages(1);
                        }
                    }
                } catch (Exception e) {
                    Log.e("TAG", "GetChatListBroadcastReceiver,Excepton:", e);
                }
            } else if (this.owner.remainingRetries-- > 0) {
                this.owner.handler.removeMessages(1);
                this.owner.handler.sendEmptyMessageDelayed(1, 2000L);
            }
        }
    }
}
