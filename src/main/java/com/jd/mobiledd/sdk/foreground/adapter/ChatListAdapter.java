/*
 * Binds conversation rows for a list view. refresh reads each row's unread count and last message
 * from the user store into the row objects, then asks the BitmapDownloader for avatars not yet
 * cached; the downloader was given an AdapterRefreshHandler holding this adapter. getView reads
 * only the row objects and the bitmap cache, so store lookups happen in refresh or refreshItem,
 * not while scrolling. Every element of the data list must be an IepChatList.Body, since each path
 * casts to it.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.cache.BitmapDownloader;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.DrawableGrayscale;
import com.jd.mobiledd.sdk.utils.StorageUtils;

import java.util.ArrayList;

/**
 * Conversation rows (IepChatList.Body): avatar, grayed while the waiter is offline, name, last
 * message, its time and the unread count. The list is the caller's, kept by reference, so rows the
 * caller adds or removes show after the next refresh. Unread counts and last messages are read from
 * the user store.
 */
public class ChatListAdapter extends BaseAdapter {

	final Activity activity;
	private final LayoutInflater inflater;
	private final BitmapDownloader avatarLoader;
	/**
	 * Starts empty, so before setData the list shows no rows and refresh does nothing.
	 */
	private ArrayList<Object> data = new ArrayList<Object>();

	public ChatListAdapter(Activity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.avatarLoader = new BitmapDownloader(activity, new AdapterRefreshHandler(this));
	}

	/**
	 * Only swaps the reference and triggers no redraw; call refresh or notifyDataSetChanged
	 * afterwards to show the new rows.
	 */
	public void setData(ArrayList<Object> list) {
		this.data = list;
	}

	public ArrayList<Object> getData() {
		return data;
	}

	/**
	 * Rereads every row's unread count and last message, then fetches missing avatars.
	 */
	public void refresh() {
		getUnreadMsgAndLastMsg();
		startDownloadBitmap();
	}

	/**
	 * Updates one row and redraws the list, but starts no avatar downloads, unlike refresh.
	 */
	public void refreshItem(IepChatList.Body body) {
		getUnreadMsgAndLastMsg(body);
	}

	public void getUnreadMsgAndLastMsg() {
		for (Object item : data) {
			readUnreadAndLast((IepChatList.Body) item);
		}
		notifyDataSetChanged();
	}

	public void getUnreadMsgAndLastMsg(IepChatList.Body body) {
		readUnreadAndLast(body);
		notifyDataSetChanged();
	}

	/**
	 * Starts a download for every avatar that is not in the bitmap cache yet; the list is redrawn
	 * when one arrives.
	 */
	public void startDownloadBitmap() {
		for (Object item : data) {
			String avatar = ((IepChatList.Body) item).avatar;
			if (!TextUtils.isEmpty(avatar)
					&& BitmapCache.getInstance().getBitmap(StorageUtils.getImageCachePath(avatar)) == null) {
				avatarLoader.loadBitmap(avatar);
			}
		}
	}

	/**
	 * The unread count is always overwritten. Text, time and the smiley span change only when the
	 * last message is a TcpDownAnswer or TcpUpAsk; a null or other object leaves the previous
	 * values.
	 */
	private void readUnreadAndLast(IepChatList.Body body) {
		ForegroundAppSetting setting = ForegroundAppSetting.getInstance();
		body.unReadMsgNum = setting.getUserStore().getUnreadChatMsgCountFromUser(setting.userPin, body.id);
		Object last = setting.getUserStore().getLastChatMsgOfConversation(setting.userPin, body.id);
		TcpUpAsk.Body lastBody = null;
		if (last instanceof TcpDownAnswer) {
			lastBody = ((TcpDownAnswer) last).body;
		} else if (last instanceof TcpUpAsk) {
			lastBody = ((TcpUpAsk) last).body;
		}
		if (lastBody != null) {
			body.text = lastBody.msgtext.D;
			body.datetime = ((BaseMessage) last).timestamp;
			// The smiley-parsed span is kept beside the plain text so getView can show it without
			// parsing again.
			body.cs = ChatMessageAdapter.toSmileySpan(body.text);
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.jd_dongdong_sdk_chat_list_msg, parent, false);
			holder = new RowHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_chat_list_avatar);
			holder.unread = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_chat_list_unread);
			holder.time = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_chat_list_time);
			holder.name = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_chat_list_name);
			holder.text = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_chat_list_text);
			convertView.setTag(holder);
		} else {
			holder = (RowHolder) convertView.getTag();
		}
		IepChatList.Body body = (IepChatList.Body) data.get(position);
		// Only status 1 counts as online; any other value, 0 included, shows the avatar in
		// grayscale.
		boolean online = body.status == 1;

		Bitmap bitmap = TextUtils.isEmpty(body.avatar) ? null
				: BitmapCache.getInstance().getBitmap(StorageUtils.getImageCachePath(body.avatar));
		if (bitmap != null) {
			if (online) {
				holder.avatar.setImageBitmap(bitmap);
			} else {
				holder.avatar.setImageDrawable(DrawableGrayscale.grayscaleFromBitmap(activity, bitmap));
			}
		} else {
			// Without a cached bitmap, the service desk id "jdserver.com" gets the fixed desk
			// picture and every other id the generic one.
			int resId = "jdserver.com".equals(body.id) ? R.drawable.jd_dongdong_sdk_pic_jd114
					: R.drawable.jd_dongdong_sdk_pic_girl114;
			if (online) {
				holder.avatar.setImageResource(resId);
			} else {
				holder.avatar.setImageDrawable(DrawableGrayscale.grayscaleFromResource(activity, resId));
			}
		}

		holder.name.setText(TextUtils.isEmpty(body.nickname) ? body.id : body.nickname);
		// The parsed span wins; the raw text shows only for rows never given a span.
		holder.text.setText(body.cs != null ? body.cs : body.text);
		holder.time.setText(TextUtils.isEmpty(body.datetime) ? "" : DateUtils.formatRelativeTime(body.datetime));
		// Recycled rows must hide the badge explicitly, or an old count would stay; for example 3
		// shows "3", while 0 or below hides it.
		if (body.unReadMsgNum > 0) {
			holder.unread.setVisibility(View.VISIBLE);
			holder.unread.setText(String.valueOf(body.unReadMsgNum));
		} else {
			holder.unread.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the five looked-up views so findViewById runs once per inflated row; it is stored as
	 * the view's tag.
	 */
	private static final class RowHolder {
		ImageView avatar;
		TextView unread;
		TextView time;
		TextView name;
		TextView text;
	}
}
