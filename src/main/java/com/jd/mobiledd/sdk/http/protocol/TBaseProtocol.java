/*
 * Base for GET requests whose reply is JSON with a top-level code and msg. putUrlSubjoins adds the
 * shared query parameters. parse normalizes the raw text, reads code and msg, then passes the tree
 * to the parseData hook that subclasses override. computerFlow records traffic sizes to a daily
 * file. Success means a zero op code and code 1, and a successful reply is cached under the
 * request URL when caching is on.
 */
package com.jd.mobiledd.sdk.http.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.bitmap.StringCache;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.json.JSONArrayPoxy;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.monitor.ProtocolFiles;
import com.jd.mobiledd.sdk.utils.AesCrypto;
import com.jd.mobiledd.sdk.utils.JDToolkit;

import org.json.JSONException;

public class TBaseProtocol extends HttpTaskRunner {

	public static final int ERROR_INTERNAL_NET_WORK = 112;

	public int code;
	public String msg;

	public String ptype;
	public String aid;
	public String ctype;
	public String uid;

	public TBaseProtocol() {
		mMethod = "GET";
	}

	/**
	 * code == 1 时为成功
	 */
	public boolean responseSuccess() {
		// mOpCode is checked first, so a transport failure counts as failure even when a code was
		// parsed.
		return mOpCode == 0 && 1 == code;
	}

	@Override
	public void reset() {
		super.reset();
		// -1 is the same value parse assigns when code is missing, so a reset object never reads
		// as successful.
		code = -1;
		msg = null;
	}

	@Override
	public void putUrlSubjoins() {
		if (!TextUtils.isEmpty(ptype)) {
			putUrlSubjoin("ptype", ptype);
		}
		if (!TextUtils.isEmpty(aid)) {
			putUrlSubjoin("aid", aid);
		}
		try {
			// The uid is only ever sent encrypted. If encryption throws, this parameter is left
			// out and the request still goes ahead.
			putUrlSubjoin("aesEncryptUid",
					AesCrypto.encrypt(uid, JDToolkit.getSecurityKey()));
		} catch (Exception e) {
			Log.e(TAG, "TBaseProtocol.putUrlSubjoins: ", e);
		}
	}

	/**
	 * 解析基本的数据（资源状态，错误信息）
	 */
	@Override
	public void parse(String msgRes) throws JSONException {
		if (!TextUtils.isEmpty(msgRes)) {
			// Unescaping turns string-wrapped JSON into real nesting. For example,
			// {"d":"{\"a\":1}"} becomes {"d":"{"a":1}"} here and {"d":{"a":1}} after the brace
			// step below.
			msgRes = msgRes.replace("\\\"", "\"");
			final String MPI_PRODUCT_INFO = "m_product_info";
			if (msgRes.contains(MPI_PRODUCT_INFO)) {
				// quoted arrays are kept as they are for m_product_info
			} else {
				msgRes = msgRes.replace("\"[", "[").replace("]\"", "]");
			}
			msgRes = msgRes.replace("\"{", "{").replace("}\"", "}");

			// catch \\\" the escape
			msgRes = msgRes.replace("\\\\", "\\");

			JSONObjectProxy tree = new JSONObjectProxy(msgRes);

			try {
				code = tree.getInt("code");
			} catch (Exception e) {
				code = -1;
			}

			try {
				msg = tree.getString("msg");
			} catch (Exception e) {
				msg = null;
			}

			// A parseData failure does not fail parse. code and msg stay set, and
			// parseExceptVariablesData gives subclasses a chance to recover.
			try {
				parseData(tree);
			} catch (Exception e) {
				Log.d(TAG, "TBaseProtocol.parse: ", e);
				parseExceptVariablesData();
			}

			// responseSuccess is virtual, so a subclass's own rule decides caching. The normalized
			// text is stored, not the raw reply.
			if (mWhetherCache && responseSuccess()) {
				StringCache.saveString(JdImSdkWrapper.appContext(), mFactRequestUrl,
						msgRes);
			}
		}
	}

	public void parseData(JSONObjectProxy json) throws JSONException {
	}

	public void parseData(JSONArrayPoxy jsonArray) throws JSONException {
	}

	public void parseExceptVariablesData() {
	}

	@Override
	public void computerFlow() {
		if (null != httpProtocolBuffer) {
			JSONObjectProxy flow = null;
			String type = ptype;
			// ctype, when set, overrides ptype as the recorded type.
			if (null != ctype) {
				type = ctype;
			}
			try {
				flow = new JSONObjectProxy();
				flow.put("type", type);
				flow.put("method", mMethod);
				flow.put("requestHeaderSize", requestHeaderSize);
				flow.put("postDateSize", postDateSize);
				flow.put("responseHeaderSize", responseHeaderSize);
				flow.put("responseContentSize", responseContentSize);
				flow.put("http", httpProtocolBuffer.toString());

				ProtocolFiles.appendToFile(JdImSdkWrapper.appContext(),
						ProtocolFiles.httpProtocolFileForToday(), flow.toString());

				Log.d(TAG, "---------------------------------->\n"
						+ flow.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Cleared even after a JSON error, so each buffered exchange is written at most once.
			httpProtocolBuffer = null;
		}
	}

}
