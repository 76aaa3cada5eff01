/*
 * ImageLoadResultHandler.onError posts this through runOnUiThread, so its view changes run on the
 * UI thread.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;

/**
 * Turns the image into a download button. A click runs HistoryRetryDownloadClickListener.
 */
final class ShowDownloadButtonTask implements Runnable {
    final ImageView view;
    final TextView textView;
    final ImageLoadResultHandler parent;

    ShowDownloadButtonTask(ImageLoadResultHandler parent, ImageView view, TextView textView) {
        this.parent = parent;
        this.view = view;
        this.textView = textView;
    }

    @Override
    public void run() {
        // The overlay is cleared on the handler's viewHolder, which onError itself does not touch.
        this.parent.viewHolder.chatImageOverlay.setForeground(null);
        this.view.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
        this.textView.setVisibility(View.VISIBLE);
        this.textView.setText("点击下载");
        // This replaces any earlier click listener on the image, so until the retry runs a tap
        // only downloads again.
        this.view.setOnClickListener(new HistoryRetryDownloadClickListener(this));
    }
}
