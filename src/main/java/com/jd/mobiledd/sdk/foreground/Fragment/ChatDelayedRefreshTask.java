/*
 * Runnable that refreshes the chat by calling updateChat on the fragment held by its
 * ChatRefreshTrigger owner.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

final class ChatDelayedRefreshTask implements Runnable
{
	
	final ChatRefreshTrigger owner;
	
	ChatDelayedRefreshTask(ChatRefreshTrigger pOwner)
	{
		owner = pOwner;
	}
	
	@Override
	public final void run()
	{
		owner.fragment.updateChat();
	}
}
