/*
 * Maps a reply carrying a list of items, each with a name, id, price text, page link and image
 * link. Each item also has an untagged imgLocalPath slot that no reply key fills.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.json.lowjson.JsonKey;
import com.jd.mobiledd.sdk.message.IepBaseMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class IepRecent extends IepBaseMessage {

	private static final long serialVersionUID = 1L;
	private static final String TAG = IepRecent.class.getSimpleName();

	@JsonKey(key = "body")
	public ArrayList<Body> body;

	public static class Body implements Serializable {

		private static final long serialVersionUID = 1L;

		@JsonKey(key = "name")
		public String name;

		@JsonKey(key = "id")
		public long id;

		@JsonKey(key = "price")
		public String price;

		@JsonKey(key = "url")
		public String url;

		@JsonKey(key = "imgurl")
		public String imgurl;

		public String imgLocalPath;

		@Override
		public String toString() {
			// Leaves imgLocalPath out of the text.
			return new StringBuffer()
					.append("Body [name=" + name + ", id=" + id
							+ ", price=" + price + ", url=" + url
							+ ", imgurl=" + imgurl + "]").toString();
		}
	}

	@Override
	public String toString() {
		// Prints the literal text body=body rather than the entries, then the base code, msg and
		// type.
		return "IepRecent [body=body, code=" + code + ", msg=" + msg
				+ ", type=" + type + "]";
	}

}
