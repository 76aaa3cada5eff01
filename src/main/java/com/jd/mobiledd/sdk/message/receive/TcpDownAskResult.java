/*
 * Decodes a server reply to a chat request into a TcpDownAskResult whose data holds the chat state
 * fields, the assigned agent and the agent group. parse builds a fresh instance rather than
 * filling this one. It takes the common header fields from BaseMessage.parse, then reads the
 * "data" object and its nested "waiter" and "group" objects. Values are kept as the text or number
 * the server sent and nothing is interpreted here, so callers compare chatCode against the
 * ChatCode_ constants themselves.
 */
package com.jd.mobiledd.sdk.message.receive;

import android.text.TextUtils;
import android.util.Log;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.BaseMessage;

import java.io.Serializable;

/**
 * 得到结果
 */
public class TcpDownAskResult extends BaseMessage {
    /**
     * Values the server puts in chatCode; chatCode is stored as a string, so it must be converted
     * to int before it can match one of these.
     */
    public static final int ChatCode_Online = 1; //在线客服
    public static final int ChatCode_OfflineMsg = 2; //离线消息
    public static final int ChatCode_URL = 3;
    public static final int ChatCode_Lineup = 4; //排队中
    public static final int ChatCode_NoService = 5;// 无客服在线

    private static final long serialVersionUID = 1L;
    private static final String TAG = "TAG";
    public static class AskResultData implements Serializable {
        private static final long serialVersionUID = 1L;
        public String chatCode;
        public String canChat;
        public String leaveMsg;
        public String lineup;
        public String sid;
        public String lineupType;
        public String lineupNo;
        public String waitNo;
        public String muid;
        public String url;
        public Waiter waiter;
        public Group group;

        @Override
        public String toString() {
            // Lists the top-level fields and, when a waiter is present, its userName, id and
            // groupId; the group is not included.
            StringBuffer sb = new StringBuffer();
            sb.append("Body [chatCode = " + chatCode + ", canChat = " + canChat + ", leaveMsg = " + leaveMsg
                    + ", lineup = " + lineup + ", name = " + sid
                    + ", lineupType = " + lineupType + ", lineupNo = " + lineupNo + ", waitNo = " + waitNo + ", muid = " + muid
                    + ", url = " + url + "]");
            if (waiter != null) {
                sb.append(",waiter.userName" + waiter.userName + ",waiter.id" + waiter.id
                        + ",waiter.groupId" + waiter.groupId);
            }
            return sb.toString();
        }
    }

    public static class Group implements Serializable {
        private static final long serialVersionUID = 1L;

        public int allocateModel;

        public String serverTip;

        public String offlineTip;

        public String welcomes;

        public int id;

        public String name;

        public String leaveMsg;

        public int secondOp;

        public int seq;

        public boolean shunt;

        @Override
        public String toString() {
            return "Group [allocateModel = " + allocateModel + ", serverTip = " + serverTip
                    + ", offlineTip = " + offlineTip + ", id = " + id + ", name = " + name + ", leaveMsg = " + leaveMsg
                    + ", secondOp = " + secondOp + ", seq = " + seq + ", shunt = " + shunt + "]";
        }
    }

    public static class Waiter implements Serializable {

        private static final long serialVersionUID = -2361985104127154805L;

        public String userName;

        public String id;

        public int groupId;

    }

    public AskResultData data;

