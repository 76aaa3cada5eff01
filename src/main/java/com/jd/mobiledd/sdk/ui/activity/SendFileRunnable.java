/*
 * Records an outgoing file message in the chat: it builds an upstream ask from the duration, type,
 * path and the activity's session fields, stores it with a send status chosen by network
 * availability, appends it to the adapter, asks the handler to scroll, and updates the
 * conversation list entry. When no vender id is assigned yet it only shows a toast and records
 * nothing.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.db.ProtocolConvertBeanUtils;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.NetworkUtil;

class SendFileRunnable implements Runnable {
    /**
     * Package-visible so SendFileNoServiceRunnable can reach the activity for its string resource.
     */
    final ActivityChatting activity;
    private final int duration;
    private final String msgType;
    private final String path;
    private final boolean isThumbnail;

    SendFileRunnable(ActivityChatting activity, int duration, String msgType, String path, boolean isThumbnail) {
        this.activity = activity;
        this.duration = duration;
        this.msgType = msgType;
        this.path = path;
        this.isThumbnail = isThumbnail;
    }

    @Override
    public void run() {
        // 如果暂时还未分配到客服..
        if (TextUtils.isEmpty(activity.mVenderId)) {
            // runOnUiThread lets the toast appear on the UI thread whichever thread runs this
            // method.
            activity.runOnUiThread(new SendFileNoServiceRunnable(this));
        } else {
            TcpUpAsk tcpUpAsk = (TcpUpAsk) MessageFactory.buildUpAskFull(duration, msgType, null, path, null, activity.mGroupId, activity.mVenderId, activity.mPid, activity.mOrderId, activity.mEntry, activity.mWaiterAppId, null, null, null);
            ChatMessage message = ProtocolConvertBeanUtils.convertTcpUpAsk2ChatMessage(tcpUpAsk);
            message.messageReadStatus = EnumMessageReadStatus.READ;
            // The same path goes to thumbnailPath when isThumbnail is true and to file_path
            // otherwise, never both.
            if (isThumbnail) {
                message.thumbnailPath = path;
            } else {
                message.file_path = path;
            }

            // Without network the message is saved as failed, with network as sending; in both
            // cases a failed save is only reported to MobTrack and the message is still shown.
            if (!NetworkUtil.isNetworkAvailable()) {
                message.messageSendStatus = EnumMessageSendStatus.MSG_FAILED;
                try {
                    ChatMessageDao.getInst().saveChatMsg(UserSession.getInstance().pin, message, ActivityChatting.TAG + ".sendFile()");
                } catch (Exception e) {
                    MobTrack.putTrack(ActivityChatting.TAG + ".sendFile.", "", 2, e.toString(), "saveChatMsg失败", 0);
                }
            } else {
                message.messageSendStatus = EnumMessageSendStatus.MSG_SENDING;
                try {
                    ChatMessageDao.getInst().saveChatMsg(UserSession.getInstance().pin, message, ActivityChatting.TAG + ".sendFile()");
                } catch (Exception e) {
                    MobTrack.putTrack(ActivityChatting.TAG + ".sendFile.", "", 2, e.toString(), "saveChatMsg失败", 0);
                }
            }
            activity.mChatAdapter.addMessage(message);
            activity.mHandler.sendEmptyMessage(19);
            activity.mEndlessRecyclerOnScrollListener2.setPreviousTotal(1);
            // The conversation list entry takes the current time, the raw path as preview text and
            // the same send status saved above, so list and chat row agree.
            LastMessageDao.getInst().updateChatListItemMsg(UserSession.getInstance().pin, activity.mVenderId, DateUtils.formatTime(DateUtils.currentTime()), path, msgType, message.messageSendStatus.value());
        }
    }
}
