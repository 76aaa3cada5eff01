package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Dialog;
import android.view.View;

import com.jd.mobiledd.sdk.message.BaseMessage;

/**
 * Confirms deleting one message from both the store and the visible list.
 */
final class DeleteMessageClickListener implements View.OnClickListener
{
  final ChatMessageAdapter adapter;
  final int position;
  final Dialog dialog;
  final BaseMessage message;

  DeleteMessageClickListener(ChatMessageAdapter paramChatMessageAdapter, Dialog paramDialog, BaseMessage paramBaseMessage, int paramInt)
  {
    this.adapter = paramChatMessageAdapter;
    this.dialog = paramDialog;
    this.message = paramBaseMessage;
    this.position = paramInt;
  }

  @Override
  public final void onClick(View paramView)
  {
	  dialog.dismiss();
	      // The store delete uses msg_id regardless of position, so it runs even when the list row
	      // is gone.
	      adapter.session.getUserStore().deleteChatMsg2(message.msg_id);
	      if ((adapter.messages != null) && (!adapter.messages.isEmpty()) && (position >= 0) && (position < adapter.messages.size()))
	      {
	        adapter.messages.remove(position);
	        adapter.notifyDataSetChanged();
	        return;
	      }
	      // The list is refreshed even when position was out of range.
	      adapter.notifyDataSetChanged();
  }
}
