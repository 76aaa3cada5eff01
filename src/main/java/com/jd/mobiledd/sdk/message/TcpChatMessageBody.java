/*
 * Carries the body of one chat message as a flat record, in which type decides which other fields
 * matter: text content, a media url with width, height and thumbnail, voice duration and format,
 * file name and size, or a product or order title, image and desc. A nested ChatInfo carries the
 * group, vender, product, order and entry that the message belongs to. All fields are public and
 * nothing is checked. Both classes are Serializable with a fixed serialVersionUID of 1L.
 */
package com.jd.mobiledd.sdk.message;

import java.io.Serializable;

/**
 * 对话消息体
 * message类中的 body 属性
 */
public class TcpChatMessageBody implements Serializable {/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**消息类型*/
	public String type;
	
	/**文本内容（type=text） */
	public String content;
	
	/**消息样式*/
	public String style;
	
	/**图片地址、视频地址、商品ID、语音地址、订单ID*/
	public String url;
	
	/**图片宽度*/
	public String width;
	
	/**图片高度*/
	public String height;
	
	/**视频，缩略图地址*/
	public String thumbnail;
	
	/**语音时长（单位：s）*/
	public int duration;
	
	/**语音格式*/
	public String format;
	
	/**文件名*/
	public String name;
	
	/**文件大小（以b为单位）*/
	public long size;

	/**商品标题（type=product）、订单标题（type=order）*/
	public String title;
	
	/**商品缩略图（type=product）*/
	public String image;
	
	/**商品属性（type=product，缺省时为空，通过，分隔）、订单状态（type=order）*/
	public String desc;
	
	/**关键词内容*/
	public String keyWordPrompt;
	
	/**关键词url内容*/
	public String urlPrompMap;
	
	/** 聊天相关信息 */
	public ChatInfo chatinfo;
	
	/**
	 * Leaves every reference field null, and leaves duration and size at 0.
	 */
	public TcpChatMessageBody() {
		super();
	}
	
	/**
	 * Sets only type, content, style, url, duration, chatinfo, title, image and desc. Width, height,
	 * thumbnail, format, name, keyWordPrompt and urlPrompMap stay null, and size stays 0.
	 */
	public TcpChatMessageBody(String type, String content, String url,
			String style, int duration, ChatInfo chatinfo, String title,
			String image, String desc) {
		super();
		this.type = type;
		this.content = content;
		this.style = style;
		this.url = url;
		this.duration = duration;
		this.chatinfo = chatinfo;
		this.title = title;
		this.image = image;
		this.desc = desc;
	}
	
	/**
	 * Sets the same fields as the nine-argument form, plus name and size for a file. Width,
	 * height, thumbnail, format, keyWordPrompt and urlPrompMap stay null.
	 */
	public TcpChatMessageBody(String type, String content, String url,
			String style, int duration, ChatInfo chatinfo, String title,
			String image, String desc, String name, long size) {
		super();
		this.type = type;
		this.content = content;
		this.style = style;
		this.url = url;
		this.duration = duration;
		this.chatinfo = chatinfo;
		this.title = title;
		this.image = image;
		this.desc = desc;
		this.name = name;
		this.size = size;
	}

	@Override
	public String toString() {
		// Null fields print as null, and chatinfo uses ChatInfo.toString. The format quotes size
		// but not name, so an empty body prints name=null and size='0'.
		return "TcpChatMessageBody{" +
				"type='" + type + '\'' +
				", content='" + content + '\'' +
				", style='" + style + '\'' +
				", url='" + url + '\'' +
				", width='" + width + '\'' +
				", height='" + height + '\'' +
				", thumbnail='" + thumbnail + '\'' +
				", duration=" + duration +
				", format='" + format + '\'' +
				", name=" + name +
				", size='" + size + '\'' +
				", title='" + title + '\'' +
				", image='" + image + '\'' +
				", desc='" + desc + '\'' +
				", keyWordPrompt='" + keyWordPrompt + '\'' +
				", urlPrompMap='" + urlPrompMap + '\'' +
				", chatinfo=" + chatinfo +
				'}';
	}

	/**
	 * 对话相关信息
	 */
	public static class ChatInfo implements Serializable {
		/**
		 * 序列化
		 */
		private static final long serialVersionUID = 1L;
		
		/**会话ID */
		public String groupId;
		
		/**商家id */
		public String venderId;
		
		/**商品ID */
		public String pid;
		
		/**订单ID */
		public String orderId;
		
		/**顾客所在页面入口 */
		public String entry;
		
		/**
		 * All five ids stay null until they are assigned.
		 */
		public ChatInfo() {
			super();
		}
		
		/**
		 * Arguments are taken in field order: groupId, venderId, pid, orderId, entry.
		 */
		public ChatInfo(String groupId, String venderId, String pid,
				String orderId, String entry) {
			super();
			this.groupId = groupId;
			this.venderId = venderId;
			this.pid = pid;
			this.orderId = orderId;
			this.entry = entry;
		}

		@Override
		public String toString() {
			// Every field is printed quoted, for example ChatInfo{groupId='g1', venderId='null',
			// ...} when only groupId is set.
			return "ChatInfo{" +
					"groupId='" + groupId + '\'' +
					", venderId='" + venderId + '\'' +
					", pid='" + pid + '\'' +
					", orderId='" + orderId + '\'' +
					", entry='" + entry + '\'' +
					'}';
		}
	}
}
