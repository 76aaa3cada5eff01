/*
 * Makes the download progress bar of its AudioDownloadCallback visible; it is posted to the UI
 * thread when the audio download starts.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

final class ShowViewRunnable implements Runnable {
    final AudioDownloadCallback callback;

    ShowViewRunnable(AudioDownloadCallback audioDownloadCallback) {
        this.callback = audioDownloadCallback;
    }

    @Override
    public final void run() {
        this.callback.progressBar.setVisibility(View.VISIBLE);
    }
}
