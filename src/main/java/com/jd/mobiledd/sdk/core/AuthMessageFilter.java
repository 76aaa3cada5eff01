/*
 * Lets a receiver created during login pass only messages whose type is "m_auth"; the login task
 * is kept in a field.
 */
package com.jd.mobiledd.sdk.core;

import com.jd.mobiledd.sdk.core.connection.MessageFilter;
import com.jd.mobiledd.sdk.message.BaseMessage;

final class AuthMessageFilter implements MessageFilter {
	final NetCoreManager.LoginTask loginTask;

	AuthMessageFilter(NetCoreManager.LoginTask task) {
		loginTask = task;
	}

	@Override
	public final boolean accept(BaseMessage packet) {
		return packet.type.equals("m_auth");
	}
}
