/*
 * Pull-to-refresh handler that pages older messages from the local user store into the front of
 * the fragment's message list, at most 10 per pull, then posts ChatRefreshCompleteTask after
 * ChatFragment.REFRESH_DELAY to finish the refresh.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jd.mobiledd.sdk.utils.Logger;

import java.util.ArrayList;

final class ChatRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>
{
	
	final ChatFragment fragment;
	
	final View view;
	
	ChatRefreshListener(ChatFragment pfragment,View pview)
	{
		fragment = pfragment;
		view = pview;
	}

	@Override
	public final void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		int currentMsgNum = 0;
		// Messages are looked up under "jdserver.com" unless custom domains are enabled, then
		// under the session's app domain; the same value serves the count and the query.
		String cTyep= "jdserver.com";
		if(fragment.serviceConfig.customDomainEnabled)
		{
			cTyep = fragment.session.appDomain;
		}
		currentMsgNum = fragment.session.getUserStore().getChatMsgCountWithUser(
				fragment.session.userPin,
				cTyep);
		Logger.d("systemMsgNum ", String.valueOf(fragment.systemMsgNum));
		Logger.d("mChatAdapter.getCount() ",
				String.valueOf(fragment.chatAdapter.getCount()));

		Logger.d("refreshMsgNum ",
				String.valueOf(fragment.refreshMsgNum));
		Logger.d("systemMsgNum ", String.valueOf(fragment.systemMsgNum));

		// Stored messages already shown: adapter rows minus system rows.
		fragment.refreshMsgNum = fragment.chatAdapter.getCount()
				- fragment.systemMsgNum;
		// load up to 10 older messages from the local store, in front of the shown ones
		if (fragment.refreshMsgNum + 10 <= currentMsgNum)
		{
			// With 35 stored and 20 shown, the query gets 5 and 10.
			ArrayList<Object> list = fragment.session
					.getUserStore()
					.getChatMsgLimit(
							fragment.chatTarget,
							cTyep,
							currentMsgNum
									- fragment.refreshMsgNum
									- 10, 10, false);
			// A null result adds nothing.
			if (list != null)
			{
				fragment.messages.addAll(0, list);
			}

		} else if (fragment.refreshMsgNum < currentMsgNum)
		{
			// With 25 stored and 20 shown this gets 0 and 5; with none left nothing is added, but
			// the completion task still runs.
			ArrayList<Object> list = fragment.session
					.getUserStore()
					.getChatMsgLimit(
							fragment.chatTarget,
							cTyep, 0,
							currentMsgNum
									- fragment.refreshMsgNum, false);
			if (list != null)
			{
				fragment.messages.addAll(0, list);
			}

		}
		refreshView.postDelayed(new ChatRefreshCompleteTask(this, refreshView,
				currentMsgNum), ChatFragment.REFRESH_DELAY);
	}

}
