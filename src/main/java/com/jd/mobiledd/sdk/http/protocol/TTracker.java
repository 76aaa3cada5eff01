package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.utils.AesCrypto;
import com.jd.mobiledd.sdk.utils.JDToolkit;
import com.jd.mobiledd.sdk.utils.NetworkUtil;

import java.lang.reflect.Type;

public class TTracker extends HttpTaskRunner {
    private String mClientVersion;
    private String mPin;

    /**
     * Builds a GET request to the locate endpoint, sending the pin only in AES-encrypted form.
     */
    public TTracker(String pin, String clientVersion, Type type,
                    boolean handleErrorCode) {
        super(type, handleErrorCode);
        mUrl = "https://chat.example/locate?";
        mMethod = "GET";
        mClientVersion = clientVersion;
        mPin = pin;
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("clientVer", mClientVersion);
        putUrlSubjoin("clientType", "dd_sdk_apk");
        // If encryption throws, aesEncryptUid is left out and the request goes ahead with the
        // other parameters.
        try {
            String encryptUid = AesCrypto.encrypt(mPin,
                    JDToolkit.getSecurityKey());
            putUrlSubjoin("aesEncryptUid", encryptUid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        putUrlSubjoin("ip", NetworkUtil.getLocalIpAddress());
    }
}
