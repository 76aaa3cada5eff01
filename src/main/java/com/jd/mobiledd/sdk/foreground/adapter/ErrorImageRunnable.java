/*
 * Runnable that shows an image cell as failed. It sets the broken-image drawable and makes an
 * "error" label visible, then asks the callback's adapter to refresh the list.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;

final class ErrorImageRunnable implements Runnable {
    final ChatEditImageDownloadCallback adapter;
    final ImageView imageView;
    final TextView textView;

    ErrorImageRunnable(ChatEditImageDownloadCallback adapter, ImageView imageView, TextView textView) {
        this.adapter = adapter;
        this.imageView = imageView;
        this.textView = textView;
    }

    @Override
    public final void run() {
        imageView.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
        textView.setVisibility(View.VISIBLE);
        textView.setText("error");
        // Notifying the adapter makes the list redraw so the changed cell is laid out again.
        adapter.adapter.notifyDataSetChanged();
    }
}
