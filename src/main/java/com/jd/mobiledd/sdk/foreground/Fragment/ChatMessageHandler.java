/*
 * Handles bitmap download results: a message whose Bundle carries both a URL and a local path
 * records that path as the conversation's local avatar, asks BitmapCache for the bitmap, and
 * refreshes both list adapters so rows redraw.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.cache.BitmapDownloader;

final class ChatMessageHandler extends Handler
{
	final ChatFragment fragment;
	
	ChatMessageHandler(ChatFragment pfragment)
	{
		fragment = pfragment;
	}
	

	@Override
	public final void handleMessage(Message msg)
	{
		Bundle bundle = msg.getData();
		if (bundle != null)
		{
			String url = bundle.getString(BitmapDownloader.KEY_URL);
			String path = bundle.getString(BitmapDownloader.KEY_PATH);
			// Messages missing either key are ignored.
			if (url != null && path != null)
			{
				fragment.session.getUserStore().updateConversationAvatarLocal(
						fragment.session.userPin,
						fragment.session.appDomain,
						path);
				BitmapCache.getInstance().getBitmap(path);
				fragment.detailAdapter.notifyDataSetChanged();
				fragment.chatAdapter.notifyDataSetChanged();
			}

		}
	
	}
}
