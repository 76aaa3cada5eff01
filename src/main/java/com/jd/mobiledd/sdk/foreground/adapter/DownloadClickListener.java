/*
 * Click handler that DownloadPromptRunnable attaches to the failed image; a tap retries the
 * download.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

final class DownloadClickListener implements View.OnClickListener {
    final DownloadPromptRunnable prompt;

    DownloadClickListener(DownloadPromptRunnable prompt) {
        this.prompt = prompt;
    }

    @Override
    public final void onClick(View view) {
        // State 0 is set before downloadImage runs again with the callback's saved message, file,
        // holder and paths.
        prompt.adapter.otherVerInfo.downloadState = 0;
        prompt.adapter.adapter.downloadImage(prompt.adapter.otherVerInfo, prompt.adapter.otherHolder, prompt.adapter.message, prompt.adapter.file, prompt.adapter.otherHolder, prompt.adapter.imagePath, prompt.adapter.thumbPath);
    }
}
