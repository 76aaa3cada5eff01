/*
 * Runs on the UI thread after an image upload is cancelled and does the same work as the error
 * task. It hides the loading bar when the adapter's last view holder is a right-side image holder,
 * then marks the message failed.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;

final class BitmapUploadStopTask implements Runnable {

    BitmapUploadStopTask(BitmapUploadCallback bitmapUploadCallback) {
        this.parent = bitmapUploadCallback;
    }

    @Override
    public final void run() {
        if (this.parent.adapter.lastViewHolder != null && this.parent.adapter.lastViewHolder instanceof ChatMessageAdapter.RightImageViewHolder) {
            ((ChatMessageAdapter.RightImageViewHolder) this.parent.adapter.lastViewHolder).loadingBar.setVisibility(View.GONE);
        }
        this.parent.adapter.updateMsgReadStatus(this.parent.message, EnumMessageSendStatus.MSG_FAILED.value());
    }

    final BitmapUploadCallback parent;
}
