/*
 * Sends a product message: with a vender assigned and non-empty content it builds an upstream ask,
 * attaches the product body, clears the vender's draft, sends over the socket if the network is
 * up, saves the message, refreshes the conversation list and appends it to the chat. Each socket
 * send rearms a 30-second timer whose code 23 makes ChattingHandler restart login.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.db.ProtocolConvertBeanUtils;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.NetworkUtil;

class SendProductRunnable implements Runnable {
    /**
     * Package-visible so SendProductNoServiceRunnable can read the activity.
     */
    final ActivityChatting activity;
    private final String content;
    private final String msgType;
    private final IepGetProduct.Body productBody;

    SendProductRunnable(ActivityChatting activity, String content, String msgType, IepGetProduct.Body productBody) {
        this.activity = activity;
        this.content = content;
        this.msgType = msgType;
        this.productBody = productBody;
    }

    @Override
    public void run() {
        // 如果暂时还未分配到客服..
        if (TextUtils.isEmpty(activity.mVenderId)) {
            activity.runOnUiThread(new SendProductNoServiceRunnable(this));
        } else {
            // content must not be null, since length() is called on it; an empty string skips
            // everything without any feedback.
            if (content.length() > 0) {
                TcpUpAsk tcpUpAsk = (TcpUpAsk) MessageFactory.buildUpAskFull(0, msgType, content, null, null, activity.mGroupId, activity.mVenderId, activity.mPid,
                        activity.mOrderId, activity.mEntry, activity.mWaiterAppId, null, null, null);

                ChatMessage message = ProtocolConvertBeanUtils.convertTcpUpAsk2ChatMessage(tcpUpAsk);
                message.messageReadStatus = EnumMessageReadStatus.READ;
                message.mgProductBody = productBody;
                // Deletes the stored draft row for this vender (status MSG_DRAFT) before the new
                // message is saved.
                ChatMessageDao.getInst().deleteDraftChatMsg(UserSession.getInstance().pin, activity.mVenderId, EnumMessageSendStatus.MSG_DRAFT.value());
                if (!NetworkUtil.isNetworkAvailable()) {
                    // 网络不可用,直接存为发送失败状态
                    message.messageSendStatus = EnumMessageSendStatus.MSG_FAILED;
                } else {
                    message.messageSendStatus = EnumMessageSendStatus.MSG_SENDING;
                    //socket发送
                    ServiceManager.getInstance().sendMessage4(tcpUpAsk);
                    // Removing any pending 23 first keeps one timer: each send restarts the 30 *
                    // 1000 = 30000 ms window, so two sends 10 s apart fire one timeout 30 s after
                    // the second.
                    activity.mHandler.removeMessages(23);
                    activity.mHandler.sendEmptyMessageDelayed(23, 30 * 1000);
                }
                // The status chosen above goes into both the saved row and the conversation list
                // entry; a failed save is only reported to MobTrack, and the message is still
                // listed and shown.
                try {
                    // 保存
                    ChatMessageDao.getInst().saveChatMsg(UserSession.getInstance().pin, message, ActivityChatting.TAG + ".sendProductMsg()");
                } catch (Exception e) {
                    MobTrack.putTrack(ActivityChatting.TAG + ".sendProductMsg.", "", 2, e.toString(), "saveChatMsg失败", 0);
                }
                LastMessageDao.getInst().updateChatListItemMsg(UserSession.getInstance().pin, activity.mVenderId, DateUtils.formatTime(DateUtils.currentTime()), content,
                        msgType, message.messageSendStatus.value());
                activity.mChatAdapter.addMessage(message);
                activity.mHandler.sendEmptyMessage(19);
                activity.mEndlessRecyclerOnScrollListener2.setPreviousTotal(1);
            }
        }
    }
}
