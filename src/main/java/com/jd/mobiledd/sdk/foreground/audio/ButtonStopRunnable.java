package com.jd.mobiledd.sdk.foreground.audio;

final class ButtonStopRunnable implements Runnable {
    final AudioButton button;

    ButtonStopRunnable(AudioButton button) {
        this.button = button;
    }

    @Override
    public final void run() {
        // Wraps AudioButton.stopRecording so it can be posted or scheduled as a Runnable.
        AudioButton.stopRecording(button);
    }
}
