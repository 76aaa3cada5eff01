/*
 * Builds the GET request to the locate service and turns its JSON reply into a flat list of chat
 * host addresses. The constructor fixes the URL and method. putUrlSubjoins adds the client
 * version, the client type, the AES-encrypted pin and the local IP as query parameters. parseData
 * gathers the hosts of the reply into mgTracerList.
 */
package com.jd.mobiledd.sdk.http.protocol;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.utils.AesCrypto;
import com.jd.mobiledd.sdk.utils.JDToolkit;
import com.jd.mobiledd.sdk.utils.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

public class TTracker extends TBaseProtocol {
    /**
     * The locate service's URL (a setting, so that a run can point it elsewhere).
     */
    public static String locateUrl = "https://chat.example/locate?";

    private String mClientVersion;
    private String mPin;

    /**
     * The chat hosts of the reply: the ips of each body.tcp entry, in order.
     */
    public ArrayList<String> mgTracerList;

    /**
     * locateUrl is read here, so changing it affects only trackers built afterwards.
     */
    public TTracker(String pin, String clientVersion) {
        mUrl = locateUrl;
        mMethod = "GET";
        mClientVersion = clientVersion;
        mPin = pin;
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("clientVer", mClientVersion);
        putUrlSubjoin("clientType", "dd_sdk_apk");
        // If encryption throws, aesEncryptUid is left out while the other parameters are still
        // added.
        try {
            String encryptUid = AesCrypto.encrypt(mPin,
                    JDToolkit.getSecurityKey());
            putUrlSubjoin("aesEncryptUid", encryptUid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        putUrlSubjoin("ip", NetworkUtil.getLocalIpAddress());
    }

    @Override
    public void parseData(JSONObjectProxy json) throws JSONException {
        // The hosts are flattened in order: tcp [{ips:[a,b]},{ips:[c]}] gives [a,b,c]. A fresh
        // list replaces the old one on each parse.
        JSONArray tcp = json.getJSONObject("body").getJSONArray("tcp");
        mgTracerList = new ArrayList<String>();
        for (int i = 0; i < tcp.length(); i++) {
            JSONArray ips = tcp.getJSONObject(i).getJSONArray("ips");
            for (int j = 0; j < ips.length(); j++) {
                mgTracerList.add(ips.getString(j));
            }
        }
    }
}
