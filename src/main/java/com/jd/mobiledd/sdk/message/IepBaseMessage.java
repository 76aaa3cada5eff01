/*
 * Holds the code, msg and type of a response, each tagged with its JsonKey name, and parses them
 * from a JSON string into a new instance.
 */
package com.jd.mobiledd.sdk.message;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.json.lowjson.JsonKey;

import java.io.Serializable;

public class IepBaseMessage implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = IepBaseMessage.class.getSimpleName();
    public @JsonKey(key ="code") int code;
    public @JsonKey(key ="msg") String msg;
    public @JsonKey(key ="type") String type;

    /**
     * Callers compare code against this value.
     */
    public static final int CodeIsOk = 1;//表示正确的code的值

    public IepBaseMessage() {
        
    }

    /**
     * 解析
     */
    public IepBaseMessage parse(String str) {
    	JSONObjectProxy json = new JSONObjectProxy(str);
    	IepBaseMessage message = new IepBaseMessage();
    	Integer code = json.getIntOrNull("code");
    	// A missing code leaves the field at 0, which differs from CodeIsOk.
    	if (code != null) message.code = code;
    	message.msg = json.getStringOrNull("msg");
    	message.type = json.getStringOrNull("type");
    	return message;
    }

    /**
     * 把基础对象中的字段灌入到本对象中去
     */
    public void copyBaseField(IepBaseMessage msgTocopy, IepBaseMessage baseMsg){
		msgTocopy.code = baseMsg.code;
		msgTocopy.msg = baseMsg.msg;
		msgTocopy.type = baseMsg.type;
    }

}
