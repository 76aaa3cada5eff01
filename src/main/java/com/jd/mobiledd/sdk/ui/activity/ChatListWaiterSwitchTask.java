/*
 * Applies an incoming waiter-switch message to the chat list. It first requests the vendor's
 * details when the stored row has no avatar, then either builds a new entry or updates the cached
 * one from the message's time and text, saves it through LastMessageDao under the session pin, and
 * posts a runnable that moves the matching adapter row to the top. The database and map work
 * happens on whatever thread runs this task, and only the adapter changes go through
 * runOnUiThread. It shares the activity's mMap, keyed by venderId, and mChatList.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.app.Activity;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.db.bean.LastMessage;
import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.receive.TcpDownWaiterSwitch;
import com.jd.mobiledd.sdk.utils.DateUtils;

import java.util.ArrayList;

class ChatListWaiterSwitchTask implements Runnable {

    final ActivityChatList chatList;

    final TcpDownWaiterSwitch tcpDownWaiterSwitch;

    final Activity activity;

    ChatListWaiterSwitchTask(final ActivityChatList chatList, final Activity activity, final TcpDownWaiterSwitch tcpDownWaiterSwitch) {
        this.chatList = chatList;
        this.activity = activity;
        this.tcpDownWaiterSwitch = tcpDownWaiterSwitch;
    }

    @Override
    public void run() {
        // A null activity skips all work, because the move runnables could not be posted without
        // it.
        if (this.activity != null) {
            Object lastMessage = LastMessageDao.getInst().findChatListItem(UserSession.getInstance().pin, tcpDownWaiterSwitch.body.venderId);

            //会话数据没有头像时，需要进行请求
            if (lastMessage != null && lastMessage instanceof LastMessage) {
                if (TextUtils.isEmpty(((LastMessage) lastMessage).avatar)) {
                    chatList.requestWaiterInfo(tcpDownWaiterSwitch.body.venderId, tcpDownWaiterSwitch.to.app);
                }
            }

            // mMap decides the branch, so it has to stay in step with mChatList; the new-entry
            // branch adds to both together.
            if (!chatList.mMap.containsKey(tcpDownWaiterSwitch.body.venderId)) {//没有这个会话，所以需要新增一下会话记录
                LastMessage item = new LastMessage();
                item.venderId = tcpDownWaiterSwitch.body.venderId;
                // The name comes from the stored row; when none is saved, the raw venderId is
                // shown instead.
                item.venderName = LastMessageDao.getInst().findChatListItemWaiterVendorName(UserSession.getInstance().pin, item.venderId);

                if (TextUtils.isEmpty(item.venderName)) {
                    item.venderName = tcpDownWaiterSwitch.body.venderId;
                }

                // A message without a datetime gets the current time; otherwise DateUtils parses
                // its datetime string.
                if (TextUtils.isEmpty(tcpDownWaiterSwitch.datetime)) {
                    item.time = System.currentTimeMillis();
                } else {
                    item.time = DateUtils.parseTime(tcpDownWaiterSwitch.datetime);
                }
                item.msgStatus = EnumMessageSendStatus.MSG_SUCCESS.value();
                // A new entry is always given onlineStatus 1 and the success send status.
                item.onlineStatus = 1;
                // An empty message body shows the default_trans_tips string in its place.
                if (TextUtils.isEmpty(tcpDownWaiterSwitch.body.msg)) {
                    item.msgContent = chatList.getString(R.string.default_trans_tips);
                } else {
                    item.msgContent = tcpDownWaiterSwitch.body.msg;
                }
                item.isShow = true;
                chatList.mChatList.add(item);
                chatList.mMap.put(item.venderId, item);

                // Saves the entry under the session pin, then sets the stored isShow flag to 1 so
                // it matches item.isShow above.
                LastMessageDao.getInst().replaceChatListItemWithoutAvatar(UserSession.getInstance().pin, item);
                LastMessageDao.getInst().updateChatListItemIsShow(UserSession.getInstance().pin, item.venderId, 1);//把此会话设为可显示

                // Scans the adapter's list for the vendor's row. Each match posts its own move
                // runnable with the index it had at scan time. A row that fails the cast or has a
                // null venderId is skipped after its stack trace is printed. If the adapter list
                // has no row for this venderId, nothing moves.
                ArrayList items = chatList.mChatListAdapter.getItems();
                for (int i = 0; i < items.size(); i++) {
                    try {
                        LastMessage msg = (LastMessage) items.get(i);
                        if (msg.venderId.equals(item.venderId)) {
                            //把此会话置顶
                            activity.runOnUiThread(new ChatListItemMoveRunnable(this, items, msg, i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {//有这个会话，所以需要更新一下会话记录
                // The cached object in mMap is changed in place, so any list that holds the same
                // object sees the new time, status and text.
                LastMessage item = (LastMessage) chatList.mMap.get(tcpDownWaiterSwitch.body.venderId);

                if (TextUtils.isEmpty(tcpDownWaiterSwitch.datetime)) {
                    item.time = System.currentTimeMillis();
                } else {
                    item.time = DateUtils.parseTime(tcpDownWaiterSwitch.datetime);
                }
                item.msgStatus = EnumMessageSendStatus.MSG_SUCCESS.value();
                if (TextUtils.isEmpty(tcpDownWaiterSwitch.body.msg)) {
                    item.msgContent = chatList.getString(R.string.default_trans_tips);
                } else {
                    item.msgContent = tcpDownWaiterSwitch.body.msg;
                }
                // Unlike the new-entry branch, this one leaves venderName and isShow as they were.
                item.onlineStatus = 1;

                // Only the replace is written here, and the stored isShow flag is not touched.
                LastMessageDao.getInst().replaceChatListItemWithoutAvatar(UserSession.getInstance().pin, item);

                // This is the same scan as in the new-entry branch, but a matching row posts
                // ChatListItemMoveRunnable2.
                ArrayList items = chatList.mChatListAdapter.getItems();
                for (int i = 0; i < items.size(); i++) {
                    try {
                        LastMessage msg = (LastMessage) items.get(i);
                        if (msg.venderId.equals(item.venderId)) {
                            //把此会话置顶
                            activity.runOnUiThread(new ChatListItemMoveRunnable2(this, items, msg, i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
