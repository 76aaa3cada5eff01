/*
 * Maps a user-info reply into one body holding a pin, a uclass code, a nickname, an avatar link
 * and a sex code. No initializer creates body, so it stays null until assigned.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.json.lowjson.JsonKey;
import com.jd.mobiledd.sdk.message.IepBaseMessage;

import java.io.Serializable;

public class IepUserInfo extends IepBaseMessage {

	private static final long serialVersionUID = 1L;
	private static final String TAG = IepUserInfo.class.getSimpleName();

	@JsonKey(key = "body")
	public Body body;

	public static class Body implements Serializable {

		private static final long serialVersionUID = 1L;

		@JsonKey(key = "pin")
		public String pin;

		@JsonKey(key = "uclass")
		public int uclass;

		@JsonKey(key = "nickname")
		public String nickname;

		@JsonKey(key = "avatar")
		public String avatar;

		@JsonKey(key = "sex")
		public int sex;

		/**
		 * Not tagged with JsonKey and left out of toString, so it is tied to no reply key.
		 */
		public String avatarLocal;

		@Override
		public String toString() {
			return "Body [pin=" + pin + ", uclass=" + uclass + ", nickname="
					+ nickname + ", avatar=" + avatar + ", sex=" + sex + "]";
		}

	}

	@Override
	public String toString() {
		return "IepUserInfo [body=" + body + ", code=" + code + ", msg=" + msg + ", type=" +  type + "]";
	}

}
