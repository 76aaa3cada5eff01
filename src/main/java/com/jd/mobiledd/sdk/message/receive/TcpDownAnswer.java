/*
 * Builds an incoming answer message whose body reuses the TcpUpAsk body type, either from
 * constructor arguments or by parsing a JSON string. parse lets BaseMessage.parse read the common
 * header and copies it onto a fresh instance. It then reads the "data" object into kind, duration,
 * groupId, channel, the msgtext "D" value, keyWordPrompt and urlPrompMap. An exception while
 * reading the body is logged, and the partly filled instance is still returned. copy and
 * copyTcpUpAsk move header fields across and share the source's body and verForDBorUi objects
 * rather than duplicating them.
 */
package com.jd.mobiledd.sdk.message.receive;

import android.text.TextUtils;
import android.util.Log;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.VerForDBorUi;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;

import java.util.Iterator;

public class TcpDownAnswer extends BaseMessage{

	private static final String TAG = TcpDownAnswer.class.getSimpleName();
	public IepOrderList.Body mIepOrderListBody;
	public IepGetProduct.Body mgProductBody;
	public VerForDBorUi verForDBorUi = new VerForDBorUi();
	private static final long serialVersionUID = 1L;

	public TcpUpAsk.Body body;

	public TcpDownAnswer() {
		super();
	}

	public TcpDownAnswer(String msg_id, String sid, String from,
                         String to, TcpUpAsk.Body body) {
		// The message type depends on the sender: "jdserver.com" gives "m_answer", and any other
		// value, including null, gives "m_answer_seller".
		super(msg_id, sid, from, to, "jdserver.com".equals(from) ? "m_answer" : "m_answer_seller", null);
		this.body = body;
	}

	public TcpDownAnswer(String msg_id, String sid, String from,
                         String to, String aid, TcpUpAsk.Body body) {
		// Unlike the other constructor, this one passes aid as the second super argument and
		// assigns sid separately afterwards.
		super(msg_id, aid, from, to, "jdserver.com".equals(from) ? "m_answer" : "m_answer_seller", null);
		this.sid = sid;
		this.body = body;
	}

	/**
	 * References are copied, so body and verForDBorUi end up shared with the source, and later
	 * edits show through both objects.
	 */
	public void copy(TcpDownAnswer ask){

		this.msg_id = ask.msg_id;
		this.type = ask.type;
		this.sid = ask.sid;
		this.aid = ask.aid;
		this.from = ask.from;
		this.to = ask.to;
		this.type = ask.type;
		this.version = ask.version;
		this.timestamp = ask.timestamp;
		this.body = ask.body;
		this.verForDBorUi = ask.verForDBorUi;
	}

	/**
	 * Takes the same field set from an outgoing TcpUpAsk, so an ask can be held in answer form.
	 */
	public void copyTcpUpAsk(TcpUpAsk ask) {

		this.msg_id = ask.msg_id;
		this.type = ask.type;
		this.sid = ask.sid;
		this.aid = ask.aid;
		this.from = ask.from;
		this.to = ask.to;
		this.type = ask.type;
		this.version = ask.version;
		this.timestamp = ask.timestamp;
		this.body = ask.body;
		this.verForDBorUi = ask.verForDBorUi;
	}

	@Override
	public BaseMessage parse(String o){

		TcpDownAnswer r = new TcpDownAnswer();
		// The header is parsed by the base class and copied onto r; r, not this, is the object
		// returned.
		BaseMessage base = super.parse(o);
		r.copyBaseField(r, base);

        JSONObjectProxy json = null;
        JSONObjectProxy request = null;
        try {
            json = new JSONObjectProxy(o);

			// "data" may arrive as a nested object or as a string holding JSON; the fallback
			// parses the string, and an empty string leaves request null.
			try{
                request = json.getJSONObject("data");
            } catch(Exception e){
				String req = json.getStringOrNull("data");
				if(!TextUtils.isEmpty(req)){
					request = new JSONObjectProxy(req);
				} else {
					request = null;

				}
			}

            if (null != request) {
				r.body = new TcpUpAsk.Body();
				r.body.kind = request.getIntOrNull("kind");
				r.body.duration = request.getIntOrNull("duration");
				r.body.groupId = request.getIntOrNull("groupId");
                r.body.channel = request.getIntOrNull("channel");
                // msgtext has the same two possible forms, and only its "D" value is kept.
                JSONObjectProxy msgtext = request.getJSONObjectOrNull("msgtext");
                if(null == msgtext){
                	String msg = request.getStringOrNull("msgtext");
                	if(msg != null){
                		JSONObjectProxy mt = new JSONObjectProxy(msg);
                		r.body.msgtext.D = mt.getStringOrNull("D");
                	}
                }else{
                	r.body.msgtext.D = msgtext.getStringOrNull("D");
                }
            }

			// This mirrors the constructors' mapping: an "m_answer" type always reports
			// "jdserver.com" as its sender.
			if (r.type.equals("m_answer")) {
				r.from = "jdserver.com";
			}
			r.body.keyWordPrompt=request.getStringOrNull("keyWordPrompt");
			JSONObjectProxy  jsonObjectOrNull=request.getJSONObjectOrNull("urlPrompMap");
			// urlPrompMap is left untouched when the key is absent.
			if(jsonObjectOrNull!=null){
				Iterator it = jsonObjectOrNull.keys();
				// only the value of the first key is used
				r.body.urlPrompMap = it.hasNext() ? jsonObjectOrNull.getString((String) it.next()) : null;
			}
        } catch (Exception e) {
            // Header fields and any body fields set before the failure remain on r.
            Log.e(TAG, e.getMessage());
        }


		return r;
	}
	@Override
	public String toString() {
		return "TcpDownAnswer [body=" + body + ", verForDBorUi=" + verForDBorUi
				+ ", version=" + version + ", msg_id=" + msg_id + ", type="
				+ type + ", from=" + from + ", to=" + to + ", sid=" + sid
				+ ", aid=" + aid + ", timestamp=" + timestamp + ", data="
				+ data + "]";
	}


}
