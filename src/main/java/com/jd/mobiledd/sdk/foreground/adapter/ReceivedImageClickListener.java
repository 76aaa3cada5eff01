/*
 * Opens the image preview for a received image. The adapter builds the preview entries from the
 * session's pin and name, the message, and its picture, thumbnail and original URLs. The preview
 * then opens with the adapter's pendingCount, the caller's showOriginal choice and the tag "rec".
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.foreground.activity.ActivityImagePreview;
import com.jd.mobiledd.sdk.message.BaseMessage;

import java.util.ArrayList;

final class ReceivedImageClickListener implements View.OnClickListener {
	final BaseMessage message;
	final ChatMessageAdapter adapter;
	final String picUrl;
	final String thumbUrl;
	final String origUrl;
	final boolean showOriginal;
	
	ReceivedImageClickListener(
			ChatMessageAdapter adapter,
			BaseMessage message, 
			String picUrl, 
			String thumbUrl, 
			String origUrl, 
			boolean showOriginal) {
		this.adapter = adapter;
        this.message = message;
        this.picUrl = picUrl;
        this.thumbUrl = thumbUrl;
        this.origUrl = origUrl;
        this.showOriginal = showOriginal;
	}
	
	@Override
	public final void onClick(View v) {
		// A null session name is replaced by "jdserver.com", and extra is passed as null.
		ArrayList<ActivityImagePreview.ImageInfo> images = adapter.buildImageInfos(
				adapter.session.userPin, 
                adapter.session.name == null ? "jdserver.com" : adapter.session.name, 
				message, 
				picUrl, 
				thumbUrl, 
				origUrl, 
				null);
        ChatMessageAdapter.openImagePreview(adapter.activity, images, adapter.pendingCount, showOriginal, "rec");
	}
}
