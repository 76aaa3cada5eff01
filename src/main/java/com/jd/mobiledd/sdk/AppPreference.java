/*
 * Reads and writes per-user settings and timestamps in the private SharedPreferences file
 * "jd_im_sdk_client_preferences", and adds a few date helpers. Most entries use a constant prefix
 * with the user's pin appended, so each pin gets its own value under the same prefix. Order id,
 * link time and system message time use bare keys shared by all pins. Every getter opens the file
 * and returns a fixed default when the key is absent, and every setter edits one key and calls
 * commit, which writes synchronously before returning. The date helpers parse and format
 * "yyyy-MM-dd HH:mm:ss" strings in the default time zone.
 */
package com.jd.mobiledd.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 属性
 */
public final class AppPreference {


    /**
     * These are key prefixes, and the pin is joined to them with no separator: prefix "soundMode"
     * and pin "u1" give the key "soundModeu1".
     */
    private static final String ISINIT = "isinit";
    private static final String NEW_MESSAGE_MODE = "newmessageMode";
    private static final String MESSAGE_MORE_MODE = "messagemoreMode";
    private static final String SOUND_MODE = "soundMode";
    private static final String VIBRATION_MODE = "vibrationMode";

    /**
     * These prefixes are public, so callers can build a full per-pin key (prefix plus pin) to pass
     * to remove().
     */
    public static final String ISINIT_SLEEP = "isinit_sleep";
    public static final String SLEEP_TIME = "SLEEP_TIME";
    public static final String REMIND_TIME = "REMIND_TIME";

    public static final String AUTO_UPDATE = "auto_update";
    public static final String NOTI_SECONDS = "m_noti_seconds";//广播通知时间戳
    public static final String POP_LOCATION = "POP_LOCATION";
    public static final String USER_C_INFO_TIME = "USER_C_INFO_TIME";
    public static final String IS_OBSOLETE = "IS_OBSOLETE";
    public static final String APK_SIZE = "APK_SIZE";

    public static boolean getInit(Context ctx, String pin) {
        // A pin that has never been set reads as false.
        SharedPreferences preferences = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
        return preferences.getBoolean(ISINIT + pin, false);
    }

    /**
     * Stores the flag under "isinit" plus the pin; other pins keep their own flags and are not
     * touched.
     */
    public static void setInit(Context ctx, String pin, boolean isInit) {
        SharedPreferences.Editor localEditor = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit();
        localEditor.putBoolean(ISINIT + pin, isInit);
        // commit writes the change to storage on the calling thread before returning.
        localEditor.commit();
    }

    /**
     * 新消息声音控制开关
     */
    public static int getNewmessageMode(Context ctx, String pin) {
        // An unset pin reads as 1. The message-more, sound, vibration, auto-update and auto-sleep
        // getters use the same default.
        SharedPreferences preferences = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
        return preferences.getInt(NEW_MESSAGE_MODE + pin, 1);
    }

    /**
     * Any int is stored as given; no range check is made.
     */
    public static void setnewmessageMode(Context ctx, String pin, int isnewmessageMode) {
        SharedPreferences.Editor localEditor = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit();
        localEditor.putInt(NEW_MESSAGE_MODE + pin, isnewmessageMode);
        localEditor.commit();
    }

    public static int getMessageModeMore(Context ctx, String pin) {
        SharedPreferences preferences = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
        // An unset pin reads as 1, as for the other mode getters.
        return preferences.getInt(MESSAGE_MORE_MODE + pin, 1);
    }

    public static void setMessageModeMore(Context ctx, String pin, int ismessagemoreMode) {
        SharedPreferences.Editor localEditor = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit();
        localEditor.putInt(MESSAGE_MORE_MODE + pin, ismessagemoreMode);
        localEditor.commit();
    }

    /**
     * 铃声模式控制开关
     */
    public static int getSoundMode(Context ctx, String pin) {

        SharedPreferences preferences = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
        // Defaults to 1 when this pin has never stored a sound mode.
        return preferences.getInt(SOUND_MODE + pin, 1);
    }

    public static void setSoundMode(Context ctx, String pin, int issoundMode) {
        SharedPreferences.Editor localEditor = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit();
        localEditor.putInt(SOUND_MODE + pin, issoundMode);
        localEditor.commit();
    }

    /**
     * 振动模式控制开关
     */
    public static int getVibrationMode(Context ctx, String pin) {
        SharedPreferences preferences = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
        // Defaults to 1 when this pin has never stored a vibration mode.
        return preferences.getInt(VIBRATION_MODE + pin, 1);
    }

    public static void setVibrationMode(Context ctx, String pin, int isvibrationMode) {
        SharedPreferences.Editor localEditor = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit();
        localEditor.putInt(VIBRATION_MODE + pin, isvibrationMode);
        localEditor.commit();
    }

