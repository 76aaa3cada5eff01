/*
 * Restarts the download of a history image when its row is tapped, after hiding the tapped row's
 * chatImageText.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.VerForDBorUi;

import java.io.File;

/**
 * Works like HistoryResendFileClickListener but has no separate thumbnail path.
 */
final class HistoryResendClickListener implements android.view.View.OnClickListener {

    final HistoryMessageAdapter adapter;

    final HistoryMessageAdapter.ViewHolder holder;

    final VerForDBorUi verMessage;

    /**
     * This can be a different holder from holder: holder only has its text hidden, while
     * targetHolder is what downloadImage receives, in two argument slots.
     */
    final HistoryMessageAdapter.ViewHolder targetHolder;

    final BaseMessage baseMessage;

    final File file;

    final String path;

    HistoryResendClickListener(HistoryMessageAdapter chatmessageadapter3, HistoryMessageAdapter.ViewHolder viewholder, VerForDBorUi veraboutui, HistoryMessageAdapter.ViewHolder viewholder1, BaseMessage basemessage, File file1, String s) {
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
        // path fills both path arguments because no thumbnail path is captured here, and the
        // trailing false is passed as is.
        adapter.downloadImage(verMessage, targetHolder, baseMessage, file, targetHolder, path, path, false);
    }
}
