/*
 * Static helpers that each build an explicit Intent for one chat SDK screen from the calling
 * Activity, start it, and log before and after the launch. Screens that take arguments get the
 * caller's Bundle as one nested extra under the key "bundle", so the target screen must read that
 * key and not top-level extras. The order-list, recent-buy, my-order and recent-view screens are
 * started for a result with distinct request codes, so the caller's onActivityResult can tell
 * which one returned; the other screens are started without a result.
 */
package com.jd.mobiledd.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jd.mobiledd.sdk.ui.activity.ActivityChatList;
import com.jd.mobiledd.sdk.ui.activity.ActivityChatting;
import com.jd.mobiledd.sdk.ui.activity.ActivityChattingEdit;
import com.jd.mobiledd.sdk.ui.activity.ActivityHistory;
import com.jd.mobiledd.sdk.ui.activity.ActivityMyOrder;
import com.jd.mobiledd.sdk.ui.activity.ActivityOrderList;
import com.jd.mobiledd.sdk.ui.activity.ActivityRecentBuy;
import com.jd.mobiledd.sdk.ui.activity.ActivityRecentView;
import com.jd.mobiledd.sdk.utils.Logger;

public class ChatNavigator {

    private static final String TAG = ChatNavigator.class.getSimpleName();

    // 显示会话列表
    public static void showChatList2(Activity activity) {
        Logger.d(TAG, "------ showChatList() ------>");
        Intent intent = new Intent(activity, ActivityChatList.class);
        // FLAG_ACTIVITY_CLEAR_TOP means that if a chat list is already in the task, the activities
        // above it are finished and it is brought forward instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        Logger.d(TAG, "<------ showChatList() ------");
    }

    //显示聊天页面(带bundle)
    public static void showChatting2(Activity activity, Bundle b) {
        Logger.d(TAG, "------ showChatting() ------>");
        Intent intent = new Intent(activity, ActivityChatting.class);
        // The whole Bundle travels as one nested extra; a null Bundle becomes a null extra, so the
        // receiver has to cope with it being absent.
        intent.putExtra("bundle", b);
        activity.startActivity(intent);
        Logger.d(TAG, "<------ showChatting() ------");
    }
    //显示聊天编辑页面(带bundle)
    public static void showChattingEdit2(Activity activity, Bundle b) {
        Logger.d(TAG, "------ showChattingEdit() ------>");
        Intent intent = new Intent(activity, ActivityChattingEdit.class);
        intent.putExtra("bundle", b);
        activity.startActivity(intent);
        Logger.d(TAG, "<------ showChattingEdit() ------");
    }

    /**
     * 跳转到订单列表
     *
     * @param activity
     */
    public static void showOrderList2(Activity activity, Bundle bundle) {
        Logger.d(TAG, "------ showOrderList() ------>");
        Intent intent = new Intent(activity, ActivityOrderList.class);
        intent.putExtra("bundle", bundle);
        // Request code 8 is what the caller's onActivityResult receives when this screen finishes;
        // it has to stay distinct from 9, 4 and 5 used by the methods below.
        activity.startActivityForResult(intent, 8);
        Logger.d(TAG, "<------ showOrderList() ------");
    }

    /**
     * 跳转到近期购买列表
     *
     * @param activity
     */
    public static void showRecentBuy2(Activity activity, Bundle bundle) {
        Logger.d(TAG, "------ showRecentBuy() ------>");
        Intent intent = new Intent(activity, ActivityRecentBuy.class);
        intent.putExtra("bundle", bundle);
        activity.startActivityForResult(intent, 9);
        Logger.d(TAG, "<------ showRecentBuy() ------");

    }

    /**
     * 跳转到我的订单列表
     *
     * @param activity
     */
    public static void showMyOrderList2(Activity activity) {
        Logger.d(TAG, "------ showMyOrderList() ------>");
        Intent intent = new Intent(activity, ActivityMyOrder.class);
        // No extras are attached; the screen starts with only request code 4, which identifies it
        // in the caller's onActivityResult.
        activity.startActivityForResult(intent, 4);
        Logger.d(TAG, "<------ showMyOrderList() ------");
    }

    /**
     * 跳转到近期浏览
     *
     * @param activity
     */
    public static void showRecentView2(Activity activity) {
        Logger.d(TAG, "------ showRecentView() ------>");
        Intent intent = new Intent(activity, ActivityRecentView.class);
        activity.startActivityForResult(intent, 5);
        Logger.d(TAG, "<------ showRecentView() ------");
    }

    /**
     * 跳转到历史记录(带bundle)
     *
     * @param activity
     */
    public static void showHistory2(Activity activity, Bundle b) {
        Logger.d(TAG, "------ showHistory() ------>");
        Intent intent = new Intent(activity, ActivityHistory.class);
        intent.putExtra("bundle", b);
        activity.startActivity(intent);
        Logger.d(TAG, "<------ showHistory() ------");
    }

}
