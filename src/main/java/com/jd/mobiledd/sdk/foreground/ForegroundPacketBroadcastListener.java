package com.jd.mobiledd.sdk.foreground;

import com.jd.mobiledd.sdk.message.BaseMessage;

/**
 * 后台消息监听类
 *
 */
public abstract interface ForegroundPacketBroadcastListener {
	/**
	 * 处理后台消息
	 * @param message
	 */
	public abstract void onHandlePacketMsg(BaseMessage message);
}
