/*
 * Runnable that turns an image cell into a tap-to-download prompt when automatic loading did not
 * finish. It removes the overlay, shows the default download icon and a visible prompt label. It
 * then installs DownloadClickListener, which reads this runnable's callback to start the download
 * again.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;

final class DownloadPromptRunnable implements Runnable {
    final ChatEditImageDownloadCallback adapter;
    final ImageView imageView;
    final TextView textView;

    DownloadPromptRunnable(ChatEditImageDownloadCallback adapter, ImageView imageView, TextView textView) {
        this.adapter = adapter;
        this.imageView = imageView;
        this.textView = textView;
    }

    @Override
    public final void run() {
        adapter.holder.imageOverlay.setForeground(null);
        imageView.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
        textView.setVisibility(View.VISIBLE);
        textView.setText("点击下载");
        // The listener keeps a reference to this runnable so it can reach the callback's download
        // arguments.
        imageView.setOnClickListener(new DownloadClickListener(this));
    }
}
