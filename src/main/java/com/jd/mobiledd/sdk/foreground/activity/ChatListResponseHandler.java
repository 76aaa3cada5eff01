package com.jd.mobiledd.sdk.foreground.activity;

import android.os.Message;
import android.text.TextUtils;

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
    final ChatListActivity this$0;

    ChatListResponseHandler(ChatListActivity this$0) {
        this.this$0 = this$0;
    }

    public void onFinished(Message msg) {
        if (this.this$0 != null) {
            if ((this.this$0.isFinishing()) || (msg.obj == null)) {
                return;
            }
            if ((msg.obj instanceof TBoChatList)) {
                try {
                    // Data is read from this$0's own request objects. msg.obj only chooses the
                    // branch.
                    if (this.this$0.mTBoChatList.responseSuccess()) {
                        if ((this.this$0.mTBoChatList.mIepChatList.body != null) && (this.this$0.mTBoChatList.mIepChatList.body.size() > 0)) {
                            // New entries are appended to any list already held, so entries from
                            // successive responses add up before saving.
                            if (this.this$0.list == null) {
                                this.this$0.list = new ArrayList(this.this$0.mTBoChatList.mIepChatList.body);
                            } else {
                                this.this$0.list.addAll(this.this$0.mTBoChatList.mIepChatList.body);
                            }
                            if (!this.this$0.isSendWaiterStatusMsg) {
                                this.this$0.sendWaiterStatusMsg(this.this$0.list);
                            }
                            // ts is filled from datetime after sendWaiterStatusMsg has seen the
                            // list. The entries are the same objects held in list, so the save
                            // below stores ts.
                            for (IepChatList.Body body : this.this$0.mTBoChatList.mIepChatList.body) {
                                body.ts = Long.valueOf(DateUtils.toTimestamp(body.datetime));
                            }
                            this.this$0.setting.getUserStore().saveConversationListAll(TextUtils.isEmpty(this.this$0.pin) ? this.this$0.setting.userPin : this.this$0.pin, this.this$0.list);
                            // The list is replaced by what the database returns, so the adapter
                            // shows the stored order.
                            this.this$0.list = this.this$0.setting.getUserStore().getConversationList(TextUtils.isEmpty(this.this$0.pin) ? this.this$0.setting.userPin : this.this$0.pin);
                            // Put the fixed "jdserver.com" entry at the end of the list
                            IepChatList.Body tempBody = new IepChatList.Body();
                            tempBody.id = "jdserver.com";
                            tempBody.status = 1;
                            // Removing and then adding moves any equal entry to the end, leaving
                            // the fixed entry last once.
                            this.this$0.list.remove(tempBody);
                            if (!this.this$0.list.contains(tempBody)) {
                                this.this$0.list.add(tempBody);
                            }
                            this.this$0.chatListAdapter.setData(this.this$0.list);
                            this.this$0.chatListAdapter.refresh();
                            this.this$0.chatlist.onRefreshComplete();
                            // map is rebuilt from the final list and keyed by id, so the check
                            // below also sees the fixed entry.
                            this.this$0.map.clear();
                            for (Object o : this.this$0.list) {
                                this.this$0.map.put(((IepChatList.Body) o).id, o);
                            }
                        }
                        // Runs on every successful response, even one with an empty body. In that
                        // case map still holds the previous ids.
                        for (String opPin : this.this$0.oldVersionUserList) {
                            try {
                                Logger.d2(this.this$0.TAG, "ChatListActivity, handle old jdkf to pin:" + this.this$0.setting.userPin + ", opPin:" + opPin);
                                if (!this.this$0.map.containsKey(opPin)) {
                                    Logger.d2(this.this$0.TAG, "ChatListActivity, handle old jdkf to pin:" + this.this$0.setting.userPin + ", opPin:" + opPin);
                                    this.this$0.setting.getUserStore().handleOldVersionUser(this.this$0.setting.userPin, opPin);
                                }
                            } catch (Exception e) {
                                Logger.eWithThrowable(this.this$0.TAG, "ChatListActivity, map.containsKey((String)object),Exception: ", e);
                            }
                        }
                    } else if ((msg.what == 0) && (this.this$0.mRetryTime-- > 0)) {
                        // A refused reply is retried, an HTTP error is not. Post-decrement, so a
                        // starting count of 3 gives three retries one second apart, sent as message 1.
                        this.this$0.mHandler.sendEmptyMessageDelayed(1, 1000L);
                    }
                } catch (Exception e) {
                    Logger.eWithThrowable(this.this$0.TAG, "TBoChatList, exception:", e);
                }
            }
            // The spinner stops once a fetch has ended, whether or not it got its data: on the
            // show-jd reply, and on a list reply that leaves no retry (message 1) waiting.
            if ((msg.obj instanceof TBoShowJd) || ((msg.obj instanceof TBoChatList) && !this.this$0.mHandler.hasMessages(1))) {
                if (this.this$0.mTBoShowJd.responseSuccess()) {
                    // isShowJd is static, so the value outlives this screen.
                    TBoShowJd.isShowJd = this.this$0.mTBoShowJd.mIepShowJd.body.showJd;
                }
                this.this$0.mTitleBarLoading.clearAnimation();
                // 8 is View.GONE.
                this.this$0.mTitleBarLoading.setVisibility(8);
                Logger.i("showjd-----", " chatListAdapter.notifyDataSetChanged");
                this.this$0.chatListAdapter.notifyDataSetChanged();
            } else if ((msg.obj instanceof TBoWaiterInfo)) {
                // An avatar is loaded only when the response succeeded and its body and URL are
                // non-null.
                if ((this.this$0.mTBoWaiterInfo.responseSuccess()) && (this.this$0.mTBoWaiterInfo.mIepWaiterInfo.body != null) && (this.this$0.mTBoWaiterInfo.mIepWaiterInfo.body.avatar != null)) {
                    this.this$0.mBitmapLoader.loadBitmap(this.this$0.mTBoWaiterInfo.mIepWaiterInfo.body.avatar);
                }
            }
        }
    }
}