    /**
     * 根据日期获取时间间隔（日期格式YYYY-MM-DD HH:MM:SS 比如2013-05-01 14:30:00）[分钟]
     *
     * @param beginDateStr 开始时间
     * @throws ParseException
     */
    public static int getMinuteInterval(String beginDateStr) throws ParseException {
        // Formats the current time as a string and hands it to the two-argument overload, so "now"
        // is cut to whole seconds before the difference is taken.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String str = formatter.format(date);
        return getMinuteInterval(beginDateStr, str);
    }

    /**
     * 根据日期获取时间间隔（日期格式YYYY-MM-DD HH:MM:SS 比如2013-05-01 14:30:00）[分钟]
     *
     * @param beginDateStr 开始时间
     * @param endDateStr   结束时间
     * @throws ParseException
     */
    public static int getMinuteInterval(String beginDateStr, String endDateStr) throws ParseException {
        // SimpleDateFormat keeps mutable parse state, so each call builds its own instance instead
        // of sharing one.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // A string not matching the pattern throws ParseException to the caller, and a null string
        // throws NullPointerException at toString.
        Date begin = formatter.parse(beginDateStr.toString());
        Date end = formatter.parse(endDateStr.toString());
        long lt = end.getTime() - begin.getTime();
        // Only a positive difference is converted, and an end equal to or before the begin returns
        // -1. Example: 14:30:00 to 14:31:59 is 119000 ms, which divided by 60000 and truncated
        // gives 1.
        if (lt > 0) {
            return (int) (lt / (1000 * 60));
        } else {
            return -1;
        }
    }


