package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.foreground.activity.ActivityImagePreview;
import com.jd.mobiledd.sdk.message.BaseMessage;

import java.util.ArrayList;

/**
 * Opens the preview for a received image, tagged "rec". The caller supplies flag.
 */
final class ReceivedImagePreviewListener implements View.OnClickListener {
    final String picUrl;
    final String thumbUrl;
    final String localPath;
    final String remoteUrl;
    final BaseMessage message;
    final boolean flag;
    final HistoryMessageAdapter adapter;

    ReceivedImagePreviewListener(HistoryMessageAdapter adapter, String picUrl, String thumbUrl, String localPath, String remoteUrl, BaseMessage message, boolean flag) {
        this.adapter = adapter;
        this.picUrl = picUrl;
        this.thumbUrl = thumbUrl;
        this.localPath = localPath;
        this.remoteUrl = remoteUrl;
        this.message = message;
        this.flag = flag;
    }

    @Override
    public void onClick(View view) {
        // The list is built at click time from the session's userPin and name. It uses the
        // session as it is then, not as it was when the listener was created.
        ArrayList<ActivityImagePreview.ImageInfo> images = this.adapter.buildImageList(this.adapter.sdkSession.userPin, this.adapter.sdkSession.name, this.picUrl, this.thumbUrl, this.localPath, this.remoteUrl);
        HistoryMessageAdapter.openImagePreview(this.adapter.activity, images, this.adapter.imageListSize, this.flag, "rec");
    }
}
