package com.jd.mobiledd.sdk.foreground.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.jd.mobiledd.sdk.config.Config;

final class ChatEditJimiClickListener implements View.OnClickListener {
    final ChatEditMessageAdapter adapter;

    ChatEditJimiClickListener(ChatEditMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        // Starts the activity for Config.auraAction with the user pin and waiter extras. If no
        // activity handles it, an install broadcast is sent and the current activity is closed.
        try {
            Intent intent = new Intent(Config.auraAction);
            intent.putExtra("action", "com.jd.start.jd.jimi");
            intent.putExtra("pin", adapter.foregroundManager.userPin);
            intent.putExtra("waiterID", adapter.foregroundManager.name);
            intent.putExtra("source", "mobile_IM_absent");
            intent.putExtra("waiterIsPop", adapter.waiterIsPop);
            adapter.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Any failure while broadcasting or finishing is ignored, so a click never throws.
            try {
                Intent intent = new Intent("com.jd.IM_JIMI_SEND_INSTALL_JIMI");
                adapter.activity.sendBroadcast(intent);
                adapter.activity.finish();
            } catch (Exception e1) {
            }
        }
    }
}
