/*
 * Runs on the handler's thread and turns playback message codes into listener calls with the
 * clip's image view. Each case first checks that listener is not null. Any other code is only
 * passed to super.
 */
package com.jd.mobiledd.sdk.foreground.audio;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class PlaybackHandler extends Handler {
    final AudioClipPlayer button;

    PlaybackHandler(AudioClipPlayer button) {
        this.button = button;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case -1:
                if (button.listener != null) {
                    button.listener.onPlayError(button.imageView);
                }
                // The toast appears even when no listener is set; obj must be a CharSequence,
                // which PlayListenerAdapter provides.
                Toast.makeText(button.context, (CharSequence) message.obj, Toast.LENGTH_LONG).show();
                break;
            case 0:
                if (button.listener != null) {
                    button.listener.onPlayCompleted(button.imageView);
                }
                break;
            case 1:
                if (button.listener != null) {
                    button.listener.onPlayStarted(button.imageView);
                }
                break;
        }
        super.handleMessage(message);
    }
}
