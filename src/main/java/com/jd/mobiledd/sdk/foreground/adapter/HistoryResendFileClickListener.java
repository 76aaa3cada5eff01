/*
 * Restarts a history image download on tap: it hides the tapped row's chatImageText, then calls
 * HistoryMessageAdapter.downloadImage with the captured message, file, path and thumbnail path,
 * passing targetHolder in both holder slots.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.VerForDBorUi;

import java.io.File;

final class HistoryResendFileClickListener implements android.view.View.OnClickListener {

    final HistoryMessageAdapter adapter;

    final HistoryMessageAdapter.ViewHolder holder;

    final VerForDBorUi verMessage;

    final HistoryMessageAdapter.ViewHolder targetHolder;

    final BaseMessage baseMessage;

    final File file;

    final String path;

    /**
     * This is the one argument that differs from HistoryResendClickListener's call, which passes
     * path a second time in this slot.
     */
    final String thumbPath;

    HistoryResendFileClickListener(HistoryMessageAdapter chatmessageadapter3, HistoryMessageAdapter.ViewHolder viewholder, VerForDBorUi veraboutui, HistoryMessageAdapter.ViewHolder viewholder1, BaseMessage basemessage, File file1, String s, String s1) {
        adapter = chatmessageadapter3;
        holder = viewholder;
        verMessage = veraboutui;
        targetHolder = viewholder1;
        baseMessage = basemessage;
        file = file1;
        path = s;
        thumbPath = s1;
    }

    @Override
    public final void onClick(View view) {
        holder.chatImageText.setVisibility(View.GONE);
        // The trailing false is passed unchanged, as in HistoryResendClickListener.
        adapter.downloadImage(verMessage, targetHolder, baseMessage, file, targetHolder, path, thumbPath, false);
    }
}
