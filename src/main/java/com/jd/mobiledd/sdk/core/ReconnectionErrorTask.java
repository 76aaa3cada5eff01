/*
 * A Runnable, posted to the service handler, that passes the interrupt which ended a reconnection
 * thread to the manager's TCP listener as onConnectionClosed.
 */
package com.jd.mobiledd.sdk.core;

final class ReconnectionErrorTask implements Runnable {
    final ReconnectionThread reconnectionThread;
    final InterruptedException exception;

    ReconnectionErrorTask(final ReconnectionThread reconnectionThread, final InterruptedException exception) {
        this.reconnectionThread = reconnectionThread;
        this.exception = exception;
    }

    @Override
    public final void run() {
        reconnectionThread.manager.getTcpListener().onConnectionClosed(exception);
    }
}
