package com.jd.mobiledd.sdk.foreground;

/**
 * 后台消息监听类: the chat screen's name for PacketListener.
 *
 */
public abstract interface ForegroundPacketBroadcastListener extends PacketListener {
}
