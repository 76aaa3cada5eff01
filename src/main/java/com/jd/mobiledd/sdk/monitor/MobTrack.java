/*
 * Queues monitoring records into a local store and uploads them in batches of up to ten, with all
 * queue work done by one background HandlerThread. putTrack builds a MonitorEntity and posts
 * SAVE_DATA. The handler saves it, then posts FIND_DATA on Wi-Fi or FIND_DATA_PRIORITY otherwise.
 * A find reads rows not already being uploaded and posts UPLOAD_DATA, and uploadTask sends them
 * from the main thread. The result comes back as UPLOAD_SUCCESS, which deletes the rows and
 * searches again, or UPLOAD_FAILURE, which only releases the ids. When a query finds nothing the
 * thread is quit, and the next send starts it again.
 */
package com.jd.mobiledd.sdk.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.db.bean.MonitorEntity;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoEventTrack;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.DeviceInfo;
import com.jd.mobiledd.sdk.utils.NetworkUtil;
import com.jd.mobiledd.sdk.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class MobTrack {
	public static final String TAG = "MobTrack";
	
	/**
	 * Message codes for TrackHandler; only positive codes are handled, so each of these must stay
	 * above zero.
	 */
	private static final int SAVE_DATA = 1;
	private static final int FIND_DATA = 2;
	private static final int FIND_DATA_PRIORITY = 3;
	private static final int UPLOAD_DATA = 4;
	private static final int UPLOAD_SUCCESS = 5;
	private static final int UPLOAD_FAILURE = 6;

	/**
	 * Row ids in an upload that has not yet finished, mapped to their entities. Ids are added in
	 * getTrackEntity and removed on success or failure, so a row is never put into two batches at
	 * once. Example: while rows 1 to 10 are in flight, a new save triggers a find that returns 1
	 * to 10 again; all are skipped and nothing is uploaded.
	 */
	private static ConcurrentHashMap mConcurrentHashMap = new ConcurrentHashMap();

	/**
	 * 投递到数据埋点库中
	 */
	public static void putTrack(String api, String protocolTypeStr, int errorType, String content, String remark,
			int priority) {
		// Any failure while building or posting the record is printed and swallowed, so tracking
		// never throws into the caller.
		try {
			MonitorEntity entity = new MonitorEntity();
			entity.priority = priority;
			entity.data = entity.new Data();
			entity.data.pin = UserSession.getInstance().pin;
			entity.data.api = api;
			entity.data.clienttype = "bundle-dongdong-v4.0";
			// This overload stamps the local clock; the Context overload below uses
			// DateUtils.currentServerTime instead.
			entity.data.uploadTime = DateUtils.formatTime(System.currentTimeMillis());
			entity.data.errorType = errorType;
			entity.data.netType = NetworkUtils.getNetworkTypeName();
			entity.data.msgID = "";
			entity.data.sid = "";
			entity.data.content = content;
			entity.data.remark = remark;
			entity.data.version = DeviceInfo.getAppVersion();
			entity.data.subVersion = "-224";
			entity.data.phoneModel = DeviceInfo.getModel();
			entity.data.phoneBrand = DeviceInfo.getBrand();
			entity.data.osVersion = "" + DeviceInfo.getSdkVersion();
			entity.data.phone = DeviceInfo.getPhoneNumber();
			// The type label always gets the fixed suffix appended, so callers pass only the bare
			// type name.
			entity.data.protocolTypeStr = protocolTypeStr + "异常：";

			Message msg = Message.obtain();
			msg.what = SAVE_DATA;
			msg.obj = entity;
			// The 100 ms delay leaves a SAVE_DATA message pending on the queue, and destroyThread
			// checks for such a message before it quits the thread.
			MyHandlerThread.prepareThread();
			MyHandlerThread.sendDelay(msg, 100);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same record as the overload above, but the session, network type, app version and phone
	 * number are read through the given Context.
	 */
	public static void putTrack(Context context, String api, String protocolTypeStr, int errorType, String content,
			String remark, int priority) {
		try {
			MonitorEntity entity = new MonitorEntity();
			entity.priority = priority;
			entity.data = entity.new Data();
			entity.data.pin = UserSession.getInstance(context).pin;
			entity.data.api = api;
			entity.data.clienttype = "bundle-dongdong-v4.0";
			entity.data.uploadTime = DateUtils.currentServerTime();
			entity.data.errorType = errorType;
			entity.data.netType = NetworkUtil.getNetworkTypeName(context);
			entity.data.msgID = "";
			entity.data.sid = "";
			entity.data.content = content;
			entity.data.remark = remark;
			entity.data.version = DeviceInfo.getAppVersion(context);
			entity.data.subVersion = "-224";
			entity.data.phoneModel = DeviceInfo.getModel();
			entity.data.phoneBrand = DeviceInfo.getBrand();
			entity.data.osVersion = "" + DeviceInfo.getSdkVersion();
			entity.data.phone = DeviceInfo.getPhoneNumber(context);
			entity.data.protocolTypeStr = protocolTypeStr + "异常：";

			Message msg = Message.obtain();
			msg.what = SAVE_DATA;
			msg.obj = entity;
			MyHandlerThread.prepareThread();
			MyHandlerThread.sendDelay(msg, 100);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上报埋点数据
	 */
	public static void uploadTrack() {
		try {
			// The network type picks the query. On Wi-Fi any rows are fetched; otherwise the store
			// is asked with its priority flag set.
			if (NetworkUtils.isWifiConnected()) {
				// 当前Wifi联网 继续刷表
				Message msg = Message.obtain();
				msg.what = FIND_DATA;
				MyHandlerThread.prepareThread();
				MyHandlerThread.send(msg);
			} else {
				// 非Wifi联网 检测一下优先级
				Message msg = Message.obtain();
				msg.what = FIND_DATA_PRIORITY;
				MyHandlerThread.prepareThread();
				MyHandlerThread.send(msg);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches without the priority flag whatever the network type is.
	 */
	public static void uploadAllTrack() {
		Message msg = Message.obtain();
		msg.what = FIND_DATA;
		MyHandlerThread.prepareThread();
		MyHandlerThread.send(msg);
	}

	/**
	 * 查找待上报数据，无数据时结束工作线程
	 */
	public static TrackEntity getTrackEntity(int limit, boolean checkPriority) {
		// Returns null when the store has no rows and also stops the worker thread. When every row
		// found is already in the map, it returns an entity with empty lists; callers treat that
		// like null, but the thread keeps running.
		TrackEntity entity = null;
		ArrayList<MonitorEntity> top10 = null;
		if (checkPriority) {
			top10 = ForegroundAppSetting.getInstance().getUserStore().findMonitorEntities(limit, true);
		} else {
			top10 = ForegroundAppSetting.getInstance().getUserStore().findMonitorEntities(limit, false);
		}
		if (top10 != null && !top10.isEmpty()) {
			entity = new TrackEntity();
			entity.data = new ArrayList<MonitorEntity.Data>();
			entity.ids = new ArrayList<Integer>();
			for (MonitorEntity monitorEntity : top10) {
				// Rows still in flight are skipped; the rest are claimed here, before the upload
				// starts.
				if (!mConcurrentHashMap.containsKey(monitorEntity.mId)) {
					entity.ids.add(monitorEntity.mId);
					entity.data.add(monitorEntity.data);
					mConcurrentHashMap.put(monitorEntity.mId, monitorEntity);
				}

			}
		} else {
			// The thread quits only if no SAVE_DATA is waiting; a later send or sendDelay creates
			// a new one.
			MyHandlerThread.destroyThread();
		}
		return entity;
	}

	/**
	 * Every outcome is sent back to the worker thread as a message, so the map and the table are
	 * changed on one thread only. HTTP tasks are built on the main thread, so the request is made
	 * from there.
	 */
	public static void uploadTask(final TrackEntity entity) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				final TBoEventTrack task = new TBoEventTrack();
				task.putParams(entity);
				task.setOnEventListener(new HttpTaskRunner.TaskEventListener() {

					@Override
					public void onFinished(Message msg) {
						// Only a reply with code 1 counts as success and deletes rows. Any other
						// outcome only releases the ids; the rows stay in the table and are picked
						// again by a later query.
						Message msg_ = Message.obtain();
						msg_.what = task.responseSuccess() ? UPLOAD_SUCCESS : UPLOAD_FAILURE;
						msg_.obj = entity;
						MyHandlerThread.prepareThread();
						MyHandlerThread.send(msg_);
					}
				});
				task.execute();
			}
		});
	}

	public static final class TrackHandler extends Handler {

		public TrackHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Any code of zero or below, including -1, is ignored.
				if (msg.what != -1 && msg.what > 0) {
					if (msg.what == SAVE_DATA) {
						// 保存数据
						final MonitorEntity entity = (MonitorEntity) msg.obj;
						ForegroundAppSetting.getInstance().getUserStore().saveMonitorEntity(entity);

						// 判断当前WIFI是否联网,联网继续刷表,否则检测优先级
						if (NetworkUtils.isWifiConnected()) {
							// 当前Wifi联网 继续刷表
							Message msg2 = Message.obtain();
							msg2.what = FIND_DATA;
							MyHandlerThread.prepareThread();
							MyHandlerThread.sendDelay(msg2, 100);
						} else {
							// 非Wifi联网 检测一下优先级
							Message msg2 = Message.obtain();
							msg2.what = FIND_DATA_PRIORITY;
							MyHandlerThread.prepareThread();
							MyHandlerThread.sendDelay(msg2, 100);
						}

					} else if (msg.what == FIND_DATA) {
						// 查表Top10数据
						TrackEntity entity = MobTrack.getTrackEntity(10, false);
						if (entity != null && entity.data != null && !entity.data.isEmpty()) {
							Message msg2 = Message.obtain();
							msg2.what = UPLOAD_DATA;
							msg2.obj = entity;
							MyHandlerThread.prepareThread();
							MyHandlerThread.send(msg2);
						}
					} else if (msg.what == UPLOAD_DATA) {
						// 上报数据
						TrackEntity entity = (TrackEntity) msg.obj;
						MobTrack.uploadTask(entity);

					} else if (msg.what == UPLOAD_SUCCESS) {
						// 成功上报数据
						TrackEntity entity = (TrackEntity) msg.obj;
						// 删除表数据
						if (entity != null && entity.ids != null) {
							// Each id is deleted from the store and released from the map. Then a
							// new find runs right away, so batches keep draining until a query
							// comes back empty and stops the thread.
							int size = entity.ids.size();
							for (int i = 0; i < size; i++) {
								ForegroundAppSetting.getInstance().getUserStore()
										.deleteMonitorEntityItem(entity.ids.get(i));
								mConcurrentHashMap.remove(entity.ids.get(i));
							}
						}

						boolean status = NetworkUtils.isWifiConnected();
						Message msg2 = Message.obtain();
						if (status) {
							msg2.what = FIND_DATA;
						} else {
							msg2.what = FIND_DATA_PRIORITY;
						}
						MyHandlerThread.prepareThread();
						MyHandlerThread.send(msg2);

					} else if (msg.what == FIND_DATA_PRIORITY) {
						// 根据优先级查询数据
						TrackEntity entity = MobTrack.getTrackEntity(10, true);
						if (entity != null && entity.data != null && !entity.data.isEmpty()) {
							Message msg2 = Message.obtain();
							msg2.what = UPLOAD_DATA;
							msg2.obj = entity;
							MyHandlerThread.prepareThread();
							MyHandlerThread.send(msg2);
						}

					} else if (msg.what == UPLOAD_FAILURE) {
						// 将当前上报`key`数据剥离Map
						TrackEntity entity = (TrackEntity) msg.obj;
						if (entity != null && entity.ids != null) {
							// Only the in-flight marks are cleared; the rows stay stored and can
							// be picked by the next find.
							for (int i = 0; i < entity.ids.size(); i++) {
								mConcurrentHashMap.remove(entity.ids.get(i));
							}
						}
					}

				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	// 工作线程
	public static class MyHandlerThread extends HandlerThread {
		static MyHandlerThread mInstance = null;
		static TrackHandler mHandler = null;

		public MyHandlerThread() {
			super(TAG);
		}

		/**
		 * Both the method and the inner block lock the class, so only one thread is ever created.
		 * getLooper waits until the started thread has its Looper, so the handler is bound to a
		 * live queue.
		 */
		public static synchronized void prepareThread() {
			try {
				if (mInstance == null) {
					synchronized (MyHandlerThread.class) {
						if (mInstance == null) {
							mInstance = new MyHandlerThread();
						}
						mInstance.start();
						mHandler = new TrackHandler(mInstance.getLooper());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public static synchronized void send(Message msg) {
			try {
				// If the thread was stopped, it is started again here before the message is sent.
				prepareThread();
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public static synchronized void sendDelay(Message msg, int millis) {
			try {
				prepareThread();
				mHandler.sendMessageDelayed(msg, millis);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Unlike send and sendDelay, this does not start the thread. With no handler, the
		 * exception is caught and printed and the task does not run.
		 */
		public static void Post(Runnable task) {
			try {
				mHandler.post(task);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public static void postDelay(Runnable task, int millis) {
			try {
				mHandler.postDelayed(task, millis);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public static synchronized void destroyThread() {
			try {
				// The thread is kept while a SAVE_DATA is still queued, so a record posted through
				// putTrack is not dropped by quit.
				if (mInstance != null && (mHandler == null || !mHandler.hasMessages(SAVE_DATA))) {
					mInstance.quit();
					mInstance = null;
					mHandler = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
