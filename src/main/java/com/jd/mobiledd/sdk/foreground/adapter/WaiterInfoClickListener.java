/*
 * Opens a waiter profile screen for the sender of the captured message, picking one of two
 * activities by the sender id. It starts the screen from the chat fragment with request code 7, so
 * the fragment's onActivityResult receives the result.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.content.Intent;
import android.view.View;

import com.jd.mobiledd.sdk.foreground.Fragment.ChatFragment;
import com.jd.mobiledd.sdk.foreground.activity.JDWaiterInfoActivity;
import com.jd.mobiledd.sdk.foreground.activity.PopWaiterInforActivity;
import com.jd.mobiledd.sdk.message.BaseMessage;

final class WaiterInfoClickListener implements View.OnClickListener{
    final ChatMessageAdapter adapter;
    final BaseMessage message;

    WaiterInfoClickListener(ChatMessageAdapter adapter, BaseMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        // the server account opens the JD waiter page, any other sender the POP waiter page with its id
        Intent intent = new Intent(adapter.activity, message.from.equals("jdserver.com") ? JDWaiterInfoActivity.class : PopWaiterInforActivity.class);
        // Only the second activity gets the sender id, under the extra "waiter". message.from must
        // be non-null or the equals call throws.
        if (!message.from.equals("jdserver.com")) {
            intent.putExtra("waiter", message.from);
        }
        ChatFragment fragment = adapter.chatFragment;
        fragment.startActivityForResult(intent, 7);
    }
}
