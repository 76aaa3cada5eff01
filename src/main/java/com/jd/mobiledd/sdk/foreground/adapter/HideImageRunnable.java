/*
 * Runnable that stops any animation on the given image view and sets it to GONE so it takes no
 * layout space. It touches views, so it has to run on the UI thread.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;
import android.widget.ImageView;

final class HideImageRunnable implements Runnable
{
  final ImageView imageView;
  final ChatMessageAdapter adapter;

  HideImageRunnable(ChatMessageAdapter adapter, ImageView imageView)
  {
    this.imageView = imageView;
    this.adapter = adapter;
  }

  @Override
  public final void run() {
	  imageView.clearAnimation();
	  imageView.setVisibility(View.GONE);
	  }
}
