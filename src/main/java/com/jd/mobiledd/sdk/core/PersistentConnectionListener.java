/*
 * Reacts to connection events for the manager. An error clears the session id, drops any live
 * connection and starts reconnection. A closed connection does the same only when the user store
 * holds login info. A successful connection logs in, and a plain disconnect is only logged.
 */
package com.jd.mobiledd.sdk.core;

import com.jd.mobiledd.sdk.core.connection.ConnectionListener;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.utils.Logger;

/**
 * 连接监听器
 */
public final class PersistentConnectionListener implements ConnectionListener {
    private final NetCoreManager manager;

    public PersistentConnectionListener(final NetCoreManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onDisconnected() {
        Logger.d("PersistentConnectionListener", "PersistentConnectionListener->connectionClosed()...");
    }

    @Override
    public final void onConnectionError(Exception e) {
        Logger.d("PersistentConnectionListener", "PersistentConnectionListener->connectionClosedOnError()...");
        // The static session id is reset to 0 on every error, before the connection is dropped.
        NetCoreManager.sessionId = 0;
        if(null != e) {
            Logger.d("PersistentConnectionListener", "PersistentConnectionListener->the connectionClosedOnError() reason is:" + e.toString());
        }
        // A connection that still reports itself connected is closed first, so reconnection starts
        // from a disconnected state.
        if (manager.getConnection() != null) {
            if (manager.getConnection().isConnected()) {
                manager.getConnection().disconnect();
            }
        }
        manager.startReconnection();
    }

    @Override
    public final void onConnectionClosed(Exception e) {
        Logger.d("PersistentConnectionListener", "PersistentConnectionListener->connectionFailed()...");
        if(null != e) {
        Logger.d("PersistentConnectionListener", "PersistentConnectionListener->the reconnectionFailed() reason is:" + e.toString());
        }
        // Without stored login info the failure came from a login the screen requested, so only a
        // log is written and no reconnection starts. This method also receives the
        // InterruptedException that ends a reconnection thread.
        if(!ForegroundAppSetting.getInstance().getUserStore().hasLoginInfo()){
            Logger.d("PersistentConnectionListener", "PersistentConnectionListener->connectionFailed()...无用户登录成功过，此状态是界面发来的登录请求，提示界面登录失败，退出自动重登录状态");
        }else {
            Logger.d("PersistentConnectionListener", "PersistentConnectionListener->connectionFailed()...已有用户登录成功，属于后台自动登录状态，进行登录重连");
            if (manager.getConnection() != null) {
                if (manager.getConnection().isConnected()) {
                    manager.getConnection().disconnect();
                }
            }
            manager.startReconnection();
        }
    }

    @Override
    public final void onConnected() {
        Logger.d("PersistentConnectionListener", "connectionSuccessful()...");
        if (manager.getConnection() != null) {
            if (manager.getConnection().isConnected()) {
                Logger.d("PersistentConnectionListener", "connectionSuccessful()...current connection is->" + manager.getConnection().isConnected() + "  conn id->" + NetCoreManager.sessionId);
                // Login runs only if the connection is still connected when this event arrives. A
                // failure is printed and swallowed, leaving the connection open without a login.
                try {
                    manager.login();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
