/*
 * Playback listener for one AudioDownloadHandler. A start runs the adapter's audio animation and
 * sets the message's isAudioPlaying to true. Completion and error both stop the animation and set
 * it to false, so either end leaves the same state.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.widget.ImageView;

import com.jd.mobiledd.sdk.foreground.audio.AudioClipPlayer;

final class AudioPlaybackCallback implements AudioClipPlayer.AudioButtonListener {
    final AudioDownloadHandler parent;

    AudioPlaybackCallback(AudioDownloadHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onPlayCompleted(ImageView imageView) {
        // The parent's flag is passed to the static helper as given.
        HistoryMessageAdapter.stopAudioAnimation(imageView, this.parent.flag);
        this.parent.message.isAudioPlaying = false;
    }

    @Override
    public void onPlayStarted(ImageView imageView) {
        HistoryMessageAdapter.startAudioAnimation(imageView, this.parent.flag);
        this.parent.message.isAudioPlaying = true;
    }

    @Override
    public void onPlayError(ImageView imageView) {
        HistoryMessageAdapter.stopAudioAnimation(imageView, this.parent.flag);
        this.parent.message.isAudioPlaying = false;
    }
}
