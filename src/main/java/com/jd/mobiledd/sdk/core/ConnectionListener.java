/*
 * Handles the long-lived connection's lifecycle events for one ConnectionManager, which registers
 * this listener on each new Connection it builds. On failure it reports the failure to the
 * notification service and logs it as either a first attempt or a failed reconnect. An error close
 * resets the connection id, tears the connection down and queues a fresh connect. A success with
 * the link still up calls the service's disconnectServer.
 */
package com.jd.mobiledd.sdk.core;

import com.jd.mobiledd.sdk.core.net.ConnectionCallback;
import com.jd.mobiledd.sdk.db.dao.UserDao;
import com.jd.mobiledd.sdk.utils.Logger;

/**
 * 长连接建立状态监听类
 */
public class ConnectionListener implements ConnectionCallback {
    private static final String TAG = ConnectionListener.class.getSimpleName();
    private final ConnectionManager connection;

    public ConnectionListener(ConnectionManager connection) {
        super();
        this.connection = connection;
    }
    // 链接失败
    @Override
    public final void onConnectionFailed() {
        try {
            // Wrapped in its own try so that an exception from the upload does not stop the log
            // below.
            connection.getNotificationService().uploadConnectFailed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A stored user means a connection has been made before, so this failure counts as a
        // failed reconnect rather than a first attempt.
        if (UserDao.getInst().hasUser()) {
            Logger.d(TAG, "connectionFailed() >>>connection disconnect, reconnect failed");
        } else {
            Logger.d(TAG, "connectionFailed() >>>first time connect failed");
        }
    }
    // 连接关闭
    @Override
    public final void onConnectionClosed() {
        Logger.d(TAG, "connectionClosed() >>>");
    }
    // 连接异常关闭，断开后重新连接
    @Override
    public final void onConnectionClosedOnError(Exception e) {

        // 0 is the same value ConnectTask sets while connecting; -99 is kept for the no-connection
        // state after a failure or disconnect.
        ConnectionManager.connectionId = 0L;
        if (e != null) {

            Logger.d(TAG, "connectionClosedOnError(Exception e) >>> reason is " + e.toString());

        }

        // Tearing down first makes isConnected() false, so connect() gets past its
        // already-connected early return and queues a new ConnectTask.
        connection.disconnectConnection2();
        connection.connect();
    }
    // 链接成功
    @Override
    public final void onConnectionSuccessful() {
        // Re-checked because the link may have dropped between ConnectTask confirming it and this
        // callback running.
        if (connection.isConnected()) {
            Logger.d(TAG, "connectionSuccessful() >>> current connection is " + connection.isConnected() + ", conn id is" + ConnectionManager.connectionId);
            try {
                connection.getNotificationService().disconnectServer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
