package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jd.mobiledd.sdk.message.VerForDBorUi;

/**
 * Polls once a second while the message's audio plays. Each run re-posts itself on rootView only
 * while isAudioPlaying is true. The first run that finds it false calls HistoryMessageAdapter.stopAudioAnimation once and ends
 * the loop.
 */
final class AudioPlaybackChecker implements Runnable {
    final View rootView;
    final boolean fromLeft;
    final ImageView imageView;
    final VerForDBorUi message;
    final BaseAdapter adapter;

    AudioPlaybackChecker(BaseAdapter adapter, VerForDBorUi message, ImageView imageView, boolean fromLeft, View rootView) {
        this.adapter = adapter;
        this.message = message;
        this.imageView = imageView;
        this.fromLeft = fromLeft;
        this.rootView = rootView;
    }

    @Override
    public void run() {
        if (!this.message.isAudioPlaying) {
            HistoryMessageAdapter.stopAudioAnimation(this.imageView, this.fromLeft);
        } else {
            this.rootView.postDelayed(this, 1000L);
        }
    }
}
