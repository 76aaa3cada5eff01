/*
 * Runnable that asks the chat fragment to refresh through updateChat.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

final class ChatUpdateTask implements Runnable
{
	
	final ChatFragment fragment;
	
	ChatUpdateTask(ChatFragment pFragment)
	{
		fragment = pFragment;
	}
	
	@Override
	public final void run()
	{
		fragment.updateChat();
		
	}
}
