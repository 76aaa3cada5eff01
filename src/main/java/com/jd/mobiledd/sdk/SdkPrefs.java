/*
 * Static getters and setters over one private SharedPreferences file, most of them joining a key
 * prefix to a per-user pin so that one file holds settings for several users. Each setter opens an
 * editor, writes one value and calls commit, which writes to disk synchronously before returning;
 * each getter returns a fixed default when its key is absent. Some entries (order id, link time,
 * smiley flag, saved oppin) use fixed keys shared by every user, and hoursBetween is a separate
 * date helper that touches no preferences.
 */
package com.jd.mobiledd.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.jd.mobiledd.sdk.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 使用SharedPreferences保存SDK信息
 */
public final class SdkPrefs {
	/** 用户数据保存 */
	private static final String PREFS_NAME = "jd_im_sdk_client_preferences";

	/** im初始化 */
	private static final String PREFS_ISINIT = "isinit";
	/** new message mode */
	private static final String PREFS_NEW_MESSAGE_MODE = "newmessageMode";
	/** message more mode */
	private static final String PREFS_MESSAGE_MORE_MODE = "messagemoreMode";
	/** sound mode */
	private static final String PREFS_SOUND_MODE = "soundMode";
	/** vibration mode */
	private static final String PREFS_VIBRATION_MODE = "vibrationMode";
	/** isInitSleep */
	private static final String PREFS_ISINIT_SLEEP = "isinit_sleep";
	/** notiSeconds */
	private static final String PREFS_NOTI_SECONDS = "m_noti_seconds";
	/** 自动更新 */
	private static final String PREFS_AUTO_UPDATE = "auto_update";
	/** sleepTime */
	private static final String PREFS_SLEEP_TIME = "SLEEP_TIME";
	/** popLocation */
	private static final String PREFS_POP_LOCATION = "POP_LOCATION";
	/** userCInfoTime */
	private static final String PREFS_USER_CINFO_TIME = "USER_C_INFO_TIME";
	/** oppin */
	private static final String PREFS_SAVE_OPPIN = "save_oppin";
	/** 评价成功状态标识 */
	private static final String PREFS_IS_EVA_SUCCESS = "isEvaSuccess";
	/** 笑脸评价成功 */
	private static final String PREFS_IS_SMILEY_SUCCESS = "smiley_success";

	/**
	 * Key prefix used by getNoticeToJimi and setNoticeToJimi; being public and non-final,
	 * reassigning it changes which stored entry those two methods reach.
	 */
	public static String noticeToJimi = "noticeToJimi";
	public static String noticeToJimiMsg = "noticeToJimiMsg";

	/**
	 * 是否已初始化sdk
	 */
	public static boolean isInitialized(Context context, String pin) {
		// The key is the prefix followed by the pin with no separator, e.g. pin "abc" reads
		// "isinitabc"; a pin never marked returns false.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(PREFS_ISINIT + pin, false);
	}

