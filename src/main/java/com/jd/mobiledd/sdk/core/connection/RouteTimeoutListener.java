/*
 * Receives timeout and redirect reports for the smart-route request, hands each to
 * SmartRouteManager.handleFailureResult and then records the status, body and URL.
 */
package com.jd.mobiledd.sdk.core.connection;

import static com.jd.mobiledd.sdk.core.connection.SmartRouteManager.TAG;

import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.monitor.ProtocolRecorder;

final class RouteTimeoutListener implements HttpTaskRunner.RedirectTimeoutListener {

    /**
     * 外部类实例
     */
    final SmartRouteManager owner;

    RouteTimeoutListener(SmartRouteManager owner) {
        this.owner = owner;
    }

    /**
     * 发生超时
     * @param httpStatus 应答码
     * @param strDesc 超时原因
     * @param Url 请求的地址
     */
    @Override
    public final void onTimeout(int httpStatus, String strDesc, String Url) {
        // Failure handling runs first; the joined text then goes to ProtocolRecorder and to
        // MobTrack with the value 1 as third argument, where onRedirect passes 3.
        owner.handleFailureResult("onTimeout");
        StringBuffer sbf = new StringBuffer();
        sbf.append("Response Code: ").append(httpStatus).append(" Response Content: ")
                .append(strDesc).append(" description: ").append(Url);
        ProtocolRecorder.save(ProtocolRecorder.formatDownFileName(), sbf.toString());
        MobTrack.putTrack(TAG + ".onTimeout.", "http", 1, sbf.toString(), "", 1);
    }

    /**
     * 发生重定向
     * @param httpStatus 返回的消息应答码
     * @param responseJson 返回消息应答内容
     * @param requestUrl 所请求的服务器地址
     */
    @Override
    public final void onRedirect(int httpStatus, String responseJson, String requestUrl) {
        // Same flow as onTimeout; only the source string and the value 3 sent to MobTrack differ.
        owner.handleFailureResult("onRedirect");
        StringBuffer sbf = new StringBuffer();
        sbf.append("Response Code: ").append(httpStatus).append(" Response Content: ")
                .append(responseJson).append(" description: ").append(requestUrl);
        ProtocolRecorder.save(ProtocolRecorder.formatDownFileName(), sbf.toString());
        MobTrack.putTrack(TAG + ".onRedirect.", "http", 3, sbf.toString(), "", 1);
    }
}