    /**
     * The receiver only selects the parser: the result is a new object, so fields of this instance
     * are not changed.
     */
    @Override
    public BaseMessage parse(String s) {
        Log.d(TAG,"parse() ------>,"+s);
        TcpDownAskResult baseMessage = new TcpDownAskResult();
        BaseMessage m = super.parse(s);
        // Copies the header fields from the generic parse so the typed result carries them too.
        baseMessage.copyBaseField(baseMessage,m);
        try {
            JSONObjectProxy proxy = new JSONObjectProxy(s);
            JSONObjectProxy jsonObj;
            // The object form is tried first; an empty or absent string in the fallback leaves
            // jsonObj null.
            try {
                jsonObj = proxy.getJSONObject("data");
            } catch( Exception e ) {
                // "data" may also arrive as a JSON string
                String jsonStr = proxy.getStringOrNull("data");
                if(!TextUtils.isEmpty(jsonStr))
                    jsonObj = new JSONObjectProxy(jsonStr);
                else
                    jsonObj = null;
            }
            // data is assigned before any field is read, so if jsonObj is null or a later read
            // throws, the outer catch still returns a message whose data exists, with the unread
            // fields left null or at their defaults.
            baseMessage.data = new AskResultData();
            baseMessage.data.chatCode = jsonObj.getStringOrNull("chatCode");
            baseMessage.data.canChat = jsonObj.getStringOrNull("canChat");
            baseMessage.data.leaveMsg = jsonObj.getStringOrNull("leaveMsg");
            baseMessage.data.lineup = jsonObj.getStringOrNull("lineup");
            baseMessage.data.sid = jsonObj.getStringOrNull("sid");
            baseMessage.data.lineupType =  jsonObj.getStringOrNull("lineupType");
            baseMessage.data.lineupNo = jsonObj.getStringOrNull("lineupNo");
            baseMessage.data.waitNo = jsonObj.getStringOrNull("waitNo");
            baseMessage.data.muid = jsonObj.getStringOrNull("muid");
            baseMessage.data.url = jsonObj.getStringOrNull("url");

            // waiter is optional: when it is missing, data.waiter stays null, which toString
            // checks for.
            JSONObjectProxy waiterObj = jsonObj.getJSONObjectOrNull("waiter");
            if( waiterObj != null ) {
                baseMessage.data.waiter = new Waiter();
                baseMessage.data.waiter.userName =  waiterObj.getStringOrNull("userName");
                baseMessage.data.waiter.id =  waiterObj.getStringOrNull("id");
                // Each numeric or boolean read has its own try, so one bad value leaves that field
                // at 0 or false and the fields after it are still read.
                try {
                    baseMessage.data.waiter.groupId =  waiterObj.getIntOrNull("groupId");
                }catch( Exception e) {
                    Log.e(TAG, "异常:", e);
                }
            }

            // Unlike waiter, group is always created and is read with getJSONObject; if that read
            // throws, control jumps to the outer catch and the Group keeps its default values.
            baseMessage.data.group = new Group();
            JSONObjectProxy groupObj = jsonObj.getJSONObject("group");
            try {
                baseMessage.data.group.allocateModel = groupObj.getIntOrNull("allocateModel");
            }catch( Exception e) {
                Log.e(TAG, "异常:", e);
            }
            baseMessage.data.group.serverTip = groupObj.getStringOrNull("serverTip");
            baseMessage.data.group.offlineTip = groupObj.getStringOrNull("offlineTip");
            baseMessage.data.group.welcomes = groupObj.getStringOrNull("welcomes");
            try {
                baseMessage.data.group.id = groupObj.getIntOrNull("id");
            }catch( Exception e) {
                Log.e(TAG, "异常:", e);
            }
            baseMessage.data.group.name = groupObj.getStringOrNull("name");
            baseMessage.data.group.leaveMsg = groupObj.getStringOrNull("leaveMsg");
            try {
                baseMessage.data.group.secondOp = groupObj.getIntOrNull("secondOp");
            }catch(Exception e) {
                Log.e(TAG,"异常:",e);
            }
            try {
                baseMessage.data.group.seq = groupObj.getIntOrNull("seq");
            }catch(Exception e) {
                Log.e(TAG,"异常:",e);
            }
            try {
                baseMessage.data.group.shunt = groupObj.getBooleanOrNull("shunt");
            } catch (Exception e ) {
                Log.e(TAG,"异常:",e);
            }
        } catch( Exception e ) {
            Log.e(TAG,e.getMessage());
        }
        return baseMessage;
    }
}
