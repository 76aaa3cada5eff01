/*
 * Retries a file download for a chat row when it is tapped. The tap hides the first holder's chat
 * text, then passes the stored message, file and target holder to the adapter's downloadImage,
 * with the one url given as both address arguments.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.VerForDBorUi;

import java.io.File;

/**
 * Like ResendClickListener, but the one url is both the download and the original address.
 */
final class ResendFileClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final ChatMessageAdapter.ViewHolder holder;
    final VerForDBorUi verMessage;
    final ChatMessageAdapter.ViewHolder targetHolder;
    final BaseMessage message;
    final File file;
    final String url;

    ResendFileClickListener(ChatMessageAdapter adapter, ChatMessageAdapter.ViewHolder holder, VerForDBorUi verMessage,
            ChatMessageAdapter.ViewHolder targetHolder, BaseMessage message, File file, String url) {
        this.adapter = adapter;
        this.holder = holder;
        this.verMessage = verMessage;
        this.targetHolder = targetHolder;
        this.message = message;
        this.file = file;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        holder.chatText.setVisibility(View.GONE);
        // targetHolder fills both holder arguments and url fills both address arguments. The first
        // holder is used only to hide its chatText.
        adapter.downloadImage(verMessage, targetHolder, message, file, targetHolder, url, url, true);
    }
}
