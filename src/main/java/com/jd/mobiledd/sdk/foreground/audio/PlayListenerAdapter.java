/*
 * Forwards Player callbacks from the playback worker thread to the clip player's handler as
 * message codes. 1 means started, 0 means finished with the path in obj, and -1 means an error
 * with the exception text in obj. PlaybackHandler reads these codes.
 */
package com.jd.mobiledd.sdk.foreground.audio;

import android.os.Message;

import com.jd.mobiledd.sdk.utils.Logger;

final class PlayListenerAdapter implements Player.PlayListener {
    final AudioClipPlayer button;

    PlayListenerAdapter(AudioClipPlayer button) {
        this.button = button;
    }

    @Override
    public final void onPlayStarted() {
        button.handler.sendEmptyMessage(1);
    }

    @Override
    public final void onPlayFinished(String path) {
        Message message = Message.obtain();
        message.what = 0;
        message.obj = path;
        button.handler.sendMessage(message);
    }

    @Override
    public final void onPlayError(Exception e) {
        Logger.e("hh-onPlayThreadError", e.getMessage());
        Message message = Message.obtain();
        message.what = -1;
        // A String is sent because PlaybackHandler casts obj to CharSequence for its Toast.
        message.obj = e.toString();
        button.handler.sendMessage(message);
    }
}
