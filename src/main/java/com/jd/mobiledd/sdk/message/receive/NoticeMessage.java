/*
 * Holds a list of notices together with a read status and a flag for whether this is a single
 * notice or an offline-notice batch. Notice is a plain serializable record of one notice's ids,
 * title, summary, creation time, receiver and link.
 */
package com.jd.mobiledd.sdk.message.receive;

import com.jd.mobiledd.sdk.message.BaseMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeMessage extends BaseMessage {
	public static class Notice implements Serializable {

		private static final long serialVersionUID = 1L;
		/**
		 * 消息分类Id
		 */
		public Integer notice_type;

		/**
		 * 消息标题
		 */
		public String title;

		/**
		 * 消息摘要
		 */
		public String summary;

		/**
		 * 消息日志号
		 */
		public Long noticeLogId;

		/**
		 * 消息创建时间 格式为 yyyyMMddHHmmss
		 */
		public String createdTime;

		/**
		 * 消息ID
		 */
		public Long noticeId;

		/**
		 * 外部消息ID
		 */
		public Long outNoticeId;

		/**
		 * 消息接收人
		 */
		public String receiver;

		/**
		 * 消息跳转地址
		 */
		public String url;
	}

	private static final long serialVersionUID = 1L;

	/**
	 * 未读
	 */
	public static final int UNREAD_STATE = 0;
	/**
	 * 已读
	 */
	public static final int READED_STATE = 1;
	/**
	 * true说明这个消息是一次消息通知 false 这个消息是离线消息通知
	 */
	public boolean isSingleNotice = true;

	/**
	 * Defaults to 0, which equals UNREAD_STATE, until it is set.
	 */
	public int readStatus;

	/**
	 * Starts null; nothing in this class creates the list.
	 */
	public ArrayList<Notice> noticeList;

}
