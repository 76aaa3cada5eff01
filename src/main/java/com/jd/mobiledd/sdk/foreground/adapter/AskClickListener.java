/*
 * Handles a tap on a sent ask by forwarding it, with the row's uploading text, uploading image and
 * image overlay, to the static ChatEditMessageAdapter.showResendDialog, which takes the adapter as
 * its first argument.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.message.request.TcpUpAsk;

/**
 * Captures position and ask at bind time. On click it reads the holder's current views and passes
 * everything to ChatEditMessageAdapter.showResendDialog.
 */
final class AskClickListener implements android.view.View.OnClickListener {

    final int position;

    final TcpUpAsk ask;

    /**
     * The holder is kept rather than its views, so onClick passes whatever views the holder
     * references at the moment of the tap.
     */
    final ChatEditMessageAdapter.ViewHolder holder;

    final ChatEditMessageAdapter adapter;

    AskClickListener(ChatEditMessageAdapter chatmessageadapter2, int i, TcpUpAsk tcpupask, ChatEditMessageAdapter.ViewHolder viewholder) {
        adapter = chatmessageadapter2;
        position = i;
        ask = tcpupask;
        holder = viewholder;
    }

    @Override
    public final void onClick(View view) {
        int i = position;
        TcpUpAsk tcpupask = ask;
        TextView textview = holder.uploadingText;
        ImageView imageview = holder.uploadingImage;
        FrameLayout framelayout = holder.imageOverlay;
        ChatEditMessageAdapter.showResendDialog(adapter, i, tcpupask, textview, imageview, framelayout);
    }
}
