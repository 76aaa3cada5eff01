package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.VerForDBorUi;

import java.io.File;

/**
 * Works like ResendFileClickListener2 but has no separate thumbnail path.
 */
final class ResendClickListener2 implements android.view.View.OnClickListener {

    final ChatMessageAdapter3 adapter;

    final ChatMessageAdapter3.ViewHolder holder;

    final VerForDBorUi verMessage;

    final ChatMessageAdapter3.ViewHolder targetHolder;

    final BaseMessage baseMessage;

    final File file;

    final String path;

    ResendClickListener2(ChatMessageAdapter3 chatmessageadapter3, ChatMessageAdapter3.ViewHolder viewholder, VerForDBorUi veraboutui, ChatMessageAdapter3.ViewHolder viewholder1, BaseMessage basemessage, File file1, String s) {
        adapter = chatmessageadapter3;
        holder = viewholder;
        verMessage = veraboutui;
        targetHolder = viewholder1;
        baseMessage = basemessage;
        file = file1;
        path = s;
    }

    @Override
    public final void onClick(View view) {
        // The text gives up its layout space while the download restarts.
        holder.chatImageText.setVisibility(View.GONE);
        // path is passed as both the image argument and the thumbnail argument.
        adapter.downloadImage(verMessage, targetHolder, baseMessage, file, targetHolder, path, path, false);
    }
}
