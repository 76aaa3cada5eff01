package com.jd.mobiledd.sdk.core;

import com.jd.mobiledd.sdk.config.Constant;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.NetworkUtil;

/**
 * 重连线程，主要执行重连接操作
 */
public final class ReconnectionThread extends Thread {

    final NetCoreManager manager;

    ReconnectionThread(final NetCoreManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Holding this thread's own monitor makes wait() legal. Resuming needs a notify on this
        // thread object.
        synchronized (this) {
            try {
                while (!isInterrupted()) {
                    Logger.d("ReconnectionThread", "ReconnectionThread->Trying to reconnect");
                    // Every attempt starts with a pause of up to 10000 ms, including the first one.
                    // It waits rather than sleeps: the monitor is free meanwhile, so a later
                    // startReconnection can wake it instead of blocking the service's executor.
                    wait(10000);
                    if(NetworkUtil.isNetworkAvailable(manager.getService())) {
                        if(!manager.isConnected()) {
                            manager.getService().handler.sendEmptyMessage(Constant.NOTIFY_RECONNECTING);
                            manager.connect();
                        } else {
                            Logger.d("ReconnectionThread", "ReconnectionThread->into wait()");
                            // Once connected, the loop parks here until notified.
                            wait();
                        }
                    } else {
                        Logger.d("ReconnectionThread", "ReconnectionThread->network is unavailable");
                        manager.getService().handler.sendEmptyMessage(Constant.NOTIFY_NETWORK_DISCONNECTED);
                        // With no network the loop also parks and does not poll.
                        wait();
                    }
                }
            } catch (final InterruptedException e) {
                Logger.d("ReconnectionThread", "ReconnectionThread->InterruptedException:" + e.toString());
                // Posted to the service handler, so the close callback runs on the handler's
                // thread, not on this one.
                manager.getService().handler.post(new ReconnectionErrorTask(this, e));
            }
            Logger.d("ReconnectionThread", "ReconnectionThread->quit run");
        }
    }
}
