/*
 * Sets up the app process on startup and keeps a list of open activities. onCreate stores itself
 * in a static instance and installs a crash handler. It then chooses file logging, initialises
 * smiley parsing and the IM SDK wrapper, and finishes with the Aura global setting. Screens call
 * addActivity and removeActivity so finishAllActivities can close whatever is still listed.
 * isNetworkAvailable falls back to the contexts held by JdImSdkWrapper and ForegroundAppSetting
 * when given null.
 */
package com.jd.mobiledd.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.jd.mobiledd.sdk.config.Config;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.SmileyParser;
import com.weltetia.common.auraSetting.AuraGlobalSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * getInstance returns null until onCreate has run, because instance is only assigned there.
 */
@SuppressLint("NewApi")
public class BaseApplication extends Application{
    /**Activity列表**/
    public List<Activity> activities = new ArrayList<Activity>();

    /**Context**/
    public Context context;

    /**instance**/
    public static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance and context are set before any other step, so code reached from the later init
        // calls can already use getInstance and getContext.
        instance = this;
        context = this;
        // Uncaught exceptions open ErrorActivity; the handler keeps the previous default one.
        Thread.setDefaultUncaughtExceptionHandler(new JdUncaughtExceptionHandler(this));
        // When Config.locationDisabled is true, file logging is forced on; otherwise it follows
        // Logger.enabled. Either way, files go under the external storage root path.
        if(Config.locationDisabled) {
            Logger.configureFileLog(true, Environment.getExternalStorageDirectory().getAbsolutePath());
        } else {
            Logger.configureFileLog(Logger.enabled, Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        SmileyParser.init(context);
        // init must come before the two register calls, because they use the context that init
        // stores in JdImSdkWrapper. Any exception here is printed and ignored, so startup still
        // reaches AuraGlobalSetting.
        try {
			JdImSdkWrapper.init(this.context);
			JdImSdkWrapper.registReceive();
			JdImSdkWrapper.registRemove();
        } catch (Exception e) {
			e.printStackTrace();
		}
        AuraGlobalSetting.initJdMallBaseApplication(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public Context getAppContext() {
        return context.getApplicationContext();
    }

    /**判断网络是否可用**/
    public static boolean isNetworkAvailable(Context context) {
        // A null argument is replaced by the wrapper's stored context. appContext throws
        // NullPointerException instead of returning null when no context was stored.
        if(context == null) {
            context = JdImSdkWrapper.appContext();
        }
        if(context == null) {
            context = ForegroundAppSetting.getInstance().getAppContext();
        }
        ConnectivityManager manager = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            // Returns true at the first network in any state CONNECTED. For example, disconnected
            // Wi-Fi plus connected mobile data gives true. A null manager, a null array or no
            // connected entry gives false.
            NetworkInfo[] networkinfo = manager.getAllNetworkInfo();
            if (networkinfo != null) {
                for (int i = 0; i < networkinfo.length; i++) {
                    if (networkinfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        Logger.v("BaseApplication", "network is available and name is ->"+networkinfo[i].getTypeName());
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**添加Activity**/
    public final void addActivity(Activity act) {
    	Logger.e("BaseApplication", "addActivity() --->");
        activities.add(act);
    }

    /**移除Activity**/
    public final void removeActivity(Activity act) {
    	Logger.e("BaseApplication", "removeActivity() --->");
        activities.remove(act);
    }

    /**关闭所有Activity**/
    public final void finishAllActivities() {
        for (Activity act : activities) {
            act.finish();
        }
        // Clearing after the loop drops every reference, even for activities that never call
        // removeActivity.
        activities.clear();
    }
}
