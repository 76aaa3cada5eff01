/*
 * Hides the adapter's footerLayout. SwitchToSpeakerClickListener posts this on titleView three
 * seconds after it shows its switch notice.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

final class HideSpeakerIconTask implements Runnable {
    final SwitchToSpeakerClickListener parent;

    HideSpeakerIconTask(SwitchToSpeakerClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.adapter.footerLayout.setVisibility(View.GONE);
    }
}
