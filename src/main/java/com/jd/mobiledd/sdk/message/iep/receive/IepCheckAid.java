/*
 * Parses a reply into an IepCheckAid: the inherited parser reads the shared fields, and
 * copyBaseField is handed a new instance and that result, so the caller gets a fresh object of
 * this subtype rather than the receiver.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.message.IepBaseMessage;

public class IepCheckAid extends IepBaseMessage {
	private static final long serialVersionUID = 1L;

	private static final String TAG = IepCheckAid.class.getSimpleName();

	@Override
    public IepBaseMessage parse(String message) {
		IepCheckAid base = new IepCheckAid();
		IepBaseMessage baseMessage = super.parse(message);
		base.copyBaseField(base, baseMessage);
		return base;
	}
}
