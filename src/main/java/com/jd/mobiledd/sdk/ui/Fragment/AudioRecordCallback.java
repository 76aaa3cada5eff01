/*
 * Relays the push-to-talk button's recording events to the bottom bar's stateListener. Each
 * callback writes an enter and an exit debug log around the forwarded call. Start and UI-reset
 * events also change the button's own label before they forward.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

import com.jd.mobiledd.sdk.ui.audio.AudioButton;
import com.jd.mobiledd.sdk.utils.Logger;

final class AudioRecordCallback implements AudioButton.AudioButtonListener {

    /**
     * Owning bottom bar: it supplies audioButton, the button whose label changes here, and
     * stateListener, which receives every event.
     */
    final FragmentChatBottom bottom;


    AudioRecordCallback(FragmentChatBottom parent) {
        this.bottom = parent;
    }

    @Override
    public final void onStarted2() {
        Logger.d(FragmentChatBottom.LOG_TAG, "------ onStarted() ------>");
        bottom.audioButton.setText("松开结束录音");
        bottom.stateListener.onStarted();
        Logger.d(FragmentChatBottom.LOG_TAG, "<------ onStarted() ------");
    }

    @Override
    public final void onEnded2(int duration, String file, boolean isSending) {
        Logger.d(FragmentChatBottom.LOG_TAG, "------ onEnded() ------>");
        bottom.stateListener.onEnded(duration, file, isSending);
        Logger.d(FragmentChatBottom.LOG_TAG, "<------ onEnded() ------");
    }

    @Override
    public final void onTouchChange2(boolean up) {
        Logger.d(FragmentChatBottom.LOG_TAG, "------ onTouchChange() ------>");
        bottom.stateListener.onTouchChange(up);
        Logger.d(FragmentChatBottom.LOG_TAG, "<------ onTouchChange() ------");
    }

    @Override
    public final void onChangeUi2() {
        Logger.d(FragmentChatBottom.LOG_TAG, "------ onChangeUi() ------>");
        bottom.audioButton.setText("长按说话");
        bottom.stateListener.onChangeUi();
        Logger.d(FragmentChatBottom.LOG_TAG, "<------ onChangeUi() ------");
    }

    @Override
    public final void onShowCountDown2(int second) {
        Logger.d(FragmentChatBottom.LOG_TAG, "------ onShowCountDown() ------>");
        bottom.stateListener.onShowCountDown(second);
        Logger.d(FragmentChatBottom.LOG_TAG, "<------ onShowCountDown() ------");
    }
}
