/*
 * Represents leaving a queue. parse keeps only the base fields from the JSON and never fills body,
 * so toString prints body as null.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.message.IepBaseMessage;

import java.io.Serializable;

public class IepLeaveLineUp  extends  IepBaseMessage {

	private static final long serialVersionUID = 1L;

	private static final String TAG = IepLeaveLineUp.class.getSimpleName();

	public Body body;
	
	/**
	 * Declares no fields, and its toString returns an empty string.
	 */
	public static class Body implements Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public String toString() {
			return "";
		}
	}
	
	@Override
	public String toString() {
		return "IepLeaveLineUp [body=" + body + ", code=" + code + ", msg=" + msg + ", type=" + type + "]";
	}

	@Override
	public IepBaseMessage parse(String json) {
		IepLeaveLineUp receiveMsg = new IepLeaveLineUp();

		// parse builds a new object rather than filling this one, and copyBaseField is given that
		// new object and the result of the inherited parse.
		receiveMsg.copyBaseField(receiveMsg, super.parse(json));
		
		return receiveMsg;
	}
		
}
