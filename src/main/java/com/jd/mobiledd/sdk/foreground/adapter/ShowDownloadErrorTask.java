/*
 * Shows the broken-image drawable and an "error" label, then refreshes the adapter.
 * ImageLoadResultHandler.onFatalError posts it with runOnUiThread after it stores downloadState 3.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;

final class ShowDownloadErrorTask implements Runnable {
    final ImageView view;
    final TextView textView;
    final ImageLoadResultHandler parent;

    ShowDownloadErrorTask(ImageLoadResultHandler parent, ImageView view, TextView textView) {
        this.parent = parent;
        this.view = view;
        this.textView = textView;
    }

    @Override
    public void run() {
        this.view.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
        this.textView.setVisibility(View.VISIBLE);
        // Unlike ShowDownloadButtonTask, no click listener is set, so this state offers no
        // tap-to-retry.
        this.textView.setText("error");
        // The refresh makes visible rows rebind against the state 3 now on the message.
        this.parent.adapter.notifyDataSetChanged();
    }
}
