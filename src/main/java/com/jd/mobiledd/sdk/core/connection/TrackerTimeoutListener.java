/*
 * Sends timeout and redirect outcomes of the host tracking request to
 * HostTracker.handleFailureResult, so they count toward the same one-retry rule as exceptions,
 * then records the request details.
 */
package com.jd.mobiledd.sdk.core.connection;

import static com.jd.mobiledd.sdk.core.connection.HostTracker.TAG;

import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.monitor.ProtocolRecorder;

final class TrackerTimeoutListener implements HttpTaskRunner.RedirectTimeoutListener {

    final HostTracker owner;

    TrackerTimeoutListener(HostTracker owner) {
        this.owner = owner;
    }

    /**
     * 发生超时
     * @param code 应答码
     * @param strResponse 超时原因
     * @param requestUrl 请求的地址
     */
    @Override
    public final void onTimeout(int code, String strResponse, String requestUrl) {
        // Failure handling, which may fire the request again, runs before the status, body and URL
        // text is saved to ProtocolRecorder and sent to MobTrack with the value 1.
        owner.handleFailureResult("onTimeout");
        StringBuffer result_log = new StringBuffer();
        result_log.append("Response Code: ").append(code).append(" Response Content: ").append(strResponse).append(" description: ").append(requestUrl);
        ProtocolRecorder.save(ProtocolRecorder.formatDownFileName(), result_log.toString());
        MobTrack.putTrack(TAG + ".onTimeout.", "http", 1, result_log.toString(), "", 1);
    }

    /**
     * 发生重定向
     * @param code 返回的消息应答码
     * @param strResponse 返回消息应答内容
     * @param requestUrl 所请求的服务器地址
     */
    @Override
    public final void onRedirect(int code, String strResponse, String requestUrl) {
        // Same flow as onTimeout; only the source string and the value 3 sent to MobTrack differ.
        owner.handleFailureResult("onRedirect");
        StringBuffer result_log = new StringBuffer();
        result_log.append("Response Code: ").append(code).append(" Response Content: ").append(strResponse).append(" description: ").append(requestUrl);
        ProtocolRecorder.save(ProtocolRecorder.formatDownFileName(), result_log.toString());
        MobTrack.putTrack(TAG + ".onRedirect.", "http", 3, result_log.toString(), "", 1);
    }
}
