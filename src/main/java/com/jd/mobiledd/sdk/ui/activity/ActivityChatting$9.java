/*
 * Sends one chat message off the UI thread, using the enclosing screen's vendor, group, order and
 * entry fields plus the captured content, type, title, image and description. It builds a TCP ask,
 * converts it to a stored chat record, and sends it only when the network is up. The record is
 * then saved locally, mirrored into the conversation list and appended to the adapter. With no
 * vendor id, the work goes to a UI-thread runnable instead; empty content does nothing.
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
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.NetworkUtil;

class ActivityChatting$9
  implements Runnable
{
  final ActivityChatting this$0;
  final String val$content;
  final String val$msgType;
  final String val$title;
  final String val$image;
  final String val$desc;

  ActivityChatting$9(ActivityChatting chatting, String content, String msgType, String title, String image, String desc)
  {
    this$0 = chatting;
    val$content = content;
    val$msgType = msgType;
    val$title = title;
    val$image = image;
    val$desc = desc;
  }

  @Override
  public void run()
  {
    // Checked before the content, so a missing vendor wins even for non-empty text.
    if (TextUtils.isEmpty(this$0.mVenderId)) {
      this$0.runOnUiThread(new ActivityChatting$9$1(this));
    }
    else if (val$content.length() > 0)
    {
      TcpUpAsk ask = (TcpUpAsk) MessageFactory.buildUpAskFull(0, val$msgType, val$content, null, null,
        this$0.mGroupId, this$0.mVenderId, this$0.mPid, this$0.mOrderId, this$0.mEntry, this$0.mWaiterAppId,
        val$title, val$image, val$desc);
      ChatMessage message = ProtocolConvertBeanUtils.convertTcpUpAsk2ChatMessage(ask);
      message.messageReadStatus = EnumMessageReadStatus.READ;
      // Any saved draft for this user and vendor is removed because the text is now being sent.
      ChatMessageDao.getInst().deleteDraftChatMsg(UserSession.getInstance().pin, this$0.mVenderId, EnumMessageSendStatus.MSG_DRAFT.value());

      // When offline, the message is kept with failed status and never reaches the service
      // manager.
      if (!NetworkUtil.isNetworkAvailable()) {
        message.messageSendStatus = EnumMessageSendStatus.MSG_FAILED;
      }
      else
      {
        message.messageSendStatus = EnumMessageSendStatus.MSG_SENDING;
        ServiceManager.getInstance();
        ServiceManager.sendMessage1(ask);

        // Removing first leaves at most one pending message 23, and each send restarts its 30000
        // ms delay.
        this$0.mHandler.removeMessages(23);
        this$0.mHandler.sendEmptyMessageDelayed(23, 30000L);
      }

      try
      {
        ChatMessageDao.getInst().saveChatMsg(UserSession.getInstance().pin, message, ActivityChatting.TAG + ".sendText()");
      }
      catch (Exception e)
      {
        // The failure is only tracked, so the list and adapter below still update.
        MobTrack.putTrack(ActivityChatting.TAG + ".sendText.", "", 2, e.toString(), "saveChatMsg失败", 0);
      }
      // Stored as "text" whatever val$msgType holds, with the send status chosen above.
      LastMessageDao.getInst().updateChatListItemMsg(UserSession.getInstance().pin, this$0.mVenderId,
        DateUtils.formatTime(DateUtils.now()), val$content, "text", message.messageSendStatus.value());

      this$0.mChatAdapter.addMessage(message);
      this$0.mHandler.sendEmptyMessage(19);
      this$0.mEndlessRecyclerOnScrollListener2.setPreviousTotal(1);
    }
  }
}
