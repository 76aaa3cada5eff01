/*
 * Overrides parse so the result is an instance of this class, which declares no fields of its own
 * beyond the base ones.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.message.IepBaseMessage;

public class IepUploadExce extends IepBaseMessage {

	private static final long serialVersionUID = 1L;
	private static final String TAG = IepUploadExce.class.getSimpleName();
	
	@Override
	public IepBaseMessage parse(String msgStr) {
		IepUploadExce uploadExce = new IepUploadExce();
		IepBaseMessage orign = super.parse(msgStr);
		// Passes both the fresh object and the parsed one to copyBaseField, then returns the fresh
		// object.
		uploadExce.copyBaseField(uploadExce, orign);
		return uploadExce;
	}
	
}
