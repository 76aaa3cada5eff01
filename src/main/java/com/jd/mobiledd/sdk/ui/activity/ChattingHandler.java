/*
 * Turns integer message codes into view updates and requests on ActivityChatting, reading and
 * writing the activity's package-visible fields directly. Codes come from elsewhere in the
 * package: FormRequestListener posts 22 with the form in msg.obj, the send and show runnables post
 * 19 after appending a message, and SendProductRunnable posts a delayed 23 after each socket send.
 * Several branches remove queued copies of their own code so a burst collapses into one run, and
 * 24 re-posts itself to form a polling loop.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetForm;
import com.jd.mobiledd.sdk.utils.Logger;

import java.util.ArrayList;

class ChattingHandler extends Handler
{
    private final ActivityChatting activity;

    ChattingHandler(ActivityChatting activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if(msg.what == 16)
        {
            // 隐藏认证进度
            activity.mAuthProgressView.setVisibility(View.GONE);
            removeMessages(16);
        }
        else if(msg.what == 17)
        {
            // 显示认证进度并发送 257 指令
            if(!activity.mAuthProgressView.isShown()){
                activity.mAuthProgressView.setVisibility(View.VISIBLE);
            }
            try
            {
                // If this throws, the error is only logged and the progress view stays visible,
                // since nothing in this branch hides it.
                ServiceManager.getInstance().sendOrder2(257);

            } catch(Exception e)
            {
                Logger.eWithThrowable(ActivityChatting.TAG,"exception: " , e);
            }
            // Drops queued duplicates so several 17s posted together send the order once.
            removeMessages(17);
        }
        else if(msg.what == 18)
        {
            // 移除加载更多进度条
            activity.removeLoadMoreProgressBar();
        }
        else if(24 == msg.what)
        {
            // 查询客服状态,60 秒后重复
            activity.mHandler.removeMessages(24);
            activity.sendWaiterStatusMsg(activity.mWaiterAppId);
            // The removal above keeps a single pending 24, so the status query repeats every 60 *
            // 1000 = 60000 ms however many times 24 was posted.
            activity.mHandler.sendEmptyMessageDelayed(24, 60 * 1000);
        }
        else if (msg.what == 23)
        {
            // 消息超时后重新登录
            try{
                // Reached when the delayed 23 fires; restarts login with the session pin and only
                // logs a failure.
                ServiceManager.getInstance().startServiceWithPin2(UserSession.getInstance().pin);
            }catch(Exception e){
                Logger.eWithThrowable(ActivityChatting.TAG, "Exception:ChatFragment msg time out and restart login->", e);
            }
        }
        else if(19 == msg.what)
        {
            // 滚动到底部
            ChattingHandler.this.removeMessages(19);
            // Removing queued 19s first turns many quick appends into a single scroll.
            activity.scrollToEnd();
        }
        else if(20 == msg.what)
        {
            // 刷新消息列表
            activity.mChatAdapter.setMessages(activity.mChatDataArrays);
            activity.scrollToEnd();
        }
        else if(msg.what == 21)
        {
            // 显示新消息数
            if(activity.mUnReadMsgNum > 0)
            {
                activity.mChatNewMsgTv.setVisibility(View.VISIBLE);
                // A count of 1 to 9 shows the digit on the small background, e.g. 5 shows "5";
                // above 9 the big background shows "9+", e.g. 12 shows "9+". Zero or less hides
                // the badge in the else branch.
                if((activity.mUnReadMsgNum > 0) && (activity.mUnReadMsgNum <= 9))
                {
                    activity.mChatNewMsgTv.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatlist_recent_newmessage_small);
                    activity.mChatNewMsgTv.setText(activity.mUnReadMsgNum + "");
                }
                else if(activity.mUnReadMsgNum > 9)
                {
                    activity.mChatNewMsgTv.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatlist_recent_newmessage_big);
                    activity.mChatNewMsgTv.setText("9+");
                }
            }
            else
            {
                activity.mChatNewMsgTv.setVisibility(View.GONE);
            }
        }
        else if(msg.what == 22)
        {
            // 处理表单结果
            if (msg.obj instanceof IepGetForm) {
                IepGetForm formData = (IepGetForm) msg.obj;
                // Only code 1 counts as success; code 1 with a null or empty list is ignored
                // without logging, and an obj of another type is ignored entirely.
                if (formData != null && formData.code == 1) {
                    ArrayList<IepGetForm.Data> dataList = formData.data;
                    if (dataList != null && dataList.size() > 0) {
                        activity.mIsGetForm = true;
                        activity.initFormView(dataList);
                    }
                } else {
                    Logger.d(ActivityChatting.TAG, "requestForm失败");
                }
            }
        }
        else if (msg.what == 25)
        {
            // 评价成功,更新消息
            ChattingHandler.this.removeMessages(25);
            // msg.obj must be a ChatMessage; any other type throws ClassCastException here.
            ChatMessage message = (ChatMessage) msg.obj;
            message.body.type = "evaed";
            activity.mChatAdapter.updateMessage(message, message);
        }
        else if (msg.what == 32)
        {
            // 按连接状态更新加载提示
            activity.mHandler.removeMessages(32);
            // Loading text only follows the connection state when the chat was opened from this
            // entry. Statuses -1, 0 and 1 each set a text, 2 depends on authentication, 3
            // dismisses the loading, and any other value does nothing.
            if("com.jd.start.dd.entryask".equals(activity.mFrom))
            {
                if(activity.network_connection_status == -1)
                {
                    activity.setShowLoadingText("正在初始化");
                }
                else if(activity.network_connection_status == 0)
                {
                    activity.setShowLoadingText("等待网络连接,请稍后");
                }
                else if(activity.network_connection_status == 1)
                {
                    activity.setShowLoadingText("正在连接服务器");
                }
                else if(activity.network_connection_status == 2)
                {
                    if(activity.mIsAuth)
                    {
                        activity.mHandler.removeMessages(32);
                        // Agent info is requested only on first start; an authenticated later
                        // start leaves the current text unchanged.
                        if(activity.isFirstStart)
                        {
                            activity.setShowLoadingText("正在为您分配客服");
                            activity.requestWaiterInfo(activity.mVenderId, activity.mEntry, activity.mGroupId, activity.mPid, activity.mOrderId);
                        }
                    }
                    else
                    {
                        activity.setShowLoadingText("正在认证,请稍后");
                    }
                }
                else if(activity.network_connection_status == 3)
                {
                    activity.dismissLoading();
                }
            }
        }
    }
}
