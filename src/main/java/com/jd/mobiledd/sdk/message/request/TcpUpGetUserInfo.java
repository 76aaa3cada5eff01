/*
 * Builds the upstream message of type m_c_info that reports client and device details for the
 * sender from. The Body is normally filled from the device through its Context constructor.
 * toJsonNew nests the Body's fields as a data object inside the common message JSON produced by
 * BaseMessage.
 */
package com.jd.mobiledd.sdk.message.request;

import android.content.Context;
import android.util.Log;

import com.jd.mobiledd.sdk.utils.NetworkUtil;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.utils.DeviceInfo;
import com.jd.mobiledd.sdk.utils.ScreenUtils;

import java.io.Serializable;

import org.json.JSONException;

public class TcpUpGetUserInfo extends BaseMessage {
    private static final long serialVersionUID = 1L;
    private static final String TAG = TcpUpGetUserInfo.class.getSimpleName();
    public String from;
    public Body body;   //设备信息

    public TcpUpGetUserInfo() {
    	
    }
    public TcpUpGetUserInfo(String from, Body body) {
        super(from, "m_c_info");
        this.from = from;
        this.body = body;
    }

    @Override
    public String toString() {
        return "TcpUpGetUserInfo [body=" + body
                + ", from=" + from
                + ", type=m_auth]";
    }

    /**
     * body must be set before this is called: a null body throws on the first put, and the catch
     * here handles only JSONException.
     */
    @Override
    public JSONObjectProxy toJsonNew() {
        JSONObjectProxy json = new JSONObjectProxy();
        try {
            json.put("deviceToken", body.deviceToken);
            json.put("clientVersion", body.clientVersion);
            json.put("clientType", body.clientType);
            json.put("msgConfirm", body.msgConfirm);
            json.put("system", body.system);
            json.put("screen", body.screen);
            json.put("model", body.model);
            json.put("network", body.network);
            json.put("mac", body.mac);
        } catch( JSONException e ) {
            Log.e(TAG, e.getMessage());
        }
        // The header JSON comes from the base class and the device fields sit under its data key.
        JSONObjectProxy msg = super.toJsonNew();
        try {
            msg.put("data", json);
        } catch( JSONException e ) {
            Log.e(TAG, e.getMessage());
        }
        return msg;
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;

        public String deviceToken;

        public String clientVersion;//应用版本号 + ".1.7.1"

        public String clientType;//android

        /**
         * The no-argument Body constructor leaves these initial values in place, and the Context
         * constructor replaces all of them; deviceToken, clientVersion and clientType start out
         * null.
         */
        public String msgConfirm = "1";

        public String system = "**"; //系统版本

        public String screen = "***";//分辨率

        public String model = "华为"; //手机型号

        public String network = "3G"; //网络类型

        public String mac = "jhjkhhjhjh";

        public Body() {
        }

        public Body(String deviceToken, Context context) {
            this.deviceToken = deviceToken;
            // An app version of 3.2 gives 3.2.1.7.1.
            this.clientVersion = DeviceInfo.getAppVersion(context) + ".1.7.1";
            this.clientType = "android";
            this.msgConfirm = "1";
            this.system = DeviceInfo.getOsVersion();
            // Width and height joined by x, for example 1080x1920.
            this.screen = ScreenUtils.getScreenWidth() + "x" + ScreenUtils.getScreenHeight();
            this.model = DeviceInfo.getModel();
            this.network = NetworkUtil.getNetworkTypeName(context);
            this.mac = DeviceInfo.getMacAddress(context);
        }

        @Override
        public String toString() {
            return "Body [ deviceToken=" + deviceToken + "+, clientVersion=" + clientVersion
                    + " , clientType=android ,system=" + system + ", screen=" + screen + ", model=" + model
                    + ", network="
                    + network + ", mac=" + mac + "]";
        }

    }
}
