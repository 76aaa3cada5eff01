/*
 * Holds a message whose "body" JSON array is read into a list of chat entries, each with counts, a
 * timestamp, text, nickname, vendor and brand data and a nested list of brand names. Entries
 * compare and hash by id alone, so list or set operations such as contains, remove or HashSet
 * membership treat two entries with the same id as one entry even when their other fields differ.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.json.lowjson.JsonName;
import com.jd.mobiledd.sdk.message.IepBaseMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class IepChatList extends IepBaseMessage {
	
	@JsonName("body")
	public ArrayList<Body> body;
	
	/**
     * 消息实体
     */
    public static class Body implements Serializable {
		@JsonName("id")
        public String id;//小记ID
		@JsonName("msgStaus")
        public int msgStaus;
		@JsonName("status")
        public int status;
		@JsonName("type")
        public int type;
		@JsonName("ts")
        public long ts;
		@JsonName("unReadMsgNum")
        public int unReadMsgNum;
		@JsonName("text")
        public String text;
		@JsonName("nickname")
        public String nickname;
		@JsonName("datetime")
        public String datetime;
		@JsonName("brandName")
        public String brandName;
		@JsonName("avatar")
        public String avatar;
		@JsonName("venderName")
		public String venderName;
		@JsonName("brands")
		public ArrayList<Brands>  brands;
        @JsonName("avatarLocal")
        public String avatarLocal;

        /** 两个消息体的id相同即视为相等 */
        @Override
        public boolean equals(Object o) {
            // Entries with the same id are equal whatever their other fields. Non-Body arguments
            // fall back to Object.equals.
            if (o instanceof Body) {
                // A null id equals only another null id; otherwise String.equals compares the two
                // ids.
                return id == null ? ((Body) o).id == null : id.equals(((Body) o).id);
            }
            return super.equals(o);
        }

        @Override
        public int hashCode() {
            // Hashes from id alone to stay consistent with equals: every entry without an id
            // hashes to 0 and so lands in one bucket.
            return id == null ? 0 : id.hashCode();
        }

		/** 消息渲染的时候如同SpannedString、SpannableString类型 */
		@JsonName("cs")
		public CharSequence cs = null;
    }
    public static class Brands implements Serializable {
    	@JsonName("brandName")
        public String brandName;
    }
}
