/*
 * Runs on the handler's thread and turns recording message codes into timer and listener actions.
 * Code 1 starts the timer, 5 forwards progress, and 0 finishes. Code -1 from RecordListenerAdapter
 * has no case here and only reaches super.
 */
package com.jd.mobiledd.sdk.foreground.audio;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

final class RecordHandler extends Handler {
    final AudioButton button;

    RecordHandler(AudioButton button) {
        this.button = button;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                String path = (String) message.obj;
                // A null path returns at once, skipping the timer stop, the listener and
                // super.handleMessage.
                if (path == null) {
                    return;
                }
                // arg1 is the Recorder's header duration, which stays 0 when nothing was encoded.
                // In that case the file is deleted, and the warning toast is shown only if the
                // user did not cancel.
                if (message.arg1 <= 0) {
                    if (!button.cancelled) {
                        Toast.makeText(button.context, "时间太短！", Toast.LENGTH_SHORT).show();
                    }
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                button.stopTimer();
                // recordingDone is set by RecordTimerTask when the 60-tick limit is reached.
                if (button.recordingDone) {
                    message.arg1 = 60;
                    Toast.makeText(button.context, "录音超过了1分钟", Toast.LENGTH_SHORT).show();
                }
                if (button.listener != null) {
                    // The listener gets the timer-counted duration, not arg1, along with the
                    // cancel flag; it is also called for a deleted file.
                    button.listener.onFinish(button.duration, path, button.cancelled);
                }
                break;
            case 1:
                AudioButton.startTimer(button);
                break;
            case 5:
                int duration = message.arg1;
                if (button.listener != null) {
                    button.listener.onProgress(duration);
                }
                break;
        }
        super.handleMessage(message);
    }
}
