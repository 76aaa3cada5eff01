/*
 * Retries a failed image download when the download prompt is tapped, passing the callback's
 * stored values back into downloadImage.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

final class RetryDownloadClickListener implements View.OnClickListener {
	final ShowDownloadPromptRunnable parent;
	
	RetryDownloadClickListener(ShowDownloadPromptRunnable parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onClick(View v) {
		// The state is reset to 0 before downloadImage runs. otherHolder fills both holder slots,
		// and false is passed as the last argument.
		parent.callback.otherVer.downloadState = 0;
		parent.callback.adapter.downloadImage(
				parent.callback.otherVer, 
				parent.callback.otherHolder, 
				parent.callback.message, 
				parent.callback.file, 
				parent.callback.otherHolder, 
				parent.callback.url, 
				parent.callback.filePath, 
				false);
	}
}
