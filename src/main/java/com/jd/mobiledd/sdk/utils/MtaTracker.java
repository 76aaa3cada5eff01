/*
 * Forwards click and page-view events to an analytics library, logging each call and absorbing any
 * failure the library throws.
 */
package com.jd.mobiledd.sdk.utils;

import android.content.Context;

import com.weltetia.jdsdk.mta.JDMtaUtils;

public class MtaTracker {

    private static final String TAG = MtaTracker.class.getSimpleName();

    /**
     * 注释：mta点击事件回报
     *
     * @param context   context
     * @param pageName  当前的页面名称
     * @param eventName 按钮的名称
     * @param params    扩展检测
     */
    public static void sendClickData(Context context, String pageName, String eventName, String params, String value) {
        Logger.i(TAG, "MbaUtils---sendClickData");
        try {
            // Arguments follow the library's order: value comes before params, with an empty
            // string between them.
            JDMtaUtils.onClickWithPageId(context, pageName, eventName, value, "", params);
        } catch (Throwable e) {
            // Catching Throwable keeps even Errors from the library away from the caller; they are
            // logged at debug level.
            Logger.d(TAG, e.toString());
        }
    }

    /**
     * 注释：mta页面PV回报
     */
    public static void sendPvData(Context context, Object object, String pageName, String params) {
        Logger.i(TAG, "MbaUtils---sendPvData");
        try {
            JDMtaUtils.sendPagePv(context, object, params, pageName, "");
        } catch (Throwable e) {
            Logger.d(TAG, e.toString());
        }
    }

}
