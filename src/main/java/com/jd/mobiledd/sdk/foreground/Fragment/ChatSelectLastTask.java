/*
 * Selects the first previously shown row after older messages are prepended, then stores the new
 * shown count in refreshMsgNum.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.widget.ListView;

final class ChatSelectLastTask implements Runnable
{
	final ChatRefreshCompleteTask task;
	
	ChatSelectLastTask(ChatRefreshCompleteTask pTask)
	{
		task = pTask;
	}
	
	@Override
	public final void run()
	{
		ListView actualListView = (ListView) task.owner.fragment.pullRefreshListView
				.getRefreshableView();
		// With 20 shown, 10 prepended and no system rows the adapter has 30, so row 10 is selected
		// and refreshMsgNum becomes 30.
		actualListView
				.setSelection(task.owner.fragment.chatAdapter
						.getCount()
						- task.owner.fragment.refreshMsgNum
						- task.owner.fragment.systemMsgNum);
		task.owner.fragment.refreshMsgNum = task.owner.fragment.chatAdapter.getCount()
				- task.owner.fragment.systemMsgNum;
	}
}
