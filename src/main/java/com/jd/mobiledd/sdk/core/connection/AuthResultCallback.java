/*
 * Matcher that AuthTask registers. It accepts a downstream frame that parses to type auth_result,
 * or to a failure whose body type is auth, so a failed login also ends the wait. Any other type,
 * or an exception while parsing, returns false.
 */
package com.jd.mobiledd.sdk.core.connection;

import com.jd.mobiledd.sdk.core.net.ResponseMatcher;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.receive.TcpDownFailure;

final class AuthResultCallback implements ResponseMatcher {
	final AuthManager.AuthTask task;

	AuthResultCallback(AuthManager.AuthTask task) {
		this.task = task;
	}

	@Override
	public final boolean matches(String stream) {
		boolean matched = false;

		try {
			BaseMessage message = MessageFactory.parseDownMessage(stream);
			if (stream != null && message != null) {
				if ("auth_result".equals(message.type)) {
					matched = true;
				} else if ("failure".equals(message.type)) {
					TcpDownFailure failure = (TcpDownFailure) message;
					if ("auth".equals(failure.body.type)) {
						return true; // 登录失败返回也是这个东西,也是标记为true
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return matched;
	}
}
