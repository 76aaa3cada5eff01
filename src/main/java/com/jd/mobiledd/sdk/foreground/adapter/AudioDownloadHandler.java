/*
 * Handles the download of one audio message for the history list. On start it shows a loading
 * animation on the view. On success, failure or cancel it clears that animation on the UI thread
 * and sets the view's image to the drawable whose resource id is held in position. On success it
 * also plays the downloaded file with an AudioClipPlayer, whose AudioPlaybackCallback keeps
 * message.isAudioPlaying in step with playback.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.widget.ImageView;
import android.widget.Toast;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.audio.AudioClipPlayer;
import com.jd.mobiledd.sdk.foreground.audio.AudioDownloader;
import com.jd.mobiledd.sdk.message.VerForDBorUi;
import com.jd.mobiledd.sdk.utils.Logger;

final class AudioDownloadHandler implements AudioDownloader.DownloadListener {
    final int position;
    final boolean flag;
    final VerForDBorUi message;
    final HistoryMessageAdapter adapter;

    AudioDownloadHandler(HistoryMessageAdapter adapter, int position, boolean flag, VerForDBorUi message) {
        this.adapter = adapter;
        this.position = position;
        this.flag = flag;
        this.message = message;
    }

    @Override
    public void onStart(ImageView imageView) {
        // The background is cleared so that only the loading drawable shows while the animation
        // runs.
        imageView.setBackgroundDrawable(null);
        imageView.setImageResource(R.drawable.jd_dongdong_sdk_loading);
        this.adapter.playLoadingAnimation(imageView);
        Logger.i("hh", "DownloadAudio 开始下载");
    }

    @Override
    public void onSuccess(String filePath, ImageView imageView) {
        // runOnUiThread runs the clear at once when already on the UI thread; otherwise it is
        // queued, so it may run after the setImageResource below.
        this.adapter.activity.runOnUiThread(new ClearAnimationOnSuccessTask(this, imageView));
        imageView.setImageResource(this.position);
        Logger.i("hh", "DownloadAudio 下载成功" + filePath);
        // flag is passed through unchanged to the player and, through the callback, to the
        // adapter's animation helpers.
        AudioClipPlayer audioButton = new AudioClipPlayer(this.adapter.activity, this.flag, filePath, imageView);
        audioButton.listener = new AudioPlaybackCallback(this);
        audioButton.play();
    }

    @Override
    public void onFailure(ImageView imageView) {
        this.adapter.activity.runOnUiThread(new ClearAnimationOnErrorTask(this, imageView));
        imageView.setImageResource(this.position);
        // A failed download only shows a short toast; nothing here retries it.
        Toast.makeText(this.adapter.activity, "DownloadAudio 下载出错了", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(ImageView imageView) {
        this.adapter.activity.runOnUiThread(new ClearAnimationOnCancelTask(this, imageView));
        imageView.setImageResource(this.position);
    }
}
