package com.jd.mobiledd.sdk.foreground.Fragment;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jd.mobiledd.sdk.utils.Logger;

import java.util.ArrayList;

/**
 * Pull-to-refresh handler for ChatEditFragment. It pages older stored messages in at the front of
 * the message list.
 */
final class ChatEditRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>
{
	
	final ChatEditFragment fragment;
	
	final View view;
	
	ChatEditRefreshListener(ChatEditFragment pfragment,View pview)
	{
		fragment = pfragment;
		view = pview;
	}
	
	@Override
	public final void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		int currentMsgNum = 0;
		// The peer is "jdserver.com" unless the chat is with a pop waiter, whose pin is used then.
		// The same value is used for both the count and the query.
		String cTyep="jdserver.com";
		if(fragment.mainFragment.waiterIsPop)
		{
			cTyep = fragment.foregroundManager.name;
		}
		currentMsgNum = fragment.foregroundManager.getUserStore().getChatMsgCountWithUser(
				fragment.foregroundManager.userPin,
				cTyep);
		Logger.d("systemMsgNum ", String.valueOf(fragment.systemMsgNum));
		Logger.d("mChatAdapter.getCount() ",
				String.valueOf(fragment.adapter.getCount()));

		Logger.d("refreshMsgNum ",
				String.valueOf(fragment.refreshMsgNum));
		Logger.d("systemMsgNum ", String.valueOf(fragment.systemMsgNum));

		// This counts stored messages already shown, meaning adapter rows minus system messages.
		fragment.refreshMsgNum = fragment.adapter.getCount()
				- fragment.systemMsgNum;
		// load up to 10 older messages from the local store, in front of the shown ones
		if (fragment.refreshMsgNum + 10 <= currentMsgNum)
		{
			// Example: with 35 stored and 12 shown, the read starts at offset 13 and takes 10.
			ArrayList<Object> list = fragment.foregroundManager
					.getUserStore()
					.getChatMsgLimit(
							fragment.userId,
							cTyep,
							currentMsgNum
									- fragment.refreshMsgNum
									- 10, 10, false);
			if (list != null)
			{
				fragment.messages.addAll(0, list);
			}

		} else if (fragment.refreshMsgNum < currentMsgNum)
		{
			ArrayList<Object> list = fragment.foregroundManager
					.getUserStore()
					.getChatMsgLimit(
							fragment.userId,
							cTyep, 0,
							currentMsgNum
									- fragment.refreshMsgNum, false);
			if (list != null)
			{
				fragment.messages.addAll(0, list);
			}

		}
		// Completion runs after REFRESH_DELAY. It carries the stored total so it can turn pulling
		// off.
		refreshView.postDelayed(new RefreshCompleteRunnable(this, refreshView,
				currentMsgNum), ChatEditFragment.waitDelay);
	}
}
