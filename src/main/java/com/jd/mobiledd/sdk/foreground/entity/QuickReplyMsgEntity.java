/*
 * Holds one quick-reply text with a numeric _id; toString prints both.
 */
package com.jd.mobiledd.sdk.foreground.entity;

public class QuickReplyMsgEntity {

    public long _id;
    public String content;
    
	@Override
	public String toString() {
		return "QuickReplyMsgEntity [content=" + content + ", _id=" + _id + "]";
	}
    
}
