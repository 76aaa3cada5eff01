/*
 * Static entry point of the IM SDK, holding one context, the current user pin and two broadcast
 * receivers for the whole process. init must run first: it keeps the first non-null context, and
 * launcer, startAsk, the register calls and Notifier all use that context. launcer stores the pin,
 * rebuilds ForegroundAppSetting, saves the pin for auto-login and logs in. startAsk opens the chat
 * or skill screen. The clear, update and query helpers pass the static pin to the user store, so
 * they act on whichever user launcer or startAsk last set. The three quit methods tear the session
 * down to different depths.
 */
package com.jd.mobiledd.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.foreground.Fragment.MainFragment;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.activity.SkillActivity;
import com.jd.mobiledd.sdk.foreground.ipc.IpcTransferMessageEntity;
import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.MemoryCache;
import com.jd.mobiledd.sdk.utils.StorageUtils;

public class JdImSdkWrapper{
	/**用户pin**/
	private static String pin;
	
	/**自定义Receivn过滤Action**/
	private static ReceiveAuthPacketBroadcast authReceiver = new ReceiveAuthPacketBroadcast();
	/**
	 * Elapsed-realtime milliseconds of the last activity start in startAsk; 0 until the first
	 * start. It is only updated after a start succeeds.
	 */
	static long lastAskTime = 0;

	/**自定义Remove过滤Action**/
	private static PackageInstallRemoveReciver packageReceiver = new PackageInstallRemoveReciver();

	/**Context**/
	private static Context context;
	
	/**是否在AURA环境中**/
	private static boolean inAura;

	/**获取context**/
	public static Context appContext() throws NullPointerException {
		// Throws rather than returning null, so callers must handle the exception instead of
		// checking for null.
		if (context == null) {
			throw new NullPointerException("context is null.");
		}
		return context;
	}

