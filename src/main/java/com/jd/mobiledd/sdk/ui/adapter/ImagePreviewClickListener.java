/*
 * On tap, wraps the stored image URL in an ActivityImagePreview.ImageInfo and calls the adapter's
 * static startImagePreview to open it from the chat activity.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.ui.activity.ActivityImagePreview;

final class ImagePreviewClickListener implements View.OnClickListener {

    ImagePreviewClickListener(ChatMessageAdapter chatMessageAdapter, String str) {
        this.adapter = chatMessageAdapter;
        this.url = str;
    }

    @Override
    public final void onClick(View view) {
        ActivityImagePreview.ImageInfo imageInfo = new ActivityImagePreview.ImageInfo(this.url);
        ChatMessageAdapter.startImagePreview(this.adapter.mChatActivity, imageInfo);
    }

    final String url;
    final ChatMessageAdapter adapter;
}
