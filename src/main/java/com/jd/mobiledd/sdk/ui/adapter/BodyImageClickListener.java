/*
 * Opens the image preview for a message: on click it wraps the message body's url in an ImageInfo
 * and passes it, with the adapter's activity, to MessageAdapter.startImagePreview.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.ui.activity.ActivityImagePreview;

final class BodyImageClickListener implements View.OnClickListener {
    final MessageAdapter adapter;
    final ChatMessage message;

    BodyImageClickListener(MessageAdapter adapter, ChatMessage chatMessage) {
        this.adapter = adapter;
        this.message = chatMessage;
    }

    @Override
    public final void onClick(View view) {
        ActivityImagePreview.ImageInfo imageInfo = new ActivityImagePreview.ImageInfo(this.message.body.url);
        MessageAdapter.startImagePreview(this.adapter.activity, imageInfo);
    }
}
