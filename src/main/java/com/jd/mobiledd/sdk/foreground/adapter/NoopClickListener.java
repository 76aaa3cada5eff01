package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

/**
 * Click handler that does nothing with the click.
 */
final class NoopClickListener implements android.view.View.OnClickListener {

    final ChatMessageAdapter3 adapter;

    NoopClickListener(ChatMessageAdapter3 chatmessageadapter3) {
        adapter = chatmessageadapter3;
    }

    @Override
    public final void onClick(View view) {
    }
}
