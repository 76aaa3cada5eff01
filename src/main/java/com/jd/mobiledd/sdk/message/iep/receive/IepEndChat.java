/*
 * Builds an end-of-chat message from a received JSON string, keeping only the base fields and no
 * body.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.message.IepBaseMessage;

public class IepEndChat extends IepBaseMessage {

	private static final long serialVersionUID = 1L;

	private static final String TAG = IepEndChat.class.getSimpleName();

	@Override
	public IepBaseMessage parse(String json) {
		IepEndChat endChat = new IepEndChat();

		endChat.copyBaseField(endChat, super.parse(json));

		return endChat;
	}
}
