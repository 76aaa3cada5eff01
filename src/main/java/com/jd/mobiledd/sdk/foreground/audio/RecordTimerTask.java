/*
 * Recording timer. Each run adds one to elapsedSeconds and copies it into duration. On the 60th
 * run it stops the timer, marks the recording done and stops recording. Runs 1 to 59 send progress
 * code 5 with the count.
 */
package com.jd.mobiledd.sdk.foreground.audio;

import android.os.Message;

import java.util.TimerTask;

final class RecordTimerTask extends TimerTask {
    final AudioButton button;

    RecordTimerTask(AudioButton button) {
        this.button = button;
    }

    @Override
    public final void run() {
        button.elapsedSeconds++;
        button.duration = button.elapsedSeconds;
        // Exactly 60 ends recording; values above 60 or at most 0 send nothing.
        if (button.elapsedSeconds == 60) {
            button.stopTimer();
            AudioButton.markRecordingDone(button);
            AudioButton.stopRecording(button);
        } else if (button.elapsedSeconds > 0 && button.elapsedSeconds < 60) {
            // Progress goes through handler so the listener runs on the handler's thread,
            // not the timer thread.
            Message message = Message.obtain();
            message.what = 5;
            message.arg1 = button.elapsedSeconds;
            button.handler.sendMessage(message);
        }
    }
}
