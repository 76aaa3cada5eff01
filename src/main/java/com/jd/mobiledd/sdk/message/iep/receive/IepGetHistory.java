/*
 * Maps a chat-history reply: the shared base message fields plus a list of entries. Each entry
 * holds a sender, a servicesend flag, text content, a channel number, a creation time kept as a
 * string, and a duration.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.json.lowjson.JsonKey;
import com.jd.mobiledd.sdk.message.IepBaseMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class IepGetHistory extends IepBaseMessage {

	private static final String TAG = IepGetHistory.class.getSimpleName();
	private static final long serialVersionUID = 1L;

	@JsonKey(key = "body")
	public ArrayList<Body> body;

	public static class Body implements Serializable {
		private static final long serialVersionUID = 1L;

		@JsonKey(key = "sender")
		public String sender;

		@JsonKey(key = "servicesend")
		public boolean servicesend;

		@JsonKey(key = "content")
		public String content;

		@JsonKey(key = "channel")
		public int channel;

		@JsonKey(key = "created")
		public String created;

		@JsonKey(key = "duration")
		public int duration;

		@Override
		public String toString() {
			return "Body [sender=" + sender + ", servicesend=" + servicesend
					+ ", content=" + content + " channel=" + channel
					+ ", created=" + created + ", duration=" + duration + "]";
		}
	}

	@Override
	public String toString() {
		// ArrayList.toString calls each entry's Body.toString, so every history line is printed; a
		// null list prints as null.
		return "IepGetHistory [body=" + body + ", code=" + code + ", msg=" + msg + "]";
	}
}
