/*
 * Closes the manager's socket on the executor and stops the reconnection thread, doing nothing if
 * the connection is already down.
 */
package com.jd.mobiledd.sdk.core;

import com.jd.mobiledd.sdk.utils.Logger;

//disconnectRunOnExecutorService 断开连接
final class TerminateTask implements Runnable {
	private final NetCoreManager mNetCoreManger;

	TerminateTask(NetCoreManager netCoreManger) {
		mNetCoreManger = netCoreManger;
	}

	@Override
	public final void run() {
        if (mNetCoreManger.isConnected()) {
            Logger.d("NetCoreManager", "terminatePersistentConnection()... run()");
            // call disconnect method
            mNetCoreManger.getConnection().disconnect();
            if (mNetCoreManger.reconnectThread != null) {
            	
            	// The field is cleared so the next startReconnection() creates a new thread rather
            	// than reusing this one.
            	mNetCoreManger.reconnectThread.interrupt();
                mNetCoreManger.reconnectThread = null;
            }
            
        }
    }
}
