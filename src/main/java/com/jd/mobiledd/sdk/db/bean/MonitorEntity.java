package com.jd.mobiledd.sdk.db.bean;

/**
 * One stored error report of MobTrack: its row id, upload priority (0 is uploaded even off wifi),
 * type and tag, and the report itself, which is stored and uploaded as JSON.
 */
public class MonitorEntity {

    public int mId;
    public int priority;
    public int type;
    public String tag;
    public Data data;

    public class Data {
        public String pin;
        public String api;
        public String clienttype;
        public String uploadTime;
        public int errorType;
        public String netType;
        public String msgID;
        public String sid;
        public String content;
        public String remark;
        public String version;
        public String subVersion;
        public String phoneModel;
        public String phoneBrand;
        public String osVersion;
        public String phone;
        public String protocolTypeStr;
    }
}
