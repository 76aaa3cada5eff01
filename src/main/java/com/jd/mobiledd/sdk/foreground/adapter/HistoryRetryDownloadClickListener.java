/*
 * Retry click for an image download. It resets the message's downloadState to 0 and calls
 * downloadImage again with the values its ImageLoadResultHandler captured.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

final class HistoryRetryDownloadClickListener implements View.OnClickListener {
    final ShowDownloadButtonTask parent;

    HistoryRetryDownloadClickListener(ShowDownloadButtonTask parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        // The reset is written to message2, the same object that is passed to downloadImage next.
        this.parent.parent.message2.downloadState = 0;
        this.parent.parent.adapter.downloadImage(this.parent.parent.message2, this.parent.parent.viewHolderCopy, this.parent.parent.baseMessage, this.parent.parent.file, this.parent.parent.viewHolderCopy, this.parent.parent.url, this.parent.parent.key, false);
    }
}
