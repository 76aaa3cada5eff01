/*
 * Sets the owning UploadProgressCallback's progress label back to 0% when it is posted to the UI
 * thread at upload start.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

final class ProgressResetRunnable implements Runnable
{
  final UploadProgressCallback parent;

  ProgressResetRunnable(UploadProgressCallback parent)
  {
    this.parent = parent;
  }

  @Override
  public final void run()
  {
	  this.parent.textView.setText("0%");
  }
}
