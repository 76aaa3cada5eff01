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
        // Each run adds one to seconds. At 60 the recording is stopped; from 1 to 59 a progress
        // message is posted.
        button.seconds++;
        button.duration = button.seconds;
        if (button.seconds == 60) {
            AudioButton.stopTimer(button);
            AudioButton.resetState(button);
            AudioButton.stopRecord(button);
        } else if (button.seconds > 0 && button.seconds < 60) {
            // Progress goes through recordHandler so the listener runs on the handler's thread,
            // not the timer thread.
            Message message = Message.obtain();
            message.what = 5;
            message.arg1 = button.seconds;
            button.recordHandler.sendMessage(message);
        }
    }
}
