/*
 * Shows the percentage stored in the adapter's title on the parent's label, so a title of "42"
 * displays "42%".
 */
package com.jd.mobiledd.sdk.foreground.adapter;

final class ProgressUpdateRunnable implements Runnable
{
	final UploadProgressCallback parent;

  ProgressUpdateRunnable(UploadProgressCallback parent)
  {
    this.parent = parent;
  }

  @Override
  public final void run()
  {
    this.parent.textView.setText(this.parent.adapter.title + "%");
  }
}
