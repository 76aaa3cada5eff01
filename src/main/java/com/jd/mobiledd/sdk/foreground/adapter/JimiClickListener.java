package com.jd.mobiledd.sdk.foreground.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.jd.mobiledd.sdk.config.Config;

/**
 * Opens the assistant for the "JIMI" line of a chat row. If no activity handles it, an install
 * broadcast is sent and the current activity is closed.
 */
final class JimiClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;

    JimiClickListener(ChatMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        try {
            Intent intent = new Intent(Config.auraAction);
            intent.putExtra("action", "com.jd.start.jd.jimi");
            intent.putExtra("pin", adapter.session.userPin);
            intent.putExtra("waiterID", adapter.session.name);
            intent.putExtra("source", "mobile_IM_absent");
            intent.putExtra("waiterIsPop", adapter.waiterPopped);
            adapter.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent("com.jd.IM_JIMI_SEND_INSTALL_JIMI");
                adapter.activity.sendBroadcast(intent);
                adapter.activity.finish();
            } catch (Exception e1) {
            }
        }
    }
}
