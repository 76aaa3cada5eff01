package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.VerForDBorUi;

import java.io.File;

/**
 * Tap on the "tap to download" prompt of an incoming image: hides the prompt and downloads the
 * thumbnail url, keeping the original text url for the preview.
 */
final class ResendClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final ChatMessageAdapter.ViewHolder holder;
    final VerForDBorUi verMessage;
    final ChatMessageAdapter.ViewHolder targetHolder;
    final BaseMessage message;
    final File file;
    final String url;
    final String text;

    ResendClickListener(ChatMessageAdapter adapter, ChatMessageAdapter.ViewHolder holder, VerForDBorUi verMessage,
            ChatMessageAdapter.ViewHolder targetHolder, BaseMessage message, File file, String url, String text) {
        this.adapter = adapter;
        this.holder = holder;
        this.verMessage = verMessage;
        this.targetHolder = targetHolder;
        this.message = message;
        this.file = file;
        this.url = url;
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        holder.chatText.setVisibility(View.GONE);
        adapter.downloadImage(verMessage, targetHolder, message, file, targetHolder, url, text, false);
    }
}
