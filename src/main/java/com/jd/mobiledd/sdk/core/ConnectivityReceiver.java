/*
 * Listens for connectivity broadcasts and reads the active network. When that network is
 * connected, it asks the session of the NotificationService given at construction to connect, then
 * uploads crash reports stored on the device. With no active network it only logs an error.
 */
package com.jd.mobiledd.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jd.mobiledd.sdk.utils.CrashUtils;
import com.jd.mobiledd.sdk.utils.Logger;

public class ConnectivityReceiver extends BroadcastReceiver {
    private NotificationService service = null;

    private CrashUtils dispatcher = new CrashUtils();

    public ConnectivityReceiver(NotificationService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the else branch
        // handles.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {

            Logger.d("ConnectivityReceiver","ConnectivityReceiver->Network Type  = " + netInfo.getTypeName() + "--    Network State = "
                    + netInfo.getState() + "ConnectivityReceiver->Network connected="
                    + netInfo.isConnected());

            // A network that is present but connecting or disconnected is only logged, with no
            // reconnect or upload.
            if (netInfo.isConnected()) {
                service.getSession().connect();
                // crash reports saved while offline go out now
                dispatcher.upLocalCrash();
            }
        } else {
            Logger.e("ConnectivityReceiver","ConnectivityReceiver->Network unavailable");
        }
    }
}
