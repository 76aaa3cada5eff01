/*
 * Process-wide holder of the signed-in user's settings and shared objects: user pin and aid, chat
 * database, service manager, message sound, JSS configuration and screen metrics. createInstance
 * records the application context that init, getUserStore and getAppContext depend on, so it has
 * to run before init. init loads the saved login, creates the shared objects, writes default
 * notification preferences the first time a pin is seen, and reads the display size. clear
 * releases the player and database and drops the singleton, so the next getInstance builds a fresh
 * object with default values.
 */
package com.jd.mobiledd.sdk.foreground;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.SdkPrefs;
import com.jd.mobiledd.sdk.config.Constant;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.message.JSSConfigMessage;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.storage.ChatDbHelper;
import com.jd.mobiledd.sdk.storage.LoginState;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.storage.service.JcsService;

public final class ForegroundAppSetting {
    /**
     * These are the values for the mode field; both constructors set mode to DEFAULT_MODE, which
     * is 0.
     */
    public static int ALT_MODE;
    /**
     * The context constructor or createInstance sets this, and clear keeps it because clear only
     * drops the instance.
     */
    public static Context appContext;
    public static int DEFAULT_MODE;
    private static ForegroundAppSetting instance;
    private static String logTag;
    /**
     * Starts at -1 in both constructors, and clear resets it to -1.
     */
    public int activeIndex;
    public int badgeCount;
    private ServiceManager chatManager;
    public JcsService chatSession;
    public String detail;
    public float density;
    public String extraText;
    private boolean initialized;
    public JSSConfigMessage jssConfig;
    private int lastIndex;
    private MediaPlayer messagePlayer;
    public int mode;
    public String name;
    public IepOrderList.Body orderBody;
    public String prefix;
    public IepGetProduct.Body productBody;
    private int anyMsgEnabled;
    public int screenHeight;
    public int screenWidth;
    private int filterMsgEnabled;
    private int soundEnabled;
    public String userAid;
    private ChatDbHelper userStore;
    public String userPin;
    public String alias;
    public int state;
    private int vibratorEnabled;

    static {
        ForegroundAppSetting.DEFAULT_MODE = 0;
        ForegroundAppSetting.ALT_MODE = 1;
        ForegroundAppSetting.logTag = "TAG";
    }

    /**
     * Leaves appContext untouched, so an instance created by getInstance before createInstance has
     * no context for init.
     */
    public ForegroundAppSetting() {
        super();
        this.mode = ForegroundAppSetting.DEFAULT_MODE;
        this.initialized = false;
        this.badgeCount = 0;
        this.lastIndex = -1;
        this.activeIndex = -1;
    }

    private ForegroundAppSetting(final Context appContext) {
        super();
        this.mode = ForegroundAppSetting.DEFAULT_MODE;
        this.initialized = false;
        this.badgeCount = 0;
        this.lastIndex = -1;
        this.activeIndex = -1;
        Logger.e(ForegroundAppSetting.logTag, "->ForegroundAppSetting() ,context:" + appContext);
        ForegroundAppSetting.appContext = appContext;
    }

    /**
     * Throws NullPointerException for a null context. A later call returns the existing instance
     * and does not replace a context that is already stored.
     */
    public static synchronized ForegroundAppSetting createInstance(final Context appContext) throws Exception {
        if (appContext == null) {
            throw new NullPointerException("ForegroundAppSetting context is null.");
        }
        Logger.e(ForegroundAppSetting.logTag, "ForegroundAppSetting->getInst() --->,context:" + appContext);
        final int myPid = Process.myPid();
        Logger.e(ForegroundAppSetting.logTag, "Process.myPid():" + myPid);
        if (ForegroundAppSetting.instance == null) {
            ForegroundAppSetting.instance = new ForegroundAppSetting(appContext);
        }
        if (ForegroundAppSetting.appContext == null) {
            ForegroundAppSetting.appContext = appContext;
        }
        return ForegroundAppSetting.instance;
    }

    /**
     * Uses the no-argument constructor when no instance exists, for example after clear;
     * getSharedInstance behaves the same way.
     */
    public static ForegroundAppSetting getInstance() {
        if (ForegroundAppSetting.instance == null) {
            ForegroundAppSetting.instance = new ForegroundAppSetting();
        }
        return ForegroundAppSetting.instance;
    }

    /**
     * Throws NullPointerException when no context has been recorded.
     */
    public static Context getAppContext() {
        if (ForegroundAppSetting.appContext == null) {
            throw new NullPointerException("context is null.");
        }
        return ForegroundAppSetting.appContext;
    }

    public static ForegroundAppSetting getSharedInstance() {
        if (ForegroundAppSetting.instance == null) {
            ForegroundAppSetting.instance = new ForegroundAppSetting();
        }
        return ForegroundAppSetting.instance;
    }

