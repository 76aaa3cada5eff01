/*
 * Heartbeat and presence request with no payload. It defines action and status string constants
 * for callers to use. Constructors default the type to "m_heart_beat" unless the caller supplies
 * one, and toJsonNew emits only the base fields.
 */
package com.jd.mobiledd.sdk.message.request;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.BaseMessage;

/**
 * 心跳请求
 */
public class TcpUpHeartbeat extends BaseMessage {
    private static final String TAG = TcpUpHeartbeat.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    public String from;

    public static final String HB_ACTION = "hb";// 心跳

    public static final String CHG_ACTION = "chg";
    public static final String ON_ACTION = "on";
    /**
     * The action value is "of", which differs from OFF_STATUS "off", so the two are not
     * interchangeable.
     */
    public static final String OFF_ACTION = "of";

    public static final String OFF_STATUS = "off";// 离线
    public static final String CHAT_STATUS = "chat";// 接待中
    public static final String BUSY_STATUS = "busy";// 忙
    public static final String AWAY_STATUS = "away";// 离开
    public static final String HIDE_STATUS = "hide";// 隐身
    public static final String DND_STATUS = "dnd";// 请勿打扰

    public TcpUpHeartbeat() {
        super();
    }

    /**
     * The caller chooses the type here, so this constructor can send messages other than
     * "m_heart_beat", for example with an action constant.
     */
    public TcpUpHeartbeat(String sid, String aid, String from, String to, String type, String msg_id) {
        super(msg_id, aid, from, to, type, null);
        this.sid = sid;
    }

    public TcpUpHeartbeat(String sid, String aid, String from) {
        // No msg_id or recipient is set, and sid is assigned after the super call.
        super(null, aid, from, null, "m_heart_beat", null);
        this.sid = sid;
    }

    /**
     * This uses the two-argument base constructor and also stores from in this class's own field.
     */
    public TcpUpHeartbeat(String from) {
        super(from, "m_heart_beat");
        this.from = from;
    }

    @Override
    public String toString() {
        return "TcpUpHeartbeat";
    }

    @Override
    public JSONObjectProxy toJsonNew() {
        return super.toJsonNew();
    }
}
