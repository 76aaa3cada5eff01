/*
 * Mirrors audio playback state onto the chat row. Start begins the icon animation and marks the
 * shared message as playing. Stop and error end the animation and clear the flag, and error also
 * shows its text in a long toast.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.widget.ImageView;

import com.jd.mobiledd.sdk.ui.audio.AudioPlayer;
import com.jd.mobiledd.sdk.utils.ToastUtil;

final class AudioPlayerCallback2 implements AudioPlayer.AudioPlayerCallback {
    final AudioDownloadCallback callback;

    AudioPlayerCallback2(AudioDownloadCallback audioDownloadCallback) {
        this.callback = audioDownloadCallback;
    }

    @Override
    public final void onPlayStop(ImageView imageView) {
        MessageAdapter.stopAudioAnimation(imageView, this.callback.autoPlay);
        this.callback.message.isAudioPlaying = false;
    }

    @Override
    public final void onPlayStart(ImageView imageView) {
        MessageAdapter.startAudioAnimation(imageView, this.callback.autoPlay);
        this.callback.message.isAudioPlaying = true;
    }

    @Override
    public final void onPlayError(ImageView imageView, String str) {
        MessageAdapter.stopAudioAnimation(imageView, this.callback.autoPlay);
        // Error clears the same flag as stop, so a failed playback does not leave the message
        // marked as playing.
        this.callback.message.isAudioPlaying = false;
        ToastUtil.showLong(str);
    }
}