    /**
     * Most setup sits inside one try, so a failure there is logged and the rest of that block is
     * skipped, but the display metrics below still run.
     */
    public final void init() {
        try {
            Constant.DEBUG_ENABLED = false;
            Logger.d("TAG", "------>>>>>>>>ForegroundAppSetting->init()");
            Logger.i("ForegroundAppSetting", "创建数据库");
            this.userStore = ChatDbHelper.getInstance(ForegroundAppSetting.appContext);
            if (this.userStore != null) {
                final LoginState loginState = this.userStore.getAutoLoginInfo();
                if (loginState != null) {
                    Logger.d("TAG", "userInfo aid is ->" + loginState.deviceId);
                    Logger.d("TAG", "userInfo pin is ->" + loginState.pin);
                    // An empty device id is stored as null rather than as an empty string.
                    if (!TextUtils.isEmpty(loginState.deviceId)) {
                        this.userAid = loginState.deviceId;
                    } else {
                        this.userAid = null;
                    }
                    this.userPin = loginState.pin;
                } else {
                    Logger.d("TAG", "ForegroundAppSetting.loadAppConfigInfo() userInfo is null");
                }
            }
            Logger.d("TAG", "---load the jss config11111");
            // The JSS config is loaded only once and kept on the singleton, which is not
            // necessarily this object.
            if (getInstance().jssConfig == null) {
                final JSSConfigMessage jssConfig = new JSSConfigMessage();
                jssConfig.init(ForegroundAppSetting.appContext);
                Logger.d("TAG", "---load the jss config22222 + jss host is->" + jssConfig.jssHostName);
                getInstance().jssConfig = jssConfig;
            }
            this.chatManager = new ServiceManager(ForegroundAppSetting.appContext);
            this.messagePlayer = MediaPlayer.create(ForegroundAppSetting.appContext, R.raw.msg);
            Logger.d("TAG", "ForegroundAppSetting->() mgPin->" + this.userPin);
            // The first init for a pin writes the defaults: message-more mode 0, new-message mode
            // 1, vibration 0, sound 1, and auto update.
            if (!SdkPrefs.isInitialized(ForegroundAppSetting.appContext, this.userPin)) {
                SdkPrefs.setInitialized(ForegroundAppSetting.appContext, this.userPin);
                SdkPrefs.setMessageMoreMode(ForegroundAppSetting.appContext, this.userPin, 0);
                SdkPrefs.setNewMessageMode(ForegroundAppSetting.appContext, this.userPin, 1);
                SdkPrefs.setVibrationMode(ForegroundAppSetting.appContext, this.userPin, 0);
                SdkPrefs.setSoundMode(ForegroundAppSetting.appContext, this.userPin, 1);
                SdkPrefs.setAutoUpdate(ForegroundAppSetting.appContext, this.userPin);
            } else {
                Logger.d("TAG", "ForegroundAppSetting->init() isInit->" + this.initialized);
            }
        } catch (Exception ex) {
            Logger.d("TAG", "ForegroundAppSetting->init() Exception->" + ex);
        }
        // This code is outside the try, so a null appContext makes init throw here.
        final Context appContext = ForegroundAppSetting.appContext;
        final DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) appContext.getSystemService("window")).getDefaultDisplay().getMetrics(outMetrics);
        this.screenWidth = outMetrics.widthPixels;
        this.screenHeight = outMetrics.heightPixels;
        this.density = outMetrics.density;
    }

    /**
     * Opens the database lazily when init has not run or clear has released it.
     */
    public final ChatDbHelper getUserStore() {
        if (this.userStore == null) {
            this.userStore = ChatDbHelper.getInstance(ForegroundAppSetting.appContext);
        }
        return this.userStore;
    }

    public final ServiceManager getChatManager() {
        return this.chatManager;
    }

    public final void clear() {
        Logger.e(ForegroundAppSetting.logTag, "clear() ------------->");
        this.userPin = null;
        this.userAid = null;
        // stop then release frees the player, and setting it to null makes playMessageSound do
        // nothing afterwards.
        if (this.messagePlayer != null) {
            this.messagePlayer.stop();
            this.messagePlayer.release();
            this.messagePlayer = null;
        }
        if (this.userStore != null) {
            this.userStore.release();
            this.userStore = null;
        }
        // Once the singleton is dropped, later getInstance calls return a new object; this
        // object's remaining counters are still reset for any caller that holds it.
        ForegroundAppSetting.instance = null;
        this.badgeCount = 0;
        this.activeIndex = -1;
    }

    /**
     * No sound plays when init did not create the player or clear has released it.
     */
    public final void playMessageSound() {
        if (this.messagePlayer != null) {
            this.messagePlayer.start();
        }
    }

    public final void setSoundEnabled(int soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public final void setVibratorEnabled(int vibratorEnabled) {
        this.vibratorEnabled = vibratorEnabled;
    }

    public final void setFilterMsgEnabled(int filterMsgEnabled) {
        this.filterMsgEnabled = filterMsgEnabled;
    }

    public final void setAnyMsgEnabled(int anyMsgEnabled) {
        this.anyMsgEnabled = anyMsgEnabled;
    }
}
