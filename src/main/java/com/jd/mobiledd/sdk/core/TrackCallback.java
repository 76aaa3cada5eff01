/*
 * Reacts to the host tracker's results by restarting the service with its current userPin when no
 * connection is up. A successful track always does this; a failed route check does it only after a
 * retry, reusing the previous host.
 */
package com.jd.mobiledd.sdk.core;

import com.jd.mobiledd.sdk.core.connection.HostTracker;
import com.jd.mobiledd.sdk.utils.Logger;

// 重新获取主机地址并连接回调
final class TrackCallback implements HostTracker.TrackerListener {

    final NotificationService service;

    TrackCallback(NotificationService service) {
        this.service = service;
    }

    @Override
    public final void onTracked() {
        Logger.d(NotificationService.TAG,
                  "trackSuccess() >>> track successful, time to make the connection with brand new host and port");

        // Skipped while connected, so a live link is not restarted.
        if (!service.serverConnector.isConnected()) {
            service.startWithPin2(service.userPin);
        }
    }

    @Override
    public final void onRouteChecked(boolean retried) {
        // A route check that was not retried takes no action here.
        if (retried) {
            Logger.d(NotificationService.TAG,
                      "trackFail(boolean retried) >>> retried, but still failed! So, make the connection with previous host and port");
            Logger.d(NotificationService.TAG,
                      "trackFail(boolean retried) >>> if make connection with previous host and port failed, customer will not connect anymore. maybe next time");

            if (!service.serverConnector.isConnected()) {
                service.startWithPin2(service.userPin);
            }
        }
    }

}
