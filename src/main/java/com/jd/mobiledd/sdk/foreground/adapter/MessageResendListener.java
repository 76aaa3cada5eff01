/*
 * Long-press handler for one chat row that opens the adapter's function dialog for the captured
 * message and text, passing the row's three image views taken from the holder at press time. For a
 * TcpUpAsk the ask's msg_send_state is read when the press happens and passed along. Every other
 * message type passes 0 instead.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.VerForDBorUi;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;

final class MessageResendListener implements View.OnLongClickListener {
    final ChatMessageAdapter adapter;
    final BaseMessage message;
    final int position;
    final String text;
    final ChatMessageAdapter.ViewHolder holder;
    final int index;
    final boolean flag;
    final VerForDBorUi verInfo;

    MessageResendListener(ChatMessageAdapter adapter, BaseMessage message, int position, String text,
                          ChatMessageAdapter.ViewHolder holder, boolean flag, int index, VerForDBorUi verInfo) {
        this.adapter = adapter;
        this.message = message;
        this.position = position;
        this.text = text;
        this.holder = holder;
        this.flag = flag;
        this.index = index;
        this.verInfo = verInfo;
    }

    @Override
    public boolean onLongClick(View v) {
        if (message instanceof TcpUpAsk) {
            adapter.showFunctionDialog(position, message, text, 3, ((TcpUpAsk) message).verForDBorUi.msg_send_state,
                    holder.chatImageText, holder.chatImageTwoRight, holder.chatImageOverlay);
        } else {
            adapter.showFunctionDialog(position, message, text, 3, 0,
                    holder.chatImageText, holder.chatImageTwoRight, holder.chatImageOverlay);
        }
        // Returning false leaves the long press unconsumed, so Android may still deliver a normal
        // click to the same view when the finger lifts.
        return false;
    }
}
