/*
 * The speaker choice is kept on the ForegroundAppSetting singleton, so later plays also use it.
 * The notice appears only when the adapter has a footerLayout, and HideSpeakerIconTask removes it
 * three seconds later.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Dialog;
import android.view.View;

import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.message.VerForDBorUi;

/**
 * Dialog action that sets ForegroundAppSetting to DEFAULT_MODE, then replays the message through
 * playAudio with the captured values.
 */
final class SwitchToSpeakerClickListener implements View.OnClickListener {
    /**
     * This is the captured message view that playAudio receives, not the dialog button that
     * onClick is given.
     */
    final View view;
    final String text;
    final boolean flag;
    final int position;
    final Dialog dialog;
    final VerForDBorUi message;
    final HistoryMessageAdapter adapter;

    SwitchToSpeakerClickListener(HistoryMessageAdapter adapter, Dialog dialog, View view, String text,
                                 boolean flag, int position, VerForDBorUi message) {
        this.adapter = adapter;
        this.dialog = dialog;
        this.view = view;
        this.text = text;
        this.flag = flag;
        this.position = position;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        // Set before the replay below, so playAudio runs after the mode has changed.
        ForegroundAppSetting.getInstance().mode = ForegroundAppSetting.DEFAULT_MODE;
        // If there is no footer, only the notice is skipped. titleView is used without a null
        // check, so it must exist whenever footerLayout does.
        if (this.adapter.footerLayout != null) {
            this.adapter.footerLayout.setVisibility(View.VISIBLE);
            this.adapter.titleView.setText("已切换为扬声器播放");
            // Every switch queues another hide. After switches at zero and two seconds, the footer
            // goes at three seconds even though the second notice is newer.
            this.adapter.titleView.postDelayed(new HideSpeakerIconTask(this), 3000L);
        }
        this.adapter.playAudio(this.view, this.text, this.flag, this.position, this.message);
    }
}
