package com.jd.mobiledd.sdk.core.net;

import com.jd.mobiledd.sdk.message.BaseMessage;

/**
 * accept runs on the notifying thread for every packet; a null filter passes everything instead.
 */
public interface IPacketFilter {

	/**
	 * Tests whether or not the specified packet should pass the filter.
	 * @param packet
	 *            the packet to test.
	 * @return true if and only if packet passes the filter.
	 */
	public boolean accept(BaseMessage packet);
}
