package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * The conversation rows of the chat screen's side list; the rows are those of the chat list.
 */
public final class SlideMenuChatListAdapter extends ChatListAdapter {

	public SlideMenuChatListAdapter(Activity activity, ListView listView) {
		super(activity);
	}

	public void setItems(ArrayList<Object> list) {
		setData(list);
	}
}
