/*
 * Opens the image preview for a message: on click it wraps the message body's url in an ImageInfo
 * and starts MessageAdapter.startImagePreview from the adapter's activity.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.ui.activity.ActivityImagePreview;

final class ImagePreviewClickListener2 implements View.OnClickListener {
    final MessageAdapter adapter;
    final ChatMessage message;

    ImagePreviewClickListener2(MessageAdapter adapter, ChatMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public final void onClick(View view) {
        ActivityImagePreview.ImageInfo imageInfo = new ActivityImagePreview.ImageInfo(this.message.body.url);
        MessageAdapter.startImagePreview(this.adapter.activity, imageInfo);
    }
}
