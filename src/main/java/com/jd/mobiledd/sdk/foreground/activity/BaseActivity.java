/*
 * Base screen for the SDK's activities. It watches connectivity while in the foreground and
 * reports each change to the subclass through onNetOn or onNetoff. It reuses one Toast for
 * messages and sends click reports through one reused TBoClick. The receiver is registered in
 * onResume and unregistered in onPause, so callbacks arrive only between those two. sendUITask
 * hands a Runnable to the shared static UIHandler as a Message's obj.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.http.protocol.TBoClick;
import com.jd.mobiledd.sdk.utils.CrashUtils;

public abstract class BaseActivity extends FragmentActivity {
    private final String TAG = "BaseActivity";
    protected Toast mToast;
    private ConnectivityReceiver mConnectivityReceiver = new ConnectivityReceiver();

    public static Handler UIHandler = new RunnableMessageHandler();

    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, which counts as offline
            // and calls onNetoff.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                onNetOn();
            } else {
                onNetoff();
            }
        }
    }

    public abstract void onNetOn();

    public abstract void onNetoff();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onRestart() {
        // This runs each time the activity comes back from stopped, before the framework's own
        // restart work, and passes the intent that launched the activity.
        CrashUtils.collectCrashData(this.getIntent());
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state
            // at once and the subclass gets onNetOn or onNetoff on every resume. Failures here are
            // swallowed.
            registerReceiver(mConnectivityReceiver, intentFilter);


        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            // This throws if the receiver was never registered, for example when registration
            // failed in onResume. The exception is only printed.
            unregisterReceiver(mConnectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        if (mToast != null) {
            mToast.cancel();
        }
        super.onDestroy();
    }

    public void showMsg(String msg) {
        try {
            if (mToast == null) {
                // One Toast is reused, so a new message replaces the text of the one showing
                // instead of queueing another. If anything fails, mToast is cleared so the next
                // call builds a new one.
                mToast = Toast.makeText(this, null, Toast.LENGTH_SHORT);
            }
            mToast.setText(msg);
            mToast.show();
        } catch (Exception e) {
            mToast = null;
        }
    }

    public static void sendUITask(Runnable task) {
        if (task != null) {
            Message msg = new Message();
            msg.obj = task;
            UIHandler.sendMessage(msg);
        }
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // The receiver looks only at the active network, but this returns true if any listed
            // network is CONNECTED. It returns false when the service or the list is null.
            NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
            if (networkInfo != null) {
                for (int i = 0; i < networkInfo.length; i++) {
                    // 判断当前网络状态是否为连接状态
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private TBoClick mTBoClick;

    /**
     * One TBoClick is reused, with uid and aid refreshed from ForegroundAppSetting on each call. Any
     * failure is swallowed.
     */
    protected void requestClick(String clickUrl) {
        if (mTBoClick == null) {
            mTBoClick = new TBoClick();
        }
        try {
            mTBoClick.uid = ForegroundAppSetting.getInstance().userPin;
            mTBoClick.aid = ForegroundAppSetting.getInstance().userAid;
            mTBoClick.clickUrl = clickUrl;
            mTBoClick.execute();
        } catch (Exception e) {
        }
    }

    public void onBackPressed() {
        super.onStateNotSaved();
        super.onBackPressed();
    }


}
