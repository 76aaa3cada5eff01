package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.foreground.activity.ActivityImagePreview;
import com.jd.mobiledd.sdk.message.BaseMessage;

import java.util.ArrayList;

/**
 * Opens the preview for a sent image, tagged "send".
 */
final class SentImagePreviewListener implements View.OnClickListener {
    final String picUrl;
    final String thumbUrl;
    final String localPath;
    final String remoteUrl;
    final String text;
    final BaseMessage message;
    final boolean flag;
    final HistoryMessageAdapter adapter;

    SentImagePreviewListener(HistoryMessageAdapter adapter, String picUrl, String thumbUrl, String localPath, String remoteUrl, String text, BaseMessage message) {
        this.adapter = adapter;
        this.picUrl = picUrl;
        this.thumbUrl = thumbUrl;
        this.localPath = localPath;
        this.remoteUrl = remoteUrl;
        this.text = text;
        this.message = message;
        // Fixed to false, so a sent image always opens the preview with false.
        this.flag = false;
    }

    @Override
    public void onClick(View view) {
        // The list is built at click time from the session's userPin and name. It uses the
        // session as it is then, not as it was when the listener was created.
        ArrayList<ActivityImagePreview.ImageInfo> images = this.adapter.buildImageList(this.adapter.sdkSession.userPin, this.adapter.sdkSession.name, this.picUrl, this.thumbUrl, this.localPath, this.remoteUrl);
        HistoryMessageAdapter.openImagePreview(this.adapter.activity, images, this.adapter.imageListSize, this.flag, "send");
    }
}
