/*
 * Fetches the current user's profile over HTTP and caches the returned avatar URL in preferences.
 * requestUser fills a TBoUserInfo request from the pin and aid held by UserSession, attaches a
 * listener, and queues it on HttpTaskExecutor's thread pool. The response therefore arrives
 * asynchronously. Only the single-argument onSuccess stores anything; the other callbacks just log
 * or do nothing.
 */
package com.jd.mobiledd.sdk.http;

import android.content.Context;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.http.base.HttpTaskExecutor;
import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoUserInfo;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.message.iep.receive.IepUserInfo;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.PreferenceUtil;

public class RequestUserInfo {
    public static final String TAG = RequestUserInfo.class.getName();

    private Context mContext;

    /**
     * This is a lazily built singleton. The Context is kept only when getInst(Context) is the call
     * that creates the instance.
     */
    public static RequestUserInfo inst;

    public static RequestUserInfo getInst() {
        if (inst == null) {
            synchronized (RequestUserInfo.class) {
                if (inst == null) {
                    inst = new RequestUserInfo();
                }
            }
        }
        return inst;
    }

    public static RequestUserInfo getInst(Context context) {
        if (inst == null) {
            synchronized (RequestUserInfo.class) {
                if (inst == null) {
                    inst = new RequestUserInfo(context);
                }
            }
        }
        return inst;
    }

    public RequestUserInfo() {
    }

    public RequestUserInfo(Context context) {
        this.mContext = context;
    }

    public void requestUser() {
        // IepUserInfo.class is the type the listener callbacks receive the response as.
        final TBoUserInfo tBoUserInfo = new TBoUserInfo(IepUserInfo.class);
        try {
            // The session pin is sent twice, as _pin_ and as pin, and the session aid is sent as
            // _token_.
            tBoUserInfo._pin_ = UserSession.getInstance().pin;
            tBoUserInfo._token_ = UserSession.getInstance().aid;
            tBoUserInfo.appId = "im.customer";
            tBoUserInfo.pin = UserSession.getInstance().pin;
            tBoUserInfo.setOnEventListener(new HttpTaskRunner.HttpResultListener<IepUserInfo>() {
                @Override
                public void onSuccess(IepUserInfo response) {
                    Logger.d(TAG, "RequestUserInfo.onSuccess(): userInfo: " + response);
                    // An avatar is stored only when it is non-empty. A null, empty or failed
                    // response leaves the previously cached value untouched.
                    if (response != null && response.result != null && !TextUtils.isEmpty(response.result.avatar)) {
                        // The key uses the pin that was sent with the request.
                        PreferenceUtil.putString("m_user_avatar" + tBoUserInfo.pin, response.result.avatar);
                    }
                }

                // This overload, which also carries the result code and raw response, is left
                // empty, so nothing is stored from it.
                @Override
                public void onSuccess(IepUserInfo response, int resultCode, String responseString,
                                      String extent) {
                }

                @Override
                public void onException(Exception e) {
                    Logger.eWithThrowable(TAG, "RequestUserInfo.onException: ", e);
                }

                @Override
                public void onResult(int responseCode, String responseString, String extent) {
                    Logger.d(TAG, "RequestUserInfo.onResult, responseCode:" + responseCode + ", responseContent:" + responseString + ", description:" + extent);
                }
            });

            // Any exception thrown while building or queuing the request is swallowed, so the
            // caller gets no signal of failure.
            HttpTaskExecutor.getInstance().execute(tBoUserInfo);
        } catch (Exception e) {
        }
    }

}
