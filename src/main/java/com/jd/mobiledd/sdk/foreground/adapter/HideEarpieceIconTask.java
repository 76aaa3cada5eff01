/*
 * Hides the adapter's footerLayout. SwitchToEarpieceClickListener posts this on titleView three
 * seconds after it shows its switch notice.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

final class HideEarpieceIconTask implements Runnable {
    final SwitchToEarpieceClickListener parent;

    HideEarpieceIconTask(SwitchToEarpieceClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.adapter.footerLayout.setVisibility(View.GONE);
    }
}
