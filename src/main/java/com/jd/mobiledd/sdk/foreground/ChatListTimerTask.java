/*
 * Periodically fetches the current user's recent chat contacts through a TBoChatList HTTP task,
 * with every request triggered by Request_ChatList_Key messages on mHandler. starGetChatList
 * stores the context and posts the first message, and the handler then calls requestJdChatList.
 * The listener that initTask attaches prepares avatars and timestamps, saves the whole list for
 * the user, and schedules the next fetch after DEALY. Failed responses retry after five seconds
 * while mRetryTime allows.
 */
package com.jd.mobiledd.sdk.foreground;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jd.mobiledd.sdk.asyncloadbitmap.ImageLoader;
import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoChatList;
import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.StorageUtils;

import java.util.ArrayList;

public class ChatListTimerTask {

	public static final int Request_ChatList_Key = 1;// 请求最近联系人

	private static ChatListTimerTask inst;
	/**
	 * 1000 * 60 * 30 = 1,800,000 ms between successful fetches.
	 */
	private static int DEALY = 1000 * 60 * 30;// 30分钟

	private Context context;//
	private int mRetryTimeMax = 12;
	/**
	 * One counter for the instance's whole life: starting at 12, the test mRetryTime-- > 0 passes
	 * for 12 down to 1, so at most twelve retries are sent.
	 */
	private int mRetryTime = mRetryTimeMax;

	private TBoChatList mTBoChatList = new TBoChatList();
	/**
	 * Built while context is still null; starGetChatList sets mContext before the first request
	 * can run.
	 */
	private ImageLoader mBitmapLoader = new ImageLoader(context, new Handler() {
		public void handleMessage(Message msg) {
			Bundle h = msg.getData();
			if (h != null) {
				String url = h.getString(ImageLoader.HANDLE_KEY_URL);
				String path = h.getString(ImageLoader.HANDLE_KEY_PATH);
			}
		}
	});
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case Request_ChatList_Key:
				requestJdChatList();
				// Drops any duplicate request messages queued meanwhile, so they don't trigger a
				// second fetch.
				mHandler.removeMessages(Request_ChatList_Key);
				break;
			}
		}
	};
	

	
	
	/**
	 * Synchronized lazy creation, so initTask attaches the result listener exactly once, before
	 * any request.
	 */
	public static synchronized ChatListTimerTask getInst() {
		if (null == inst) {
			inst = new ChatListTimerTask();
			inst.initTask();
		}
		return inst;
	}

	private ChatListTimerTask() {

	}

	/**
	 * 开始 获取ChatList
	 */
	public void starGetChatList(Context c) {
		this.context = c;
		mBitmapLoader.mContext = c;
		// Posted instead of called directly, so the request runs on mHandler's thread.
		mHandler.sendEmptyMessage(Request_ChatList_Key);
	}
	/**初始化任务*/
	private void initTask() {
		HttpTaskRunner.TaskEventListener t = new HttpTaskRunner.TaskEventListener() {
			@Override
			public void onFinished(Message resultMessage) {
				// Results for other request keys or payload types are ignored.
				if (Request_ChatList_Key == resultMessage.what
						&& null != resultMessage.obj
						&& resultMessage.obj instanceof TBoChatList) {
					TBoChatList mTBoChatList = (TBoChatList) resultMessage.obj;
					if (mTBoChatList.responseSuccess()) {
						try {
							Log.d("TAG","ChatListActivity->getJdChatList onFinished -> ");
							// A missing or empty body schedules nothing, so polling stops here.
							if (mTBoChatList.mIepChatList != null
									&& mTBoChatList.mIepChatList.body != null
									&& mTBoChatList.mIepChatList.body.size() > 0) {
								try {
									ForegroundAppSetting setting = ForegroundAppSetting
											.getInstance();
									// Shallow copy: it holds the same Body objects, so the
									// avatarLocal and ts values set below are saved too.
									ArrayList<Object> tmp = new ArrayList<Object>(
											mTBoChatList.mIepChatList.body);
									for (IepChatList.Body conversation : mTBoChatList.mIepChatList.body) {
										if (!TextUtils.isEmpty(conversation.avatar)) {
											String path = StorageUtils
													.getImageCachePath(conversation.avatar);
											conversation.avatarLocal = path;
											Bitmap bit = BitmapCache.getInstance()
													.getBitmap(conversation.avatarLocal);
											// Cache lookups are keyed by local path; a download
											// starts only on a cache miss.
											if (bit == null)
												mBitmapLoader
														.start(conversation.avatar);
										}
										conversation.ts = DateUtils
												.toTimestamp(conversation.datetime);
									}
									setting.getUserStore().saveConversationListAll(
											setting.userPin, tmp);
									// 半个小时再去抓一次
									mHandler.sendEmptyMessageDelayed(
											Request_ChatList_Key, DEALY);
								} catch (Exception e) {
									// Any failure while saving clears pending requests, so polling
									// stops until starGetChatList runs again.
									mHandler.removeMessages(Request_ChatList_Key);
								}
							}
						} catch (Exception e) {
							Log.e("TAG", "GetChatListBroadcastReceiver,Excepton:", e);
						}
					} else {
						// 联系人请求失败后延迟5秒再次请求，次数受 mRetryTime 限制
						if (mRetryTime-- > 0) {
							mHandler.sendEmptyMessageDelayed(
									Request_ChatList_Key, 5000);
						}
						return;
					}
				}

			}
		};
		mTBoChatList.setOnEventListener(t);
	}
	/**请求chatlist*/
	private void requestJdChatList() {
		// If anything here throws, the request is silently skipped
		// and no retry is scheduled.
		try {
			// Clears queued triggers so this request is the only one outstanding.
			mHandler.removeMessages(Request_ChatList_Key);
			// uid and aid are re-read on every request, so a changed login takes effect on the
			// next fetch.
			mTBoChatList.uid = ForegroundAppSetting.getInstance().userPin;
			mTBoChatList.aid = ForegroundAppSetting.getInstance().userAid;
			mTBoChatList.execute();

		} catch (Exception e) {

		}
	}

}
