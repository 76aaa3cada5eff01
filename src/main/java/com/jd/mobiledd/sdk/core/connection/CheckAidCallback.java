/*
 * Matcher that AuthCheckTask registers. It accepts only frames that parse to type check_aid; a
 * parse exception is printed and treated as no match.
 */
package com.jd.mobiledd.sdk.core.connection;

import com.jd.mobiledd.sdk.core.net.ResponseMatcher;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;

final class CheckAidCallback implements ResponseMatcher {
	final AuthManager.AuthCheckTask task;

	CheckAidCallback(AuthManager.AuthCheckTask task) {
		this.task = task;
	}

	@Override
	public final boolean matches(String stream) {
		boolean matched = false;

		try {
			BaseMessage message = MessageFactory.parseDownMessage(stream);
			if (message != null && message.type.equals("check_aid")) {
				matched = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return matched;
	}
}
