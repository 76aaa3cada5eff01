/*
 * Reacts to an audio loader's download events for one voice message. Progress-bar visibility
 * changes go through small Runnables posted with runOnUiThread, while the icon is reset directly
 * on the calling thread. On success it builds an AudioPlayer for the downloaded location, and
 * AudioPlayerCallback2 handles that player's playback events.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.ui.audio.AudioLoader;
import com.jd.mobiledd.sdk.ui.audio.AudioPlayer;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.ToastUtil;

final class AudioDownloadCallback implements AudioLoader.LoadListener {
    final MessageAdapter adapter;
    final ProgressBar progressBar;
    final int defaultIconRes;
    final boolean autoPlay;
    final ChatMessage message;

    AudioDownloadCallback(MessageAdapter messageAdapter, ProgressBar progressBar2, int i, ChatMessage chatMessage) {
        this.adapter = messageAdapter;
        this.progressBar = progressBar2;
        this.defaultIconRes = i;
        // autoPlay is fixed at false by this constructor and is passed both to the player and to
        // the animation helpers used by AudioPlayerCallback2.
        this.autoPlay = false;
        this.message = chatMessage;
    }

    @Override
    public final void onLoadStart(ImageView imageView) {
        // The spinner is shown through runOnUiThread, so the view is touched on the main thread
        // whatever thread this callback arrives on.
        this.adapter.activity.runOnUiThread(new ShowViewRunnable(this));
        Logger.d(MessageAdapter.TAG, "onAudioClick(), Download onStart() ------>");
    }

    @Override
    public final void onLoadSuccess(String str, ImageView imageView) {
        this.adapter.activity.runOnUiThread(new HideViewRunnable(this));
        imageView.setImageResource(this.defaultIconRes);
        Logger.d(MessageAdapter.TAG, "onAudioClick(), Download onSuccess():" + str + " ------>");
        // str is the loaded audio location. It is handed to the player together with the row's
        // icon view, which the playback callback then animates.
        AudioPlayer audioPlayer = new AudioPlayer(this.adapter.activity, this.autoPlay, str, imageView);
        audioPlayer.listener = new AudioPlayerCallback2(this);
        audioPlayer.start();
    }

    @Override
    public final void onLoadFailed(ImageView imageView) {
        // On failure the spinner is hidden and a short error toast is shown, and no player is
        // created.
        this.adapter.activity.runOnUiThread(new HideAudioIconRunnable(this));
        imageView.setImageResource(this.defaultIconRes);
        ToastUtil.showShort(R.string.audio_down_error);
    }

    @Override
    public final void onLoadCancelled(ImageView imageView) {
        this.adapter.activity.runOnUiThread(new ResetAudioIconRunnable(this));
        imageView.setImageResource(this.defaultIconRes);
    }
}
