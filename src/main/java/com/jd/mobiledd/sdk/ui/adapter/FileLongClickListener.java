/*
 * Long-pressing a file message opens the adapter's long-press menu for that message and position,
 * then returns false so the event is reported as not consumed.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;

class FileLongClickListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;

    final ChatMessage message;
    final int position;

    FileLongClickListener(ChatMessageAdapter adapter, ChatMessage message, int position) {
        this.adapter = adapter;
        this.message = message;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View v) {
        adapter.showLongClickMenu(message, position);
        return false;
    }
}