    /**
     * 根据日期获取时间间隔（日期格式YYYY-MM-DD HH:MM:SS 比如2013-05-01 14:30:00）[小时]
     *
     * @param beginDateStr 开始时间
     * @param endDateStr   结束时间
     * @throws ParseException
     */
    public static int getHourInterval(String beginDateStr, String endDateStr) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date begin = formatter.parse(beginDateStr.toString());
        Date end = formatter.parse(endDateStr.toString());
        // Both times are parsed in the default time zone, so the difference is in plain
        // milliseconds.
        long lt = end.getTime() - begin.getTime();
        if (lt > 0) {
            // Truncates to whole hours: 14:30:00 to 18:29:59 is 14399000 ms, and dividing by
            // 3600000 gives 3.
            return (int) (lt / (1000 * 60 * 60));
        } else {
            return -1;
        }
    }

    /**
     * 获取系统时间字符串(YYYY-MM-DD HH:MM:SS)
     */
    public static String getSystemTimeString() {
        // Uses the same pattern and default time zone as the interval helpers, so its output can
        // be passed back to them.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return formatter.format(date);
    }

    /**
     * The key is removed exactly as given. For per-pin entries the caller must pass the prefix
     * with the pin appended, e.g. SLEEP_TIME + pin.
     */
    public static void remove(Context ctx, String key) {
        SharedPreferences.Editor lEditor = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit();
        lEditor.remove(key);
        lEditor.commit();
    }
    /**
     * Stored with no pin suffix, so one value is shared by every user on the device.
     */
    public static final String AP_ORDER_ID = "order_id";

    public static String getOrderId(Context ctx) {
        SharedPreferences lPreferences = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
        // Returns null when no order id has been stored.
        return lPreferences.getString(AP_ORDER_ID, null);
    }

    public static void setOrderId(Context ctx, String orderId) {
        SharedPreferences.Editor lLocalEditor = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit();
        lLocalEditor.putString(AP_ORDER_ID, orderId);
        lLocalEditor.commit();
    }

    /**
     * Also stored with no pin suffix, so it is shared across pins.
     */
    public static final String AP_M_LINK_JD_TIME = "m_link_jd_time";

    public static String getMLinkJdTime(Context ctx) {
        SharedPreferences lPreferences = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
        // Returns null when no time has been stored.
        return lPreferences.getString(AP_M_LINK_JD_TIME, null);
    }

    public static void setMLinkJdTime(Context ctx, String time) {
        SharedPreferences.Editor lLocalEditor = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit();
        lLocalEditor.putString(AP_M_LINK_JD_TIME, time);
        lLocalEditor.commit();
    }

    /**
     * This key has no pin suffix either, so all users share it.
     */
    public static final String AP_SYSTEM_MSG_TIME = "system_msg_time";

    public static void setSystemMsgTime(Context ctx, String time) {
        SharedPreferences.Editor lLocalEditor = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit();
        lLocalEditor.putString(AP_SYSTEM_MSG_TIME, time);
        lLocalEditor.commit();
    }

    public static String getSystemMsgTime(Context ctx) {
        SharedPreferences lPreferences = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
        // Returns null until setSystemMsgTime has been called.
        return lPreferences.getString(AP_SYSTEM_MSG_TIME, null);
    }

    public static final String USER_AVARAR = "m_user_avatar";

    public static String getUserAvatar(Context ctx, String pin) {
        SharedPreferences lPreferences = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
        // Returns null when no avatar has been stored for this pin.
        return lPreferences.getString(USER_AVARAR + pin, null);
    }

    public static void setUserAvatar(Context ctx, String pin, String avatar) {
        SharedPreferences.Editor lLocalEditor = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit();
        lLocalEditor.putString(USER_AVARAR + pin, avatar);
        lLocalEditor.commit();
    }

    public static void setNotiSeconds(Context ctx, String pin, long sec) {
        SharedPreferences.Editor lLocalEditor = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit();
        // Stored as a long under NOTI_SECONDS plus the pin.
        lLocalEditor.putLong(NOTI_SECONDS + pin, sec);
        lLocalEditor.commit();
    }

    public static long getNotiSeconds(Context ctx, String pin) {
        SharedPreferences lPreferences = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
        // Returns 0 for a pin with no stored timestamp.
        return lPreferences.getLong(NOTI_SECONDS + pin, 0);
    }


    public static void setWifiAutoUpdate(Context ctx, String pin, int auto) {
        SharedPreferences.Editor lLocalEditor = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit();
        lLocalEditor.putInt(AUTO_UPDATE + pin, auto);
        lLocalEditor.commit();
    }


    public static int getWifiAutoUpdate(Context ctx, String pin) {
        SharedPreferences lPreferences = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
        // Unset reads as 1, like the mode getters.
        return lPreferences.getInt(AUTO_UPDATE + pin, 1);
    }

    public static int getInitAutoSleep(Context ctx, String pin) {
        SharedPreferences lPreferences = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
        // Stored as an int, not a boolean, under ISINIT_SLEEP plus the pin; unset reads as 1.
        return lPreferences.getInt(ISINIT_SLEEP + pin, 1);
    }

    public static void setInitAutoSleep(Context ctx, String pin, int isInit) {
        SharedPreferences.Editor lLocalEditor = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit();
        lLocalEditor.putInt(ISINIT_SLEEP + pin, isInit);
        lLocalEditor.commit();
    }


    public static String getSleepTime(Context ctx, String pin) {
        SharedPreferences lPreferences = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
        // Returns the empty string, not null, when unset. The remind-time and user-info-time
        // getters do the same.
        return lPreferences.getString(SLEEP_TIME + pin, "");
    }

    public static void setSleepTime(Context ctx, String pin, String time) {
        SharedPreferences.Editor lLocalEditor = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit();
        lLocalEditor.putString(SLEEP_TIME + pin, time);
        lLocalEditor.commit();
    }


    public static String getRemindTime(Context ctx, String pin) {
        SharedPreferences lPreferences = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
        // Empty string when no remind time has been stored for this pin.
        return lPreferences.getString(REMIND_TIME + pin, "");
    }

    public static void setRemindTime(Context ctx, String pin, String time) {
        SharedPreferences.Editor lLocalEditor = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit();
        lLocalEditor.putString(REMIND_TIME + pin, time);
        lLocalEditor.commit();
    }

    public static String getUserInfoTime(Context ctx, String pin) {
        SharedPreferences lPreferences = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
        // Empty string when no time has been stored for this pin.
        return lPreferences.getString(USER_C_INFO_TIME + pin, "");
    }

    public static void setUserInfoTime(Context ctx, String pin, String time) {
        SharedPreferences.Editor lLocalEditor = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit();
        lLocalEditor.putString(USER_C_INFO_TIME + pin, time);
        lLocalEditor.commit();
    }

    public static int getPopLocation(Context ctx, String pin) {
        SharedPreferences lPreferences = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
        // Unset reads as 0, unlike the mode getters, which default to 1.
        return lPreferences.getInt(POP_LOCATION + pin, 0);
    }

    public static void setPopLocation(Context ctx, String pin, int isInit) {
        SharedPreferences.Editor lLocalEditor = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit();
        lLocalEditor.putInt(POP_LOCATION + pin, isInit);
        lLocalEditor.commit();
    }

    public static void setObsolete(Context ctx, String pin, int isObsolete) {
        SharedPreferences.Editor lLocalEditor = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit();
        lLocalEditor.putInt(IS_OBSOLETE + pin, isObsolete);
        lLocalEditor.commit();
    }

    public static int getObsolete(Context ctx, String pin) {
        SharedPreferences lPreferences = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
        // Unset reads as 0.
        return lPreferences.getInt(IS_OBSOLETE + pin, 0);
    }

    public static void setApkSize(Context ctx, String pin, long apkSize) {
        SharedPreferences.Editor lLocalEditor = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE).edit();
        lLocalEditor.putLong(APK_SIZE + pin, apkSize);
        lLocalEditor.commit();
    }

    public static long getApkSize(Context ctx, String pin) {
        SharedPreferences lPreferences = ctx.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
        // Unset reads as 0L.
        return lPreferences.getLong(APK_SIZE + pin, 0L);
    }
}
