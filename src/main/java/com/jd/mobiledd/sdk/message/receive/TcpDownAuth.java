/*
 * Parses the server's reply to authentication. The header comes from BaseMessage.parse, and the
 * "data" object, or a string holding it, fills a Body. That Body holds a code and the settings for
 * a file storage service: host name, timeout, access and secret keys, and the file and image
 * bucket names. Parse errors are logged, and the instance is returned with whatever fields were
 * set.
 */
package com.jd.mobiledd.sdk.message.receive;

import android.text.TextUtils;
import android.util.Log;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.message.BaseMessage;

import java.io.Serializable;

public class TcpDownAuth extends BaseMessage {

	private static final String TAG = TcpDownAuth.class.getSimpleName();

	private static final long serialVersionUID = 1L;

	public Body body;

	/**
	 * Each field is read as a string from the JSON key of the same name, so callers must convert
	 * values such as jssTimeout themselves.
	 */
	public static class Body implements Serializable {


		private static final long serialVersionUID = 1L;

		public String code;

		public String jssHostName;

		public String jssTimeout;

		public String jssSercretkey;

		public String jssAccessKey;

		public String jssFileBucketName;

		public String jssImgBucketName;

		@Override
		public String toString() {
			return "Body [code=" + code + ", jssHostName=" + jssHostName
					+ ", jssTimeout=" + jssTimeout + ", jssSercretkey="
					+ jssSercretkey + ", jssAccessKey=" + jssAccessKey
					+ ", jssFileBucketName=" + jssFileBucketName
					+ ", jssImgBucketName=" + jssImgBucketName + "]";
		}

	}

	@Override
	public String toString() {
		return "TcpDownAuth [body=" + body + ", id=" + msg_id + ", aid=" + aid
				+ ", from=" + from + ", to=" + to + ", type=" + type
				+ ", version=" + version + "]";
	}
	
	
	
	
	@Override
	public BaseMessage parse(String o){
		TcpDownAuth r = new TcpDownAuth();
		BaseMessage base = super.parse(o);
		r.copyBaseField(r, base);
		// 先对data进行判断

		new JSONObjectProxy(o);
		JSONObjectProxy data = null;

		try {
			// A nested object is tried first; on failure "data" is treated as a JSON string, and
			// an empty string yields no data.
			JSONObjectProxy request = new JSONObjectProxy(o);
			try{
				data = request.getJSONObject("data");
			} catch(Exception e){
				String req = request.getStringOrNull("data");
				if(!TextUtils.isEmpty(req)){
					data = new JSONObjectProxy(req);
				} else {
					data = null;

				}
			}


			// body is created only when data was found, so callers must check body for null before
			// reading credentials.
			if (null != data) {
				r.body = new Body();				
				r.body.code = data.getStringOrNull("code");
				r.body.jssHostName =data.getStringOrNull("jssHostName");
				r.body.jssTimeout =data.getStringOrNull("jssTimeout");
				r.body.jssSercretkey =data.getStringOrNull("jssSercretkey");
				r.body.jssAccessKey =data.getStringOrNull("jssAccessKey");
				r.body.jssFileBucketName =data.getStringOrNull("jssFileBucketName");
				r.body.jssImgBucketName =data.getStringOrNull("jssImgBucketName");
			}			
		} catch (Exception e) {
			// Failures are logged, and the header parsed earlier is still returned.
			Log.e(TAG, e.getMessage());
		}		
		
		return r;
	
	}
	

}
