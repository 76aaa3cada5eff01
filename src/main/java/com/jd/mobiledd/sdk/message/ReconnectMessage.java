/*
 * Adds a time string and a success flag to the base message fields. The flag is false until set.
 */
package com.jd.mobiledd.sdk.message;

/**
 *         消息
 */
public class ReconnectMessage extends BaseMessage {

	private static final long serialVersionUID = 1L;
	
	public String dateTime;
	public boolean isSuccess = false;
}
