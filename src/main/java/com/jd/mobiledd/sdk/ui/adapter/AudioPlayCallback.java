/*
 * Reacts to the stages of loading one message's voice clip, switching the given ImageView between
 * a loading image and the voice icon. On success it builds an AudioPlayer for the downloaded file
 * and attaches an AudioPlayerCallback that reads autoPlay and message back from this object, so
 * playback updates the message's isAudioPlaying flag. A failed load shows a short toast; a
 * cancelled one only restores the icon.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.widget.ImageView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.ui.audio.AudioLoader;
import com.jd.mobiledd.sdk.ui.audio.AudioPlayer;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.ToastUtil;

class AudioPlayCallback implements AudioLoader.LoadListener {
    final ChatMessageAdapter adapter;

    final int voiceIconRes;
    final boolean autoPlay;

    final ChatMessage message;

    AudioPlayCallback(ChatMessageAdapter adapter, int voiceIconRes, boolean autoPlay, ChatMessage message) {
        this.adapter = adapter;
        this.voiceIconRes = voiceIconRes;
        this.autoPlay = autoPlay;
        this.message = message;
    }

    @Override
    public final void onLoadStart(ImageView waitAnim) {
        // The background is cleared so only the loading image shows; the other three callbacks
        // call resetAudioIcon and put voiceIconRes back.
        waitAnim.setBackgroundDrawable(null);
        waitAnim.setImageResource(R.drawable.jd_dongdong_sdk_loading);
        adapter.showAudioLoading(waitAnim);
        Logger.e(ChatMessageAdapter.TAG, "------ onAudioClick(), onStart(), 开始下载 ------");
    }

    @Override
    public final void onLoadSuccess(String filePath, ImageView waitAnim) {
        adapter.resetAudioIcon(waitAnim);
        waitAnim.setImageResource(voiceIconRes);
        Logger.e(ChatMessageAdapter.TAG, "------ onAudioClick(), onSuccess(), 语音下载成功:" + filePath + " ------");

        // The listener is assigned before start(), so any callback raised while starting already
        // has a target.
        AudioPlayer audioPlayer = new AudioPlayer(adapter.mChatActivity, autoPlay, filePath, waitAnim);
        audioPlayer.listener = new AudioPlayerCallback(this);
        audioPlayer.start();
    }

    @Override
    public final void onLoadFailed(ImageView waitAnim) {
        adapter.resetAudioIcon(waitAnim);
        waitAnim.setImageResource(voiceIconRes);
        ToastUtil.showShort(R.string.audio_down_error);
    }

    @Override
    public final void onLoadCancelled(ImageView waitAnim) {
        adapter.resetAudioIcon(waitAnim);
        waitAnim.setImageResource(voiceIconRes);
    }
}
