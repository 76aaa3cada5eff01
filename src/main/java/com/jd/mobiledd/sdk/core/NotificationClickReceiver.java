/*
 * Reacts to a notification-click broadcast only when its action is
 * jd.im.sdk.notification.send.jd_aura and it carries a non-empty userPin. It then calls
 * ActivityStack.finishAll(), starts a login for that pin when the foreground login state is not
 * NOTIFY_LOGIN_SUCCESS, and opens ChatListActivity with the pin in a new task.
 */
package com.jd.mobiledd.sdk.core;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.config.Constant;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.activity.ChatListActivity;
import com.jd.mobiledd.sdk.utils.ActivityStack;
import com.jd.mobiledd.sdk.utils.Logger;

/**
 * 通知栏点击事件处理
 */
public class NotificationClickReceiver extends BroadcastReceiver{

    private final static String tag = NotificationClickReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // 判断是否是通知栏点击事件
        if (intent != null && intent.getAction() != null
                && !TextUtils.isEmpty(intent.getStringExtra("userPin"))
                && "jd.im.sdk.notification.send.jd_aura".equals(intent.getAction()))
        {
            // 关闭所有activity
            ActivityStack.getInstance().finishAll();

            // 跳转到对应的聊天页面
            Intent newIntent = null;
            String userPin = intent.getStringExtra("userPin");
            // Any login state other than NOTIFY_LOGIN_SUCCESS logs the pin in again; both go on
            // to the chat list.
            if (ForegroundAppSetting.getInstance().activeIndex != Constant.NOTIFY_LOGIN_SUCCESS) {
                Logger.d(tag, "notify()...认证失败状态");
                ForegroundAppSetting.getInstance().getChatManager().login(userPin);
            }else {
                Logger.d(tag, "notify()...认证成功状态");
            }
            //跳到聊天列表
            newIntent = new Intent(context, ChatListActivity.class);
            newIntent.putExtra("pin", userPin);
            // A receiver's Context is not an Activity, so Android requires this flag to start an
            // activity from it.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // A missing ChatListActivity is ignored and any other Exception is only printed,
                // so neither leaves onReceive as an exception.
                context.startActivity(newIntent);
            } catch (ActivityNotFoundException e) {

            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }

}
