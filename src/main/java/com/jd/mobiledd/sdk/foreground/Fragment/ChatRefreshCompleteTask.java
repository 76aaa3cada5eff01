/*
 * Runs after the pull-to-refresh delay to end the refresh, redraw the list, schedule
 * ChatSelectLastTask, and turn off pulling once all stored messages are shown.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class ChatRefreshCompleteTask implements Runnable
{
	
	final ChatRefreshListener owner;
	
	final PullToRefreshBase base;
	
	/**
	 * Stored message count read when the refresh began.
	 */
	final int position;
	
	ChatRefreshCompleteTask(ChatRefreshListener refreshListener,PullToRefreshBase mpull,int pposition)
	{
		owner=refreshListener;
		base=mpull;
		position=pposition;
	}
	
	@Override
	public final void run()
	{
		owner.fragment.pullRefreshListView
				.onRefreshComplete();
		owner.fragment.chatAdapter
				.notifyDataSetChanged();
		// Posted so the selection runs after this task, once the list holds the new data.
		base.post(new ChatSelectLastTask(this));

		// every stored message is shown, nothing more to pull
		if (owner.fragment.chatAdapter.getCount()
				- owner.fragment.systemMsgNum == position)
			owner.fragment.pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}
}
