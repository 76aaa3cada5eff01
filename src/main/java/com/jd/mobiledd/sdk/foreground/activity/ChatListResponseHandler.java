package com.jd.mobiledd.sdk.foreground.activity;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoChatList;
import com.jd.mobiledd.sdk.http.protocol.TBoShowJd;
import com.jd.mobiledd.sdk.http.protocol.TBoWaiterInfo;
import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.DateUtils;

import java.util.ArrayList;

/**
 * Handles HTTP results for the chat list, the showJd flag and the waiter avatar. Results are
 * ignored once the activity is finishing or obj is null; a failed one (what non-zero) only ends
 * the fetch.
 */
class ChatListResponseHandler
        implements HttpTaskRunner.TaskEventListener {
    final ChatListActivity activity;

    ChatListResponseHandler(ChatListActivity activity) {
        this.activity = activity;
    }

    public void onFinished(Message msg) {
        if (this.activity != null) {
            if ((this.activity.isFinishing()) || (msg.obj == null)) {
                return;
            }
            if ((msg.obj instanceof TBoChatList)) {
                try {
                    // Data is read from the activity's own request objects. msg.obj only chooses the
                    // branch.
                    if (this.activity.mTBoChatList.responseSuccess()) {
                        if ((this.activity.mTBoChatList.mIepChatList.body != null) && (this.activity.mTBoChatList.mIepChatList.body.size() > 0)) {
                            // New entries are appended to any list already held, so entries from
                            // successive responses add up before saving.
                            if (this.activity.list == null) {
                                this.activity.list = new ArrayList(this.activity.mTBoChatList.mIepChatList.body);
                            } else {
                                this.activity.list.addAll(this.activity.mTBoChatList.mIepChatList.body);
                            }
                            if (!this.activity.isSendWaiterStatusMsg) {
                                this.activity.sendWaiterStatusMsg(this.activity.list);
                            }
                            // ts is filled from datetime after sendWaiterStatusMsg has seen the
                            // list. The entries are the same objects held in list, so the save
                            // below stores ts.
                            for (IepChatList.Body body : this.activity.mTBoChatList.mIepChatList.body) {
                                body.ts = DateUtils.toTimestamp(body.datetime);
                            }
                            this.activity.setting.getUserStore().saveConversationListAll(TextUtils.isEmpty(this.activity.pin) ? this.activity.setting.userPin : this.activity.pin, this.activity.list);
                            // The list is replaced by what the database returns, so the adapter
                            // shows the stored order.
                            this.activity.list = this.activity.setting.getUserStore().getConversationList(TextUtils.isEmpty(this.activity.pin) ? this.activity.setting.userPin : this.activity.pin);
                            // Put the fixed "jdserver.com" entry at the end of the list
                            IepChatList.Body tempBody = new IepChatList.Body();
                            tempBody.id = "jdserver.com";
                            tempBody.status = 1;
                            // Removing and then adding moves any equal entry to the end, leaving
                            // the fixed entry last once.
                            this.activity.list.remove(tempBody);
                            if (!this.activity.list.contains(tempBody)) {
                                this.activity.list.add(tempBody);
                            }
                            this.activity.chatListAdapter.setData(this.activity.list);
                            this.activity.chatListAdapter.refresh();
                            this.activity.chatlist.onRefreshComplete();
                            // map is rebuilt from the final list and keyed by id, so the check
                            // below also sees the fixed entry.
                            this.activity.map.clear();
                            for (Object o : this.activity.list) {
                                this.activity.map.put(((IepChatList.Body) o).id, o);
                            }
                        }
                        // Runs on every successful response, even one with an empty body. In that
                        // case map still holds the previous ids.
                        for (String opPin : this.activity.oldVersionUserList) {
                            try {
                                Logger.d(this.activity.TAG, "ChatListActivity, handle old jdkf to pin:" + this.activity.setting.userPin + ", opPin:" + opPin);
                                if (!this.activity.map.containsKey(opPin)) {
                                    Logger.d(this.activity.TAG, "ChatListActivity, handle old jdkf to pin:" + this.activity.setting.userPin + ", opPin:" + opPin);
                                    this.activity.setting.getUserStore().handleOldVersionUser(this.activity.setting.userPin, opPin);
                                }
                            } catch (Exception e) {
                                Logger.eWithThrowable(this.activity.TAG, "ChatListActivity, map.containsKey((String)object),Exception: ", e);
                            }
                        }
                    } else if ((msg.what == HttpTaskRunner.CODE_OK) && (this.activity.mRetryTime-- > 0)) {
                        // A refused reply is retried, an HTTP error is not. Post-decrement, so a
                        // starting count of 3 gives three retries one second apart, sent as
                        // Request_ChatList_Key.
                        this.activity.mHandler.sendEmptyMessageDelayed(ChatListActivity.Request_ChatList_Key, 1000L);
                    }
                } catch (Exception e) {
                    Logger.eWithThrowable(this.activity.TAG, "TBoChatList, exception:", e);
                }
            }
            // The spinner stops once a fetch has ended, whether or not it got its data: on the
            // show-jd reply, and on a list reply that leaves no retry (Request_ChatList_Key)
            // waiting.
            if ((msg.obj instanceof TBoShowJd) || ((msg.obj instanceof TBoChatList) && !this.activity.mHandler.hasMessages(ChatListActivity.Request_ChatList_Key))) {
                if (this.activity.mTBoShowJd.responseSuccess()) {
                    // isShowJd is static, so the value outlives this screen.
                    TBoShowJd.isShowJd = this.activity.mTBoShowJd.mIepShowJd.body.showJd;
                }
                this.activity.mTitleBarLoading.clearAnimation();
                this.activity.mTitleBarLoading.setVisibility(View.GONE);
                Logger.i("showjd-----", " chatListAdapter.notifyDataSetChanged");
                this.activity.chatListAdapter.notifyDataSetChanged();
            } else if ((msg.obj instanceof TBoWaiterInfo)) {
                // An avatar is loaded only when the response succeeded and its body and URL are
                // non-null.
                if ((this.activity.mTBoWaiterInfo.responseSuccess()) && (this.activity.mTBoWaiterInfo.mIepWaiterInfo.body != null) && (this.activity.mTBoWaiterInfo.mIepWaiterInfo.body.avatar != null)) {
                    this.activity.mBitmapLoader.loadBitmap(this.activity.mTBoWaiterInfo.mIepWaiterInfo.body.avatar);
                }
            }
        }
    }
}
