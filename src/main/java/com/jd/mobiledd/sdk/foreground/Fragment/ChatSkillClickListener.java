/*
 * Click handler that opens SkillActivity and finishes the current activity.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.content.Intent;
import android.view.View;

import com.jd.mobiledd.sdk.foreground.activity.SkillActivity;

final class ChatSkillClickListener implements View.OnClickListener
{
	
	final ChatFragment fragment;
	
	ChatSkillClickListener(ChatFragment pFragment)
	{
		fragment = pFragment;
	}
	
	@Override
	public final void onClick(View v)
	{
		Intent toManagerMainView = new Intent();
		// The string goes in an extra named "action", not the Intent's own action; the target
		// class is set explicitly.
		toManagerMainView.putExtra("action",
				"com.jd.start.dd.customer.service.mgr");
		toManagerMainView.setClass(fragment.getActivity(),
				SkillActivity.class);
		fragment.startActivity(toManagerMainView);
		// Needs an attached fragment, since getActivity() is used without a null check.
		fragment.getActivity().finish();
	}
}
