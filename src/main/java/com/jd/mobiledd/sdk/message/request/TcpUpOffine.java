/*
 * Builds the upstream m_offline message, which carries no body, so toJson just returns the common
 * fields serialized by BaseMessage.
 */
package com.jd.mobiledd.sdk.message.request;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.BaseMessage;

public class TcpUpOffine extends BaseMessage {

    private static final long serialVersionUID = 1L;
    private static final String TAG = TcpUpOffine.class.getSimpleName();

    public TcpUpOffine() {
    }

    public TcpUpOffine(String msg_id, String aid, String from,
                       String to, String type, String version) {
        super(msg_id, aid, from, to, type, version);
    }

    /**
     * Arguments map by position onto the six-argument constructor: appid to msg_id, msguid to aid
     * and sessionid to from, with to and version left null.
     */
    public TcpUpOffine(String appid, String msguid, String sessionid) {
        super(appid, msguid, sessionid, null, "m_offline", null);
    }

    @Override
    public String toString() {
        return "TcpUpOffine [" +
                ", id=" + msg_id + ", aid=" + aid + ", from=" + from
                + ", to=" + to + ", type=" + type + ", version=" + version + "]";
    }

    @Override
    public JSONObjectProxy toJson() {
        return super.toJson();
    }

}
