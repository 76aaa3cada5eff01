/*
 * Click handler that dismisses the fragment's alert dialog, if any, and finishes the host
 * activity.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.view.View;

final class ChatCloseClickListener implements View.OnClickListener
{

	final ChatFragment fragment;

	ChatCloseClickListener(ChatFragment pfragment)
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
		// getActivity() is null once the fragment is detached, and finishing is skipped then.
		if (fragment.getActivity() != null)
		{
			fragment.getActivity().finish();
		}
	}
}
