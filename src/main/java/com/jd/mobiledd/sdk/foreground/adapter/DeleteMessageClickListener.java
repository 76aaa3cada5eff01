/*
 * Confirms a delete: closes the dialog, removes the message's stored record by msg_id, then drops
 * the row at position if that index is still in range and refreshes the list. The stored record is
 * deleted even when the position is out of range, and the list is refreshed in both cases.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Dialog;
import android.view.View;

import com.jd.mobiledd.sdk.message.BaseMessage;

final class DeleteMessageClickListener implements View.OnClickListener
{
  final ChatMessageAdapter adapter;
  final int position;
  final Dialog dialog;
  final BaseMessage message;

  DeleteMessageClickListener(ChatMessageAdapter adapter, Dialog dialog, BaseMessage message, int position)
  {
    this.adapter = adapter;
    this.dialog = dialog;
    this.message = message;
    this.position = position;
  }

  @Override
  public final void onClick(View view)
  {
	  dialog.dismiss();
	      adapter.session.getUserStore().deleteChatMsg(message.msg_id);
	      if ((adapter.messages != null) && (!adapter.messages.isEmpty()) && (position >= 0) && (position < adapter.messages.size()))
	      {
	        adapter.messages.remove(position);
	        adapter.notifyDataSetChanged();
	        return;
	      }
	      adapter.notifyDataSetChanged();
  }
}