	public static void setInitialized(Context context, String pin) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// Only true is ever written here; the flag goes away only through removeKey given the full
		// joined key.
		editor.putBoolean(PREFS_ISINIT + pin, true);
		// commit returns whether the write succeeded, and that result is ignored here as in every
		// setter of this class.
		editor.commit();
	}

	/**
	 * 新消息提醒
	 */
	public static int getNewMessageMode(Context context, String pin) {
		// Defaults to 1 when never set, as do the more-message, sound and vibration modes; the
		// stored int is not range-checked on read or write.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(PREFS_NEW_MESSAGE_MODE + pin, 1);
	}

	public static void setNewMessageMode(Context context, String pin, int newmessageMode) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(PREFS_NEW_MESSAGE_MODE + pin, newmessageMode);
		editor.commit();
	}

	/**
	 * 更多信息提醒
	 */
	public static int getMessageMoreMode(Context context, String pin) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(PREFS_MESSAGE_MORE_MODE + pin, 1);
	}

	public static void setMessageMoreMode(Context context, String pin, int messagemoreMode) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(PREFS_MESSAGE_MORE_MODE + pin, messagemoreMode);
		editor.commit();
	}

	/**
	 * 声音提醒
	 */
	public static int getSoundMode(Context context, String pin) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(PREFS_SOUND_MODE + pin, 1);
	}

	public static void setSoundMode(Context context, String pin, int soundMode) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(PREFS_SOUND_MODE + pin, soundMode);
		editor.commit();
	}

	/**
	 * 震动提醒
	 */
	public static int getVibrationMode(Context context, String pin) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(PREFS_VIBRATION_MODE + pin, 1);
	}

	public static void setVibrationMode(Context context, String pin, int vibrationMode) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(PREFS_VIBRATION_MODE + pin, vibrationMode);
		editor.commit();
	}

	/**
	 * 计算间隔小时数,间隔不大于0时返回-1
	 */
	public static int hoursBetween(String timeBegin, String timeEnd) throws ParseException {
		// Each string must begin with text in this pattern or parse throws ParseException, which
		// reaches the caller; both are read in the default time zone.
		SimpleDateFormat simFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date beginDate = simFormat.parse(timeBegin);
		Date endDate = simFormat.parse(timeEnd);
		long diff = endDate.getTime() - beginDate.getTime(); // 得到两者的毫秒数
		// Integer division truncates: a gap of 5,400,000 ms (1.5 h) gives 1, any gap under one
		// hour gives 0, and equal or reversed times give -1, so 0 and -1 mean different things.
		return diff > 0 ? (int) (diff / (3600 * 1000)) : -1;
	}

	public static void removeKey(Context mContext, String key) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// Takes the full stored key, so for per-user entries the caller must pass the prefix
		// already joined to the pin.
		editor.remove(key);
		editor.commit();
		Logger.i("删除的share的key值", key);
	}

	public static String getOrderId(Context mContext) {
		// Fixed key not scoped by pin, so one order id is shared by every user; returns null when
		// absent, unlike the string getters below that return an empty string.
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("order_id", null);
	}

	public static void setOrderId(Context mContext, String orderId) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("order_id", orderId);
		editor.commit();
	}

	public static String getMLinkJdTime(Context mContext) {
		// Also a fixed, user-independent key with a null default.
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("m_link_jd_time", null);
	}

	public static void setMLinkJdTime(Context mContext, String mLinkJdTime) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("m_link_jd_time", mLinkJdTime);
		editor.commit();
		Logger.i("setMLinkJdTime", "Context" + mContext.toString() + "时间 ：" + mLinkJdTime);
	}

	public static String getUserAvatar(Context mContext, String pin) {
		// UserInfoResponseListener stores here the image cache path derived from the avatar URL,
		// not the URL itself.
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("m_user_avatar" + pin, null);
	}

	public static void setUserAvatar(Context mContext, String pin, String mPath) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("m_user_avatar" + pin, mPath);
		editor.commit();
	}

	/**
	 * 保存 noti seconds 间隔时间
	 */
	public static void setNotiSeconds(Context mContext, String pin, long seconds) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// Stored as a long; getNotiSeconds returns 0 when nothing was saved for this pin.
		editor.putLong(PREFS_NOTI_SECONDS + pin, seconds);
		editor.commit();
	}

	/**
	 * 获取 noti seconds 间隔时间
	 */
	public static long getNotiSeconds(Context mContext, String pin) {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(PREFS_NOTI_SECONDS + pin, 0);
	}

	public static void setAutoUpdate(Context mContext, String pin) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// Always writes 1, and getAutoUpdate also defaults to 1, so through these two methods the
		// getter yields 1 either way.
		editor.putInt(PREFS_AUTO_UPDATE + pin, 1);
		editor.commit();
	}

	public static int getAutoUpdate(Context mContext, String pin) {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(PREFS_AUTO_UPDATE + pin, 1);
	}

	public static int getIsInitSleep(Context mContext, String pin) {
		// Defaults to 1 when no flag was stored for this pin.
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(PREFS_ISINIT_SLEEP + pin, 1);
	}

	public static void setIsInitSleep(Context mContext, String pin, int flag) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(PREFS_ISINIT_SLEEP + pin, flag);
		editor.commit();
	}

	public static String getSleepTime(Context mContext, String pin) {
		// Returns an empty string rather than null when unset, so callers test emptiness, not
		// null.
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREFS_SLEEP_TIME + pin, "");
	}

	public static void setSleepTime(Context mContext, String pin, String sleepTime) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(PREFS_SLEEP_TIME + pin, sleepTime);
		editor.commit();
	}

	public static String getUserCInfoTime(Context mContext, String pin) {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREFS_USER_CINFO_TIME + pin, "");
	}

	/**
	 * 获取弹窗位置标识,默认0
	 */
	public static int getPopLocation(Context mContext, String pin) {
		// Unlike the other int modes, the default here is 0.
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(PREFS_POP_LOCATION + pin, 0);
	}

	public static void setPopLocation(Context mContext, String pin, int flag) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt(PREFS_POP_LOCATION + pin, flag);
		editor.commit();
	}

	public static void setUserCInfoTime(Context mContext, String pin, String time) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(PREFS_USER_CINFO_TIME + pin, time);
		editor.commit();
	}

	public static void setLastOrgId(Context mContext, String pin, String orgId) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// The prefix "lastOrgId" is a literal rather than one of the constants above, so
		// getLastOrgId must use the same spelling.
		editor.putString("lastOrgId" + pin, orgId);
		editor.commit();
	}

	public static String getLastOrgId(Context mContext, String pin) {
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("lastOrgId" + pin, "");
	}

	public static String getNoticeToJimi(Context mContext, String pin) {
		// Reads under the public noticeToJimi prefix joined to the pin, defaulting to an empty
		// string.
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(noticeToJimi + pin, "");
	}

	public static void setNoticeToJimi(Context mContext, String pin, String message) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(noticeToJimi + pin, message);
		editor.commit();
	}

	/**
	 * 当前满意度是否评价成功
	 */
	public static boolean isEvaSuccess(Context mContext, String sessionId, String pin, String appId)
	{
		// The key joins four parts without separators, e.g. sessionId "s1", pin "p", appId "a"
		// gives "isEvaSuccesss1pa", so the flag is kept per session, user and app.
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(
						PREFS_IS_EVA_SUCCESS + sessionId + pin + appId, false);
	}

	/**
	 * 标记当前满意度评价成功
	 */
	public static void setEvaSuccess(Context mContext, String sessionId, String pin, String appId)
	{
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		// Only true is ever written, so once set the flag stays until its full key is removed.
		editor.putBoolean(PREFS_IS_EVA_SUCCESS + sessionId + pin + appId, true);
		editor.commit();
	}

	public static boolean isSmileySuccess(Context mContext)
	{
		// One app-wide flag, not scoped by pin or session.
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(PREFS_IS_SMILEY_SUCCESS, false);
	}

	public static void setSmileySuccess(Context mContext)
	{
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(PREFS_IS_SMILEY_SUCCESS, true);
		editor.commit();
	}

	/**
	 * 获取保存的oppin
	 */
	public static String getSaveOppin(Context mContext) {
		// Fixed key shared by every user, defaulting to an empty string.
		return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(PREFS_SAVE_OPPIN, "");
	}

	/**
	 * 保存oppin
	 */
	public static void setSaveOppin(Context mContext, String oppin) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(PREFS_SAVE_OPPIN, oppin);
		editor.commit();
	}
}
