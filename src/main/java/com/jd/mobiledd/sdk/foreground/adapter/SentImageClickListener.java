/*
 * Opens the image preview for an image the user sent. The adapter builds entries from the session
 * pin and name (or "jdserver.com" when the name is null), the message, the three URLs and extra.
 * openImagePreview then gets the adapter's pendingCount and the tag "send".
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.foreground.activity.ActivityImagePreview;
import com.jd.mobiledd.sdk.message.BaseMessage;

import java.util.ArrayList;

final class SentImageClickListener implements View.OnClickListener {
	final BaseMessage message;
	final ChatMessageAdapter adapter;
	final String picUrl;
	final String thumbUrl;
	final String origUrl;
	final String extra;
	final boolean showOriginal;
	
	SentImageClickListener(
			ChatMessageAdapter adapter,
			BaseMessage message, 
			String picUrl, 
			String thumbUrl, 
			String origUrl, 
			String extra) {
		this.adapter = adapter;
        this.message = message;
        this.picUrl = picUrl;
        this.thumbUrl = thumbUrl;
        this.origUrl = origUrl;
        this.extra = extra;
        // Always false here, unlike ReceivedImageClickListener, which takes the value from its
        // caller.
        this.showOriginal = false;
	}
	
	@Override
	public final void onClick(View v) {
		ArrayList<ActivityImagePreview.ImageInfo> images = adapter.buildImageInfos(
				adapter.session.userPin, 
                adapter.session.name == null ? "jdserver.com" : adapter.session.name, 
				message, 
				picUrl, 
				thumbUrl, 
				origUrl, 
				extra);
        ChatMessageAdapter.openImagePreview(adapter.activity, images, adapter.pendingCount, showOriginal, "send");
	}
}
