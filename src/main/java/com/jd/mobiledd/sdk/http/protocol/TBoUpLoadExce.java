/*
 * Reports a client-side exception as a POST request on one shared instance. upLoadExce writes the
 * report into the public fields and passes the object to HttpTaskExecutor. putUrlSubjoins then
 * hands those fields to putUrlSubjoin as named URL parameters. Because every caller uses the same
 * instance, each call overwrites the values left by the previous one.
 */
package com.jd.mobiledd.sdk.http.protocol;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.http.HttpTaskExecutor;

public class TBoUpLoadExce extends TBaseProtocol {
    private static final String TAG = "TBoUpLoadExce";

    /**
     * Volatile makes sure a thread that reads a non-null value here also sees the finished
     * constructor.
     */
    private static volatile TBoUpLoadExce sInstance;

    public String api;
    public String clienttype;
    public String protocolType;
    public String version;
    public String msg;
    public String pin;
    public String sid;
    public String errorType;
    public String msgID;
    public String remark;
    public String netType;
    public String pluginVersion;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static TBoUpLoadExce getInstance() {
        if (sInstance == null) {
            synchronized (TBoUpLoadExce.class) {
                if (sInstance == null) {
                    sInstance = new TBoUpLoadExce();
                }
            }
        }
        return sInstance;
    }

    public TBoUpLoadExce() {
        mUrl = "https://ddms.example/client/clientlog/netApiUTF8?";
        mMethod = "POST";
    }

    @Override
    public void putBodys() {

    }

    /**
     * api, clienttype, protocolType, version, pin, sid and netType are always passed, even when
     * empty, while the other fields are passed only when non-null and non-empty.
     */
    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("api", api);
        putUrlSubjoin("clienttype", clienttype);
        putUrlSubjoin("protocolType", protocolType);
        putUrlSubjoin("version", version);
        putUrlSubjoin("pin", pin);
        putUrlSubjoin("sid", sid);
        if (!TextUtils.isEmpty(errorType)) {
            putUrlSubjoin("errorType", errorType);
        }
        if (!TextUtils.isEmpty(msgID)) {
            putUrlSubjoin("msgID", msgID);
        }
        if (!TextUtils.isEmpty(remark)) {
            putUrlSubjoin("remark", remark);
        }
        putUrlSubjoin("netType", netType);
        if (!TextUtils.isEmpty(pluginVersion)) {
            putUrlSubjoin("pluginVersion", pluginVersion);
        }
        if (!TextUtils.isEmpty(msg)) {
            putUrlSubjoin("msg", msg);
        }
    }

    /**
     * msg, msgID and pluginVersion are not set here, so they keep whatever values they already
     * hold. Any exception, including one from execute, is swallowed.
     */
    public void upLoadExce(String api, String errorType, String protocolType, String remark) {
        try {
            this.api = api;
            // This gives "bundle_dongdong_sdk_5.7.0-221".
            this.clienttype = "bundle_dongdong_sdk_" + "5.7.0" + "-221";
            this.errorType = errorType;
            this.protocolType = protocolType;
            this.version = "5.7.0";
            this.pin = "";
            this.sid = "";
            this.netType = "";
            this.remark = remark;
            HttpTaskExecutor.getInstance().execute(this);
        } catch (Exception e) {
        }
    }
}
