/*
 * ImageLoader listener for the path in loadImage that uses only imageSavePath. Success stops the
 * spinner through resetImageView and shows textView. Errors post ThumbFailTask or
 * ThumbFailRetryTask, which stop the spinner and show the broken-image drawable, and progress
 * posts ThumbNoOpTask, which does nothing.
 */
package com.jd.mobiledd.sdk.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;

final class ThumbImageCallback implements ImageLoader.LoadListener {
    final Activity activity;
    final TextView textView;

    ThumbImageCallback(Activity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public final void onSuccess(final ImageView thumbImageView,
                                final ImageView spinner, boolean closeStatus) {
        // Unlike ProgressImageCallback, this does not hide the spinner directly. Called from a
        // worker thread, the spinner stays visible until the posted reset runs.
        PreviewImageLoader.resetImageView(spinner, activity);
        textView.setVisibility(View.VISIBLE);
        if (!closeStatus) {
            thumbImageView
                    .setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
        }
    }

    @Override
    public final void onError(final ImageView imageView,
                              final ImageView spinner, TextView textView) {
        // The spinner goes into the task's image field and imageView into its placeholder field.
        // The textView parameter is ignored.
        activity.runOnUiThread(new ThumbFailTask(this, spinner, imageView));
    }

    @Override
    public final void onProgress() {
        activity.runOnUiThread(new ThumbNoOpTask(this));
    }

    @Override
    public final void onFatalError(final ImageView imageView,
                                   final ImageView spinner, TextView textView) {
        activity.runOnUiThread(new ThumbFailRetryTask(this, spinner, imageView));
    }
}
