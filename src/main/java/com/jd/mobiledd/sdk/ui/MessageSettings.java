/*
 * Keeps the incoming-message sound player in a lazily created singleton, and reads and writes
 * per-user notification settings. Each setting key is a fixed prefix followed by the current
 * user's pin, so each account has its own detail, incoming, vibration and sound modes. The first
 * construction writes default values once, guarded by the isinit flag; the two getInstance
 * overloads differ only in where the context and user session come from. clear releases the player
 * and drops the singleton, so the next getInstance builds a new one.
 */
package com.jd.mobiledd.sdk.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Process;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.PreferenceUtil;

public class MessageSettings {

    private static String TAG = MessageSettings.class.getSimpleName();

    private static MessageSettings instance = null;
    private MediaPlayer mediaPlayer;
    public int state = 0;

    private MessageSettings(Context context) {
        Logger.d(TAG, "ForegroundAppSetting() >>>");
        Logger.d(TAG, "init() >>>");
        Logger.d(TAG, "init() >>> Process.myPid():" + Process.myPid());

        try {


            // The player is created before the isinit check, so it exists even when defaults were
            // written earlier; an exception is caught and logged and leaves mediaPlayer null, and
            // playSound then does nothing.
            mediaPlayer = MediaPlayer.create(context, R.raw.msg);
            // isinit is one flag not keyed by pin, so defaults are written only for the user
            // active on the first run; other users get the getters' fallback values, which are the
            // same values.
            if (!PreferenceUtil.getBoolean("isinit")) {
                PreferenceUtil.putBoolean("isinit");
                //通知查看模式
                PreferenceUtil.putInt("messageDetailMode" + UserSession.getInstance(context).pin, 0);
                //消息接收模式
                PreferenceUtil.putInt("incomingMessageMode" + UserSession.getInstance(context).pin, 1);
                //收信震动模式
                PreferenceUtil.putInt("vibrationMode" + UserSession.getInstance(context).pin, 0);
                //收信铃声模式
                PreferenceUtil.putInt("soundMode" + UserSession.getInstance(context).pin, 1);
            } else {
                Logger.d(TAG, "init() >>> application already init");
                return;
            }
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        }
    }

    private MessageSettings() {
        Logger.d(TAG, "ForegroundAppSetting() >>>");
        Logger.d(TAG, "init() >>>");
        Logger.d(TAG, "init() >>> Process.myPid():" + Process.myPid());
        try {


            mediaPlayer = MediaPlayer.create(BaseApplication.getInstance().getAppContext(), R.raw.msg);

            if (!PreferenceUtil.getBoolean("isinit")) {
                PreferenceUtil.putBoolean("isinit");
                //通知查看模式
                PreferenceUtil.putInt("messageDetailMode" + UserSession.getInstance().pin, 0);
                //消息接收模式
                PreferenceUtil.putInt("incomingMessageMode" + UserSession.getInstance().pin, 1);
                //收信震动模式
                PreferenceUtil.putInt("vibrationMode" + UserSession.getInstance().pin, 0);
                //收信铃声模式
                PreferenceUtil.putInt("soundMode" + UserSession.getInstance().pin, 1);
            } else {
                Logger.d(TAG, "init() >>> application already init");
                return;
            }
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
        }
    }


    public static MessageSettings getInstance() {
        // Double-checked creation: whichever overload runs first decides which constructor builds
        // the instance, and later calls to either overload return that same instance.
        if (instance == null) {
            synchronized (MessageSettings.class) {
                if (instance == null) {
                    instance = new MessageSettings();
                }
            }
        }
        return instance;
    }

    public static MessageSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageSettings.class) {
                if (instance == null) {
                    instance = new MessageSettings(context);
                }
            }
        }
        return instance;
    }


    /**
     * stop and then release free the player; setting instance to null makes the next getInstance
     * create a new player and check isinit again.
     */
    public final void clear() {
        Logger.d(TAG, "clear() >>>");
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = null;
        instance = null;
    }
    /**
     * Does nothing after clear or when the player could not be created.
     */
    public final void playSound() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * 收信震动
     */
    public static void setVibrationMode(int mode) {
        // Example: for pin u1 the key is vibrationModeu1, so each user's setting is stored
        // separately.
        PreferenceUtil.putInt("vibrationMode" + UserSession.getInstance().pin, mode);
    }

    //震动
    public static int getVibrationMode() {
        // Returns 0 when unset; the Context overload differs only in how it obtains UserSession.
        return PreferenceUtil.getInt("vibrationMode" + UserSession.getInstance().pin, 0);
    }
    //震动
    public static int getVibrationMode(Context context) {
        return PreferenceUtil.getInt("vibrationMode" + UserSession.getInstance(context).pin, 0);
    }

    public static void setSoundMode(int mode) {
        PreferenceUtil.putInt("soundMode" + UserSession.getInstance().pin, mode);
    }
    //收信铃声
    public static int getSoundMode() {
        // Returns 1 when unset, the same value the first run writes.
        return PreferenceUtil.getInt("soundMode" + UserSession.getInstance().pin, 1);
    }
    //收信铃声
    public static int getSoundMode(Context context) {
        return PreferenceUtil.getInt("soundMode" + UserSession.getInstance(context).pin, 1);
    }


    public static void setIncomingMessageMode(int mode) {
        PreferenceUtil.putInt("incomingMessageMode" + UserSession.getInstance().pin, mode);
    }
    //消息接收模式
    public static int getIncomingMessageMode() {
        return PreferenceUtil.getInt("incomingMessageMode" + UserSession.getInstance().pin, 1);
    }


    public static void setMessageDetailMode(int mode) {
        PreferenceUtil.putInt("messageDetailMode" + UserSession.getInstance().pin, mode);
    }

    public static int getMessageDetailMode() {
        return PreferenceUtil.getInt("messageDetailMode" + UserSession.getInstance().pin, 0);
    }
}
