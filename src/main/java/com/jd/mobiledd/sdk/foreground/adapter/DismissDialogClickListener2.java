/*
 * Click listener that closes the dialog passed to it and does nothing else, the same as
 * CancelDialogClickListener.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClickListener2 implements View.OnClickListener
{
	final Dialog dialog;
  final ChatMessageAdapter adapter;

  DismissDialogClickListener2(ChatMessageAdapter paramChatMessageAdapter, Dialog paramDialog)
  {
    this.adapter = paramChatMessageAdapter;
    this.dialog = paramDialog;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.dialog.dismiss();
  }
}
