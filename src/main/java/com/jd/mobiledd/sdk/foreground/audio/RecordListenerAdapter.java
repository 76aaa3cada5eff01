/*
 * Each method builds a message for the button's handler. started sends no data, finished carries
 * duration and path, and error carries nothing.
 */
package com.jd.mobiledd.sdk.foreground.audio;

import android.os.Message;

import com.jd.mobiledd.sdk.utils.Logger;

/**
 * Forwards Recorder callbacks from its worker thread to handler: 1 started, 0 finished (arg1
 * duration, obj path), -1 error.
 */
final class RecordListenerAdapter implements Recorder.RecordListener {
    final AudioButton button;

    RecordListenerAdapter(AudioButton button) {
        this.button = button;
    }

    @Override
    public final void onRecordStarted() {
        button.handler.sendEmptyMessage(1);
    }

    @Override
    public final void onRecordFinished(int duration, String path) {
        Message message = Message.obtain();
        message.what = 0;
        // The duration comes from the header's reserved2 field and is 0 when nothing was encoded.
        message.arg1 = duration;
        message.obj = path;
        button.handler.sendMessage(message);
    }

    @Override
    public final void onRecordError(Exception e) {
        Logger.e("hh-onRecordThreadError", e.getMessage());
        // Only the code is sent, so the exception text is kept only in the log.
        button.handler.sendEmptyMessage(-1);
    }
}
