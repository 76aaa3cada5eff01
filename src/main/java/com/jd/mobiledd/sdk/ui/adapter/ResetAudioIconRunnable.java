/*
 * Hides the download progress bar of its AudioDownloadCallback; it is posted to the UI thread when
 * the audio download is cancelled.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

final class ResetAudioIconRunnable implements Runnable {
    final AudioDownloadCallback callback;

    ResetAudioIconRunnable(AudioDownloadCallback audioDownloadCallback) {
        this.callback = audioDownloadCallback;
    }

    @Override
    public final void run() {
        this.callback.progressBar.setVisibility(View.GONE);
    }
}
