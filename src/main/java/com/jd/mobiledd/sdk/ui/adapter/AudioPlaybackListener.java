/*
 * Keeps a chat message's isAudioPlaying flag and its voice icon animation in step with an
 * AudioPlayer's start, completion and error events, passing autoPlay through to the adapter's
 * static animation helpers. On error it also shows the player's text as a short toast.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.widget.ImageView;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.ui.audio.AudioPlayer;
import com.jd.mobiledd.sdk.utils.ToastUtil;

class AudioPlaybackListener implements AudioPlayer.PlayListener {
    final ChatMessageAdapter adapter;

    final boolean autoPlay;

    final ChatMessage message;

    AudioPlaybackListener(ChatMessageAdapter adapter, boolean autoPlay, ChatMessage message) {
        this.adapter = adapter;
        this.autoPlay = autoPlay;
        this.message = message;
    }

    @Override
    public final void onPlayComplete(ImageView voice) {
        ChatMessageAdapter.stopVoiceAnim(voice, autoPlay);
        message.isAudioPlaying = false;
    }

    @Override
    public final void onPlayStart(ImageView voice) {
        ChatMessageAdapter.startVoiceAnim(voice, autoPlay);
        message.isAudioPlaying = true;
    }

    @Override
    public final void onPlayError(ImageView voice, String error) {
        ChatMessageAdapter.stopVoiceAnim(voice, autoPlay);
        // Completion and error both clear the flag, so a failed clip is not left marked as
        // playing.
        message.isAudioPlaying = false;
        ToastUtil.showShort(error);
    }
}
