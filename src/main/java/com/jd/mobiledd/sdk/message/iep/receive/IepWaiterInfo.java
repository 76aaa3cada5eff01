/*
 * Maps a reply whose single body holds an id, a type code, a nickname, an avatar, vendor and brand
 * names, and a list of Brand entries. The body also has a shop id, an mshop flag and p400. As with
 * the other reply classes, body is null until assigned.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.json.lowjson.JsonKey;
import com.jd.mobiledd.sdk.message.IepBaseMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class IepWaiterInfo extends IepBaseMessage {

	private static final long serialVersionUID = 1L;
	private static final String TAG = IepWaiterInfo.class.getSimpleName();

	@JsonKey(key = "body")
	public Body body;

	public static class Body implements Serializable {

		private static final long serialVersionUID = 1L;

		@JsonKey(key = "id")
		public String id;

		/**
		 * Read from the body's own type key. It is separate from the base message type that the
		 * outer toString prints.
		 */
		@JsonKey(key = "type")
		public int type;

		@JsonKey(key = "nickname")
		public String nickname;

		@JsonKey(key = "avatar")
		public String avatar;

		@JsonKey(key = "venderName")
		public String venderName;

		@JsonKey(key = "brandName")
		public String brandName;

		@JsonKey(key = "brands")
		public ArrayList<Brand> brands;

		public String avatarLocal;

		@JsonKey(key = "shopId")
		public int shopId;

		@JsonKey(key = "mshop")
		public boolean mshop;
		
		@JsonKey(key = "p400")
		public String p400;

		@Override
		public String toString() {
			return "Body [id=" + id + ", type=" + type + ", nickname="
					+ nickname + ", avatar=" + avatar + ", venderName="
					+ venderName + ", brandName=" + brandName
					+ ", avatarLocal=" + avatarLocal + ", shopId=" + shopId
					+ ", mshop=" + mshop + ", brands=" + brands + ", tel=" + p400 + "]";
		}
	}
	/**
	 * Declares no serialVersionUID, so Java serialization derives one from the class shape, and
	 * any field change alters it. Its toString labels the entry Body.
	 */
	public static class Brand implements Serializable {
		@JsonKey(key = "brandName")
		public String brandName;
		@Override
		public String toString() {
			return "Body [ brandName=" + brandName + "]";
		}

	}

	@Override
	public String toString() {
		// Labels itself IepUserInfo, and through Body.toString prints p400 under the name tel,
		// which is worth knowing when reading logs.
		return "IepUserInfo [body=" + body + ", code=" + code + ", msg=" + msg + ", type=" +  type + "]";
	}

}
