/*
 * Runs the host tracking request again every 1800000 ms (30 minutes) on the looper it is given,
 * rescheduling itself after each run.
 */
package com.jd.mobiledd.sdk.core.connection;

import static com.jd.mobiledd.sdk.core.connection.HostTracker.TAG;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jd.mobiledd.sdk.http.base.HttpTaskExecutor;
import com.jd.mobiledd.sdk.utils.Logger;

final class TrackerHandler extends Handler {

    final HostTracker owner;

    TrackerHandler(HostTracker owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1000) {
            Logger.d(TAG, "Tracker Host every TRACKER_TIME_INTERVAL_MILLISECOND");
            //定时服务
            HttpTaskExecutor.getInstance().execute(owner.tracker);
            sendEmptyMessageDelayed(1000, 1800000L);
        }
    }
}
