/*
 * Callback that receives each incoming chat packet as a BaseMessage.
 */
package com.jd.mobiledd.sdk.foreground;

import com.jd.mobiledd.sdk.message.BaseMessage;

public interface PacketListener {
    void onHandlePacketMsg(BaseMessage message);
}
