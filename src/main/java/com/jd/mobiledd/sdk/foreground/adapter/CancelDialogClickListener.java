/*
 * Click listener that closes the dialog it was given and leaves all message data as it is.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Dialog;
import android.view.View;

final class CancelDialogClickListener implements View.OnClickListener
{
  final Dialog dialog;
  final ChatMessageAdapter adapter;

  CancelDialogClickListener(ChatMessageAdapter adapter, Dialog dialog)
  {
    this.dialog = dialog;
    this.adapter = adapter;
  }

  @Override
  public final void onClick(View view)
  {
    this.dialog.dismiss();
  }
}
