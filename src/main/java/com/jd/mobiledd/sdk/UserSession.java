/*
 * Holds the current user's pin and aid in a lazily created, process-wide singleton loaded from
 * stored auto-login info. The getInstance overload that runs first decides the source: the
 * foreground app's user store without a context, or ChatDbHelper with one. Later calls return that
 * same instance and ignore any context passed.
 */
package com.jd.mobiledd.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.storage.ChatDbHelper;
import com.jd.mobiledd.sdk.storage.LoginState;
import com.jd.mobiledd.sdk.utils.Logger;

public class UserSession {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile UserSession instance;
    private static final String TAG = UserSession.class.getSimpleName();

    /**
     * 用户id
     */
    public String pin;
    public String aid;

    private UserSession() {
        loadUserInfo(ForegroundAppSetting.getInstance().getUserStore().getAutoLoginInfo());
    }

    private UserSession(Context context) {
        loadUserInfo(ChatDbHelper.getInstance(context).getAutoLoginInfo());
    }

    /**
     * A null userInfo leaves pin and aid null, and an empty deviceId also gives a null aid.
     */
    private void loadUserInfo(LoginState userInfo) {
        if (userInfo != null) {
            Logger.d(TAG, "loadUserInfo() >>> userInfo.aid : " + userInfo.deviceId);
            Logger.d(TAG, "loadUserInfo() >>> userInfo.pin : " + userInfo.pin);
            if (!TextUtils.isEmpty(userInfo.deviceId)) {
                aid = userInfo.deviceId;
            } else {
                aid = null;
            }
            pin = userInfo.pin;
        } else {
            Logger.d(TAG, "loadUserInfo() >>> userInfo is null");
        }
    }

    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    public static UserSession getInstance(Context context) {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession(context);
                }
            }
        }
        return instance;
    }
}
