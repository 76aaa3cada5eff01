/*
 * Holds the display and storage state of one chat row: the kind of message, download progress of
 * an attached file, local paths, and read, send and audio playback status. It also carries a
 * product card that is created with the object. Each int field takes its values from the static
 * constants declared beside it.
 */
package com.jd.mobiledd.sdk.message;

import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;

import java.io.Serializable;

/**
 * 在聊天消息的基础上追加了UI中显示的基本数据
 */
public class VerForDBorUi implements Serializable {

	private static final long serialVersionUID = 1L;

	/*
	 * 消息类型: 文本消息 图片消息 文件消息
	 */
	public int chatMsgType;
	/*
	 * 文本消息
	 */
	public static final int TEXT_MESSAGE_TYPE = 0;
	/*
	 * 图片消息
	 */
	public static final int IMAGE_MESSAGE_TYPE = 1;
	/*
	 * 文件消息
	 */
	public static final int FILE_MESSAGE_TYPE = 2;
	/*
	 * 语音消息
	 */
	public static final int AUDIO_MESSAGE_TYPE = 3;
	/*
	 * 系统消息
	 */
	public static final int SYSTEM_MESSAGE_TYPE = 4;
	/*
	 * 评价消息
	 */
	public static final int EVA_MESSAGE_TYPE = 5;
	/*
	 * 已评价消息
	 */
	public static final int EVAED_MESSAGE_TYPE = 6;

	/**
	 * The chatMsgType values run from 0 to 7 with no gaps.
	 */
	public static final int GOTO_JIMI_MESSAGE_TYPE = 7;

	/*
	 * 加载状态: 0 初始状态 未加载 1 正在加载 2 加载成功 3 加载失败
	 */
	public int downloadState;

	public final static int UNDOWNLOAD_STATE = 0;
	public final static int DOWNLOADING_STATE = 1;
	public final static int DOWNLOAD_COMPLETE_STATE = 2;
	public final static int DOWNLOAD_ERROR_STATE = 3;

	/*
	 * 文件存放的本地地址
	 */
	public String localFilePath;

	/*
	 * 缩略图存放的本地地址
	 */
	public String thumbnailPath;

	/* 未读状态 */
	public int msg_state;
	public final static int UNREAD_STATE = 0;
	public final static int READED_STATE = 1;

	/* 点击图片次数1次变成原图 */
	public String isCliclOriginal;

	public static final String CLICK_ORIGINAL = "1";
	public static final String UNCLICK_ORIGINAL = "0";

	/*
	 * 语音播放状态
	 */
	public boolean isAudioPlaying;

	/**
	 * Takes the send-state constants below, and is 0 until something sets it.
	 */
	public int msg_send_state;
	public static final int DEFUALT_SEND_STATE = 0;

	/* 发送状态 */
	public final static int SEND_SUCCESS = 1;
	public final static int SEND_FAILED = 2;
	public final static int IS_DRAFT = 3;
	public final static int IS_SENDING = 4;
	public final static int IS_SENDED = 5;

	// 评价消息
	public static final int EVA_MSG = 6;
	// 已评价消息
	public static final int EVAED_MSG = 7;
	/**
	 * EVA_MSG, EVAED_MSG, GOTO_JIMI_MSG and the COMMON, AUDIO and SYSTEM codes are a separate
	 * numbering from chatMsgType. For example, evaluation is 6 here but EVA_MESSAGE_TYPE is 5, so
	 * values from the two sets must not be compared.
	 */
	public static final int GOTO_JIMI_MSG = 8;
	/*
	 * 文本消息
	 */
	public static final int COMMON_MSG = 1;
	// 语音消息
	public static final int AUDIO_MSG = 2;
	// 系统消息
	public static final int SYSTEM_MSG = 3;

	/**
	 * Built eagerly, so every row has a card whose body and comment already exist (see the
	 * IepGetProduct constructor) and can be read without null checks.
	 */
	public IepGetProduct iepGetProduct = new IepGetProduct();

	@Override
	public String toString() {
		// Leaves thumbnailPath and isCliclOriginal out of the text.
		return "VerForDBorUi [chatMsgType=" + chatMsgType + ", downloadState="
				+ downloadState + ", localFilePath=" + localFilePath
				+ ", msg_state=" + msg_state + ", msg_send_state="
				+ msg_send_state + ", isAudioPlaying=" + isAudioPlaying
				+ ", iepGetProduct=" + iepGetProduct + "]";
	}

}
