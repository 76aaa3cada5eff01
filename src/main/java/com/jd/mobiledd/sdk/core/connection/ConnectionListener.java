package com.jd.mobiledd.sdk.core.connection;

/**
 * onConnectionError is called on the thread that hit the failure, usually the packet reader
 * thread.
 */
public interface ConnectionListener {
    public void onConnected();

    public void onDisconnected();

    /**
     * Notification that the connection was closed because of an exception.
     */
    public void onConnectionError(Exception e);

    public void onConnectionClosed(Exception e);
}
