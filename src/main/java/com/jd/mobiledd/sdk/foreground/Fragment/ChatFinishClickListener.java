/*
 * Click handler that dismisses the alert dialog when one exists and finishes the host activity.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.view.View;

final class ChatFinishClickListener implements View.OnClickListener
{
	final ChatFragment fragment;
	
	ChatFinishClickListener(ChatFragment pfragment)
	{
		fragment = pfragment;
	}
	
	@Override
	public final void onClick(View v)
	{
		if (fragment.alertDialog != null)
		{
			fragment.alertDialog.dismiss();
		}
		// getActivity() returns null after the fragment is detached, so finish is skipped in that
		// case.
		if (fragment.getActivity() != null)
		{
			fragment.getActivity().finish();
		}
	}
}
