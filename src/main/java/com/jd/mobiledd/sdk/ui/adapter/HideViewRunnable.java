/*
 * Hides the download progress bar of its AudioDownloadCallback; it is posted to the UI thread once
 * the audio download succeeds.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

final class HideViewRunnable implements Runnable {
    final AudioDownloadCallback callback;

    HideViewRunnable(AudioDownloadCallback audioDownloadCallback) {
        this.callback = audioDownloadCallback;
    }

    @Override
    public final void run() {
        this.callback.progressBar.setVisibility(View.GONE);
    }
}
