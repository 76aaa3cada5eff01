/*
 * ImageLoader listener used by PreviewImageLoader.loadImage when imageUrl is set but no local file
 * decodes. On success it stops and hides the spinner and shows textView. On either kind of error
 * it posts a Runnable that stops the spinner and shows the broken-image drawable, and those
 * Runnables read activity from this object.
 */
package com.jd.mobiledd.sdk.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;

final class ProgressImageCallback implements ImageLoader.LoadListener {
    final Activity activity;
    final TextView textView;

    ProgressImageCallback(Activity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public final void onSuccess(final ImageView thumbImageView,
                                final ImageView spinner, boolean closeStatus) {
        // resetImageView may queue its work, so setVisibility(GONE) here also hides the spinner
        // straight away.
        PreviewImageLoader.resetImageView(spinner, activity);
        spinner.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        if (!closeStatus) {
            thumbImageView
                    .setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
        }
    }

    @Override
    public final void onError(final ImageView imageView,
                              final ImageView spinner, TextView textView) {
        // The task's image field gets the spinner and its placeholder field gets imageView. The
        // textView parameter is not used.
        activity.runOnUiThread(new ImageFailTask(this, spinner, imageView));
    }

    @Override
    public final void onProgress() {
        activity.runOnUiThread(new NoOpTask(this));
    }

    @Override
    public final void onFatalError(final ImageView imageView,
                                   final ImageView spinner, TextView textView) {
        activity.runOnUiThread(new ImageFailRetryTask(this, spinner, imageView));
    }
}
