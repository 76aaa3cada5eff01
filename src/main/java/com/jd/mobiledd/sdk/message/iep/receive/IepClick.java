/*
 * Turns a raw message into a new IepClick: the inherited parser reads the common fields, and
 * copyBaseField gets the new object and that parse result before it is returned.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.message.IepBaseMessage;

public class IepClick extends IepBaseMessage{
	private static final long serialVersionUID = 1L;

	private static final String TAG = IepClick.class.getSimpleName();

	@Override
    public IepBaseMessage parse(String message) {
		IepClick base = new IepClick();
		IepBaseMessage baseMessage = super.parse(message);
		base.copyBaseField(base, baseMessage);
		return base;
	}
}
