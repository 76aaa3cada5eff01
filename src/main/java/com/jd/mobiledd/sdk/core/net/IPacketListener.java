package com.jd.mobiledd.sdk.core.net;

import com.jd.mobiledd.sdk.message.BaseMessage;

/**
 * A listener for notification of processed packets.
 * 
 */
public interface IPacketListener {

    
	/**
     * Processes a packet that passed the listener's packet filter.
     * 
     * @param packet the packet to process.
     */
	public void processPacket(BaseMessage packet);

}
