/*
 * Holds a message's common header fields and converts them to and from JSON through
 * JSONObjectProxy. parse returns a new object rather than filling this one, and copyBaseField
 * moves those header values into another instance. sid, gid, mid, ver and data are not read or
 * written by any method here.
 */
package com.jd.mobiledd.sdk.message;

import android.text.TextUtils;
import android.util.Log;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.utils.DateUtils;

import java.io.Serializable;

import org.json.JSONException;

public class BaseMessage implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private static final String TAG = BaseMessage.class.getSimpleName();
    
    /**
     * 存放文本消息的字段
     */
    public static final String JSON_DATA_BODY_FIELD_TEXT = "data";
    public static final String JSON_DATA_BODY_FIELD_TEXT_CUSTOMER = "body";
    
    public String msg_id;
    
    public String aid;
    
    public String from;
    
    public String to;
    
    public String type;
    
    public String version;
    
    public String timestamp;

    public String sid;
    public String gid;
    public String mid;
    public String ver;
    public String data;
    
    public BaseMessage() {
        
    }
    
    public BaseMessage(String msg_id, String aid, String from, String to, String type, String version) {
        super();
        this.msg_id = msg_id;
        this.aid = aid;
        this.from = from;
        this.to = to;
        this.type = type;
        this.version = version;
        // Only this constructor stamps the time; the two-argument one leaves timestamp null and
        // the seven-argument one takes the caller's value.
        this.timestamp = DateUtils.currentServerTime();
    }
    
    public BaseMessage(String from, String type) {
        super();
        this.from = from;
        // Sets just the two fields that toJsonNew writes.
        this.type = type;
    }
    
    public BaseMessage(String msg_id, String aid, String from, String to, String type, String version,
        String timestamp) {
        super();
        this.msg_id = msg_id;
        this.aid = aid;
        this.from = from;
        this.to = to;
        this.type = type;
        this.version = version;
        this.timestamp = timestamp;
    }
    
    @Override
    public String toString() {
        // Omits timestamp and the sid to data fields.
        return "BaseMessage [msg_id=" + msg_id + ", aid=" + aid + ", from=" + from + ", to=" + to
            + ", type=" + type + ", version=" + version + "]";
    }

    /**
     * 解析
     */
    public BaseMessage parse(String str) {
    	// Leaves this instance untouched; the caller gets a fresh BaseMessage.
    	JSONObjectProxy json = new JSONObjectProxy(str);
    	BaseMessage baseMessage = new BaseMessage();
    	
    	baseMessage.msg_id = json.getStringOrNull("msg_id");
    	baseMessage.aid  = json.getStringOrNull("aid");
    	baseMessage.from  = json.getStringOrNull("from");
    	baseMessage.to  = json.getStringOrNull("to");
    	baseMessage.type  = json.getStringOrNull("type");
    	baseMessage.timestamp  = json.getStringOrNull("timestamp");
    	// 没有 timestamp 时取 datetime
    	if(TextUtils.isEmpty(baseMessage.timestamp)){
    		baseMessage.timestamp =json.getStringOrNull("datetime");
    	}
    	baseMessage.version  = json.getStringOrNull("version");
    	return baseMessage;
    }
    
    /**
     * 把基础对象中的字段灌入到本对象中去
     */
    public void copyBaseField(BaseMessage msgTocopy, BaseMessage baseMsg){
		msgTocopy.msg_id = baseMsg.msg_id;
	    msgTocopy.aid = baseMsg.aid;
	    msgTocopy.from = baseMsg.from;
	    msgTocopy.to = baseMsg.to;
	    msgTocopy.type = baseMsg.type;
	    msgTocopy.timestamp = baseMsg.timestamp;
	    msgTocopy.version = baseMsg.version;
    }
    
    /**
     * Writes under the keys parse reads, except that a value parsed from datetime goes back out as
     * timestamp.
     */
    public JSONObjectProxy toJson() {
      
    	JSONObjectProxy jo = new JSONObjectProxy();
    	try {
    		jo.put("msg_id", msg_id);
    		jo.put("aid", aid);
    		jo.put("from", from);
    		jo.put("to", to);
    		jo.put("type", type);
    		jo.put("timestamp", timestamp);
    		jo.put("version", version);
    	}catch (JSONException ex){
    		Log.e(TAG, ex.getMessage());
    	}
    	return jo;
    }
    
    public JSONObjectProxy toJsonNew(){
    	// Only from and type are written, matching the two-argument constructor.
    	JSONObjectProxy jo = new JSONObjectProxy();
    	try {
    		jo.put("from", from);
    		jo.put("type", type);
    	}catch (JSONException ex){
    		Log.e(TAG, ex.getMessage());
    	}
    	return jo;
    	
    }
}
