/*
 * Decides from the smart-route response whether the manager's stored pin is routed true or false,
 * and passes that to the manager's listeners through onRouteResult. The checks run in a fixed
 * order. A pin found in smartlist wins with true. Otherwise a pin found in sdklist gives false.
 * Only when neither list matches does percent_android split pins by hash bucket. A null response
 * is only recorded to MobTrack, while exceptions and error results go to the manager's
 * handleFailureResult.
 */
package com.jd.mobiledd.sdk.core.connection;

import static com.jd.mobiledd.sdk.core.connection.SmartRouteManager.TAG;

import android.text.TextUtils;
import android.util.Log;

import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.message.iep.receive.IepSmartRoute;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.utils.Logger;

@SuppressWarnings("all")
final class SmartRouteCallback implements HttpTaskRunner.HttpResultListener {

    /**
     * 外部类实例
     */
    final SmartRouteManager owner;

    SmartRouteCallback(SmartRouteManager owner) {
        this.owner = owner;
    }

    /**
     * Does nothing; all response handling is in the four-argument overload.
     */
    @Override
    public final void onSuccess(Object response) {

    }

    /**
     * 成功接收到服务器返回
     * @param responseContent 返回的对应消息实体
     * @param responseCode 应答码
     * @param responseJson 应答内容
     * @param requestUrl 请求服务器的Url
     */
    @Override
    public final void onSuccess(Object responseContent, int responseCode, String responseJson, String requestUrl) {
        IepSmartRoute iepSmartRoute = (IepSmartRoute)responseContent;
        if (iepSmartRoute != null) {

            //返回对象不为空情况处理
            Logger.d(TAG, "onSuccess(IepSmartRoute responseContent) >>> responseContent is :" + responseCode);
            Logger.d(TAG, iepSmartRoute.toString());

            /** 优先判断是否为白名单成员 */
            String smartlist = iepSmartRoute.smartlist;
            if (!TextUtils.isEmpty(smartlist)) {
                // Entries are split on commas and lower-cased but not trimmed, and owner.pin is
                // compared unchanged, so a match needs the pin to equal the lower-cased entry
                // exactly, spaces included.
                String[] arrSmartList = smartlist.split(",");
                for (String smartStr : arrSmartList) {
                    smartStr = smartStr.toLowerCase();
                    if (owner.pin.equals(smartStr)) {
                        //通知监听器，当前成员属于白名单内成员
                        if (owner.listeners != null && owner.listeners.size() > 0){
                            int len = owner.listeners.size();
                            for (int i = 0; i < len; i++) {
                                owner.listeners.get(i).onRouteResult(true);
                            }
                        }
                        // Returning at the first match skips the blacklist and percentage checks,
                        // so listeners are told once.
                        return;
                    }
                }
            }

            /** 再判断是否为黑名单成员 */
            smartlist = iepSmartRoute.sdklist;
            if (!TextUtils.isEmpty(smartlist)) {
                String[] arrSmartList = smartlist.split(",");
                for (String smartStr : arrSmartList) {
                    smartStr = smartStr.toLowerCase();
                    if (owner.pin.equals(smartStr)) {
                        //通知监听器，当前成员属于黑名单内成员
                        if (owner.listeners != null && owner.listeners.size() > 0){
                            int len = owner.listeners.size();
                            for (int i = 0; i < len; i++) {
                                owner.listeners.get(i).onRouteResult(false);
                            }
                        }
                        return;
                    }
                }
            }

            /** 最后判断占比*/
            String percent = iepSmartRoute.percent_android;
            // With no list match and an empty percentage, listeners get no callback at all.
            if (!TextUtils.isEmpty(percent)) {
                int pinOfOercent = 0;
                // percent_android must be a plain integer string, or Integer.valueOf throws out of
                // this callback.
                int iPercent = Integer.valueOf(percent);
                Log.i(TAG, "onSuccess: >>><<< percent:" + percent);
                int hashCode = Math.abs(owner.pin.hashCode());
                // Bucket is the absolute hash modulo 100; e.g. a hash of 12345 gives 45, so a
                // percent of 50 routes the pin true and 40 routes it false.
                pinOfOercent = hashCode % 100;
                Log.i(TAG, "onSuccess: >>><<< hashCode:" + Math.abs(owner.pin.hashCode()) / 100);
                Log.i(TAG, "onSuccess: >>><<< pinOfOercent:" + pinOfOercent);
                boolean result;
                // A given pin always hashes to the same bucket, so raising the percent only adds
                // pins to the true side.
                result = pinOfOercent < iPercent;
                if (owner.listeners != null && owner.listeners.size() > 0){
                    int len = owner.listeners.size();
                    for (int i = 0; i < len; i++) {
                        owner.listeners.get(i).onRouteResult(result);
                    }
                }
            }
        } else {

            //返回对象为空情况处理
            Logger.d(TAG, "onSuccess(IepSmartRoute responseContent) >>> responseContent is null");
            // No listener call and no retry on this path; the status, body and URL are only
            // recorded.
            StringBuffer result_log = new StringBuffer();
            result_log.append("Response Code: ").append(responseCode).append(" Response Content: ").append(responseJson).append(" Request Url: ").append(requestUrl);
            MobTrack.putTrack(TAG + ".onSuccess.", "http", 2, result_log.toString(), "", 1);
        }
    }

    /**
     * 访问服务发生异常
     * @param e 异常
     */
    @Override
    public final void onException(Exception e) {
        Logger.d(TAG, e.toString());
        // Error paths defer to the manager's handleFailureResult before recording the exception.
        owner.handleFailureResult("onException");
        MobTrack.putTrack(TAG + ".onException.", "http", 2, e.toString(), "", 1);
    }

    /**
     * 未正确接收到服务器返回消息
     * @param code 应答码
     * @param description 应答内容
     * @param requestUrl 发送请求的地址
     */
    @Override
    public final void onResult(int code, String description, String requestUrl) {
        owner.handleFailureResult("onResult");
        StringBuffer result_log = new StringBuffer();
        result_log.append("Response Code: ").append(code).append(" Response Content: ").append(description).append(" Description: ").append(requestUrl);
        MobTrack.putTrack(TAG + ".onResult.", "http", 2, result_log.toString(), "", 1);
    }
}
