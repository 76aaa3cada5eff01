/*
 * Mirrors AudioPlaybackListener, but reads autoPlay and the message through the AudioPlayCallback
 * that created it instead of holding copies. Start sets the message's isAudioPlaying flag and
 * starts the voice animation; completion and error clear both, and an error also toasts the
 * player's text.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.widget.ImageView;

import com.jd.mobiledd.sdk.ui.audio.AudioPlayer;
import com.jd.mobiledd.sdk.utils.ToastUtil;

class AudioPlayerCallback implements AudioPlayer.PlayListener {
    final AudioPlayCallback parent;

    AudioPlayerCallback(AudioPlayCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onPlayComplete(ImageView voice) {
        ChatMessageAdapter.stopVoiceAnim(voice, parent.autoPlay);
        parent.message.isAudioPlaying = false;
    }

    @Override
    public final void onPlayStart(ImageView voice) {
        ChatMessageAdapter.startVoiceAnim(voice, parent.autoPlay);
        parent.message.isAudioPlaying = true;
    }

    @Override
    public final void onPlayError(ImageView voice, String error) {
        ChatMessageAdapter.stopVoiceAnim(voice, parent.autoPlay);
        parent.message.isAudioPlaying = false;
        ToastUtil.showShort(error);
    }
}
