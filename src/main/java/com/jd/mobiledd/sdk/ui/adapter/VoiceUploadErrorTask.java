/*
 * Runs on the UI thread after a voice upload fails and has the adapter show the message as failed.
 * Unlike the image variant, it does not touch a loading bar.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;

final class VoiceUploadErrorTask implements Runnable {

    VoiceUploadErrorTask(VoiceUploadCallback voiceUploadCallback) {
        this.parent = voiceUploadCallback;
    }

    @Override
    public final void run() {
        this.parent.adapter.updateMsgReadStatus(this.parent.message, EnumMessageSendStatus.MSG_FAILED.value());
    }

    final VoiceUploadCallback parent;
}
