/*
 * Sends monitoring and track events as a JSON string to a log endpoint through the TBaseProtocol
 * request flow. A shared instance is created lazily with double-checked locking. The putParams
 * overloads serialize an entity into the json field, and putBodys posts that field as "json". A
 * null entity, null data or a failed serialization leaves json as it was.
 */
package com.jd.mobiledd.sdk.http.protocol;

import android.util.Log;

import com.jd.mobiledd.sdk.db.bean.MonitorEntity;
import com.jd.mobiledd.sdk.monitor.TrackEntity;
import com.jd.mobiledd.sdk.utils.JsonUtils;

import java.util.ArrayList;

/**
 * 上传事件
 */

public class TBoEventTrack extends TBaseProtocol {
    private static final String TAG = TBoEventTrack.class.getSimpleName();

    /**
     * Shared instance, created on first use.
     */
    private static volatile TBoEventTrack sInstance;

    /**
     * The second null check inside the lock stops two threads from both creating an instance.
     * volatile ensures other threads see a fully constructed object.
     */
    public static TBoEventTrack getInstance() {
        if (sInstance == null) {
            synchronized (TBoEventTrack.class) {
                if (sInstance == null) {
                    sInstance = new TBoEventTrack();
                }
            }
        }
        return sInstance;
    }

    public TBoEventTrack() {
        mUrl = "https://log.example/client/clientlog/doNetApi";
        mMethod = "POST";
    }

    /**
     * Filled by putParams and sent as the "json" POST field by putBodys, so putParams must be
     * called before the request body is built.
     */
    public String json;

    @Override
    public void putUrlSubjoins() {
    }

    @Override
    public void putBodys() {
        putPostBody( "json", json);

    }

    public void putParams(String appName, String appVersion,
                                   String subtip, String deviceId,
                                   String date, String code, String responsReqCode) {
    }



    /**
     * Wraps the single entry as one-element id and data lists. A serialization exception is
     * swallowed, so json keeps its previous value.
     */
    public void putParams( MonitorEntity data) {
        if (data == null || data.data==null) {
            return ;
        }

        TrackEntity trackEntity = new TrackEntity();
        trackEntity.data = new ArrayList<>();
        trackEntity.ids = new ArrayList<>();

        trackEntity.ids.add(data.mId);
        trackEntity.data.add(data.data );
        try {
            JsonUtils.getInstance();
            json  = JsonUtils.toJson(trackEntity);
        } catch (Exception e) {
        }

        Log.d(TAG, "putParams(), ------ putParams() called with: json = [" + json + "]");
    }

    /**
     * Serializes the given entity as it is, with no wrapping.
     */
    public void putParams( TrackEntity data) {
        if (data == null || data.data==null) {
            return ;
        }
        try {
            JsonUtils.getInstance();
            json  = JsonUtils.toJson(data);
        } catch (Exception e) {
        }

        Log.d(TAG, "putParams(), ------ putParams() called with: json = [" + json + "]");
    }
}