	/**注册Receive**/
	public static void registReceive() {
		// If init has not run yet, context is null and registration throws. That exception is
		// printed and swallowed, and the receiver stays unregistered.
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("jd.im.sdk.packet.send_aura");
			filter.addAction("jd.im.sdk.packet.receive_aura");
			context.registerReceiver(authReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//注销Receive**/
	public static void unRegistReceive() {
		// Exceptions are swallowed, for example the IllegalArgumentException Android throws for a
		// receiver that is not registered. This lets the quit methods unregister repeatedly.
		try {
			context.unregisterReceiver(authReceiver);
		} catch (Exception e) {
		}
	}

	//注册Remove**/
	public static void registRemove() {
		try {
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			myIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			// Package added and removed broadcasts carry a package: URI as data, so without this
			// scheme the filter would match none of them.
			myIntentFilter.addDataScheme("package");
			context.registerReceiver(packageReceiver, myIntentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//注销Remove*/
	public static void unRegistRemove() {
		try {
			context.unregisterReceiver(packageReceiver);
		} catch (Exception e) {
		}

	}

	/**初始化为登录提供Context**/
	public static void init(Context context) throws Exception {
		Logger.d("TAG", "JdImSdkWrapper->init()... ");
		// Only the first non-null context is kept; later calls with another context leave it
		// unchanged but still re-create ForegroundAppSetting. Failures in that setup are silently
		// ignored.
		if (context == null) {
			throw new NullPointerException("JdImSdkWrapper context is null.");
		}
		if (JdImSdkWrapper.context == null) {
			JdImSdkWrapper.context = context;
		}
		try {
			ForegroundAppSetting.createInstance(context);
			ForegroundAppSetting.getInstance().init();
		} catch (Exception e) {
		}
	}

	/**启动并使用Jimmy**/
	public static void launcer() throws Exception {
		// Uses the pin already held by ForegroundAppSetting; a null pin there fails at the null
		// check below.
		launcer(ForegroundAppSetting.getInstance().userPin);
	}

	/**启动并使用Jimmy**/
	public static void launcer(String pin) throws Exception {
		Logger.d("TAG", "JdImSdkWrapper->launcer(" + pin + ")");
		if (context == null) {
			throw new NullPointerException("context is null.");
		}
		if (pin == null) {
			throw new NullPointerException("pin is null.");
		}
		JdImSdkWrapper.pin = pin;
		try {
			// The pin is set before createInstance and init as well as after them.
			ForegroundAppSetting.getInstance().userPin = pin;
			ForegroundAppSetting.createInstance(context);
			ForegroundAppSetting.getInstance().init();
			// init loads the stored login's pin; the pin passed in is the one this session uses.
			ForegroundAppSetting.getInstance().userPin = pin;
			// The pin is saved under the key "pin". commit writes synchronously before auto-login
			// is updated.
			SharedPreferences prefs = context.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("pin", pin);
			editor.commit();
			ForegroundAppSetting.getInstance().getUserStore().updatePinForAutoLogin(pin);
		} catch (Exception e) {
			// Rethrowing means login below runs only after every setup step succeeded, although
			// the static pin is already replaced by then.
			throw e;
		}
		Logger.d("TAG", "ForegroundAppSetting.getInstance().userPin: " + JdImSdkWrapper.pin);
		ForegroundAppSetting.getInstance().getChatManager().login(JdImSdkWrapper.pin);
	}

	/**启动聊天界面**/
	public static void startAsk(Context context, String pin, int formJimi) throws Exception {
		// An empty pin keeps the previously stored one, so a caller may pass null after launcer
		// has run.
		if (!TextUtils.isEmpty(pin)) {
			JdImSdkWrapper.pin = pin;
		}
		if (JdImSdkWrapper.context == null) {
			throw new NullPointerException("mAppContext is null.");
		}
		if (TextUtils.isEmpty(JdImSdkWrapper.pin)) {
			throw new NullPointerException("pin is null.");
		}
		// An empty userAid is treated as not logged in, so init and launcer run first. Their
		// exceptions reach the caller before any screen opens.
		if (TextUtils.isEmpty(ForegroundAppSetting.getInstance().userAid)) {
			init(JdImSdkWrapper.context);
			launcer(JdImSdkWrapper.pin);
		}
		Intent intent;
		Logger.d("TAG", "JdImSdkWrapper->startAsk");
		String groupid = ForegroundAppSetting.getInstance().getUserStore().getSkillGroupId(JdImSdkWrapper.pin);
		Logger.d("TAG", "JdImSdkWrapper->startAsk groupid->" + groupid);
		// A numeric group id goes into state and opens MainFragment on the chat page: "12" sets
		// state to 12. A non-numeric id makes Integer.valueOf throw, and SkillActivity opens
		// instead, the same as for an empty id.
		if (!TextUtils.isEmpty(groupid)) {
			try {
				ForegroundAppSetting.getInstance().state = Integer.valueOf(groupid);
				intent = new Intent(JdImSdkWrapper.context, MainFragment.class);
				intent.putExtra("which", "frgChat");
			} catch (Exception exception) {
				intent = new Intent(JdImSdkWrapper.context, SkillActivity.class);
			}
		} else {
			intent = new Intent(JdImSdkWrapper.context, SkillActivity.class);
		}

		intent.putExtra("fromjimi", formJimi);
		intent.putExtra("waiterIsPop", false);

		intent.putExtra("action", "com.jd.start.dd.customer.service.mgr");
		try {
			// Debounce: a start happens only when more than 1000 ms have passed since the last
			// one. A second call 600 ms later just logs. Note that the context parameter, not the
			// stored one, starts the activity.
			long p = SystemClock.elapsedRealtime() - lastAskTime;
			if (p > 1000) {
				Logger.d("TAG", "JdImSdkWrapper->startAsk->time is->" + p);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(intent);
				lastAskTime = SystemClock.elapsedRealtime();
			} else {
				Logger.d("TAG", "JdImSdkWrapper->startAsk->time is short->" + p);
			}
		} catch (Exception e) {
			Logger.d("TAG", "Exception:JdImSdkWrapper->startAsk->mAppContext.startActivity(intent)");
			long p = SystemClock.elapsedRealtime() - lastAskTime;
			if (p > 1000) {
				Logger.d("TAG", "JdImSdkWrapper->startAsk->time is->" + p);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(intent);
				lastAskTime = SystemClock.elapsedRealtime();
			} else {
				Logger.d("TAG", "JdImSdkWrapper->startAsk->time is short->" + p);
			}
		}
	}

	/**清理本地缓存**/
	public static void clearCache() {
		Logger.d("TAG", "ForegroundAppSetting.quit()");
		// Only cached files and memory are cleared; the pin, login state and stored messages stay.
		StorageUtils.removeAllImageCache();
		StorageUtils.removeAllAudioFiles();
		MemoryCache.clearCache();
	}

	/**清理聊天消息**/
	public static int clearChatMsg() {
		Logger.d("TAG", "ForegroundAppSetting.clearChatMsg()");
		// Depends on the static pin; after any quit other than quitForKickOut it is null.
		return ForegroundAppSetting.getInstance().getUserStore().deleteChatMsgOfCurrentUser(pin);
	}

	/**清理近期对话**/
	public static int clearRecentChat() {
		Logger.d("TAG", "ForegroundAppSetting.clearRecentChat()");
		return ForegroundAppSetting.getInstance().getUserStore().deleteConversation(pin);
	}

	/**更新图片状态**/
	public static void updateImageAutoDownLoad(String msgId) {
		Logger.d("TAG", "ForegroundAppSetting.clearRecentChat()");
		ForegroundAppSetting.getInstance().getUserStore().updateImageAutoDownLoad(pin, msgId);

	}
	
	/**更新图片状态**/
	public static void updateImageAutoDownLoadByMsgId(String fullPath,String msgId) {
		Logger.d("TAG", "ForegroundAppSetting.clearRecentChat()");
		ForegroundAppSetting.getInstance().getUserStore().updateImageAutoDownLoadByMsgId(pin, msgId, fullPath);
	
	}
	
	/**更新图片状态**/
	public static void updateImageAutoDownLoadByContent(String fullPath,String imgContent) {
		Logger.d("TAG", "ForegroundAppSetting.clearRecentChat()");
		ForegroundAppSetting.getInstance().getUserStore().updateImageAutoDownLoadByContent(pin, imgContent, fullPath);
	
	}

	/**获取未读消息数**/
	public static int getUnreadMsgNumb() {
		Logger.d("TAG", "ForegroundAppSetting.getUnreadMsgNumb()");
		return ForegroundAppSetting.getInstance().getUserStore().getUnreadChatMsgCount(pin);
	}

	/**获取会话信息**/
	public static Object getConversationItem(String pin) {
		Logger.d("TAG", "ForegroundAppSetting.getConversationItem()");
		// The parameter is the other party's pin; the static field, reached as JdImSdkWrapper.pin,
		// is the current user's.
		return ForegroundAppSetting.getInstance().getUserStore().getConversationItem(JdImSdkWrapper.pin, pin);
	}

	/**
	 * 返回最后一条聊天记录,即弹窗需求
	 */
	public static IpcTransferMessageEntity getLastMsg() {
		Logger.d("TAG", " getLastMsg()");
		IpcTransferMessageEntity sse = null;
		try {
			// Builds the entity from the newest received chat message. The avatar comes from the
			// sender's conversation item only when that item is an IepChatList.Body, otherwise it
			// is empty. Returns null when there is no message or any step throws.
			TcpDownAnswer answer = ForegroundAppSetting.getInstance().getUserStore().getLastChatDownMsg(pin);
			if (answer != null) {
				sse = new IpcTransferMessageEntity();
				sse.setContent(answer.body.msgtext.D);
				sse.setDate(answer.timestamp);
				sse.setCustomerType(answer.type);
				sse.setCustomerName(answer.from);
				Object ini = ForegroundAppSetting.getInstance().getUserStore().getConversationItem(pin, answer.from);
				if (ini instanceof IepChatList.Body) {
					sse.setCustomerHeadIconUrl(((IepChatList.Body) ini).avatar);
				} else {
					sse.setCustomerHeadIconUrl("");
				}
				Logger.d("TAG", " getLastMsg(): " + sse.toString());
			}
		} catch (Exception e) {
			Logger.e("TAG", "获取最新一条消息异常:" + e);
		}
		return sse;

	}

	/**退出客户端**/
	public static void quit(boolean post2Server) {
		Logger.d("TAG", "ForegroundAppSetting.quit()");
		try {
			// A failure to cancel the notification is ignored so teardown continues.
			new Notifier(context).cancelNotification();
		} catch (Exception exception) {
		}
		try {
			// Order: clear auto-login, optionally send status 4, disconnect, then clear settings.
			// An exception skips the rest of this block, but the receivers are still unregistered
			// and the pin cleared.
			ForegroundAppSetting.getInstance().getUserStore().clearAutoLoginInfo();
			if (post2Server) {
				ForegroundAppSetting.getInstance().getChatManager().sendStatus(4);
			}
			ForegroundAppSetting.getInstance().getChatManager().disconnect();
			ForegroundAppSetting.getInstance().clear();
		} catch (Exception e) {

		}
		unRegistReceive();
		unRegistRemove();
		pin = null;
	}

	/**
	 * 外部调用需要释放会话资源时使用
	 *
	 * */
	public static void quitSleep(boolean post2Server) {
		Logger.d("TAG", "ForegroundAppSetting.quit()");
		// Unlike quit, this resets activeIndex and releases the user store instead of calling
		// clear().
		ForegroundAppSetting.getInstance().activeIndex = -1;

		try {
			new Notifier(context).cancelNotification();
		} catch (Exception exception) {
		}
		try {
			// Same sequence as quit, except the user store is released at the end.
			ForegroundAppSetting.getInstance().getUserStore().clearAutoLoginInfo();
			if (post2Server) {
				ForegroundAppSetting.getInstance().getChatManager().sendStatus(4);
			}
			ForegroundAppSetting.getInstance().getChatManager().disconnect();
			ForegroundAppSetting.getInstance().getUserStore().release();
		} catch (Exception exception) {
		}
		unRegistReceive();
		unRegistRemove();
		pin = null;
	}

	/**退出客户端**/
	public static void quitForKickOut() {
		Logger.d("TAG", "ForegroundAppSetting.quitForKickOut()");
		// Unlike the other quits, this keeps the auto-login info and the pin, sends no status, and
		// unregisters the receivers before disconnecting.
		ForegroundAppSetting.getInstance().activeIndex = -1;
		unRegistReceive();
		unRegistRemove();

		try {
			new Notifier(context).cancelNotification();
		} catch (Exception exception) {
		}
		try {
			/*******清理数据**/
			ForegroundAppSetting.getInstance().getChatManager().disconnect();
			ForegroundAppSetting.getInstance().getUserStore().release();
		} catch (Exception exception) {

		}
	}

	/**
	 * Reads the boolean meta-data "isInAura"; a missing key reads as false. With no meta-data at
	 * all, the last cached inAura value (initially false) is returned. A missing package returns
	 * false without changing the cache.
	 */
	public static boolean isInAuraEnvironment(Context context){

		ApplicationInfo appInfo;
		try {
			appInfo =context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		if(appInfo.metaData != null)
			inAura = appInfo.metaData.getBoolean("isInAura");

		return inAura;
	}

}
