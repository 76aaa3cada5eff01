/*
 * Turns timeout and redirect callbacks from the HTTP task runner into RESPONSE_TIMEOUT and
 * RESPONSE_REDIRECTION messages on the activity's handler. The handler then removes the load-more
 * placeholder and shows the reload view. Each event is also recorded with MobTrack, along with its
 * status, description and request URL.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.os.Message;

import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.utils.Logger;

class RecentBuyRedirectListener implements HttpTaskRunner.RedirectTimeoutListener {
    final ActivityRecentBuy activity;

    RecentBuyRedirectListener(ActivityRecentBuy activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeout(int statusCode, String description, String requestUrl) {
        Logger.d(activity.TAG, "------ onTimeout() ------>");
        // For status 302, description d and URL u, the text reads "Response Code: 302 Response
        // Content: d description: u".
        StringBuffer sb = new StringBuffer();
        sb.append("Response Code: ").append(statusCode).append(" Response Content: ");
        sb.append(description);
        sb.append(" description: ").append(requestUrl);
        Message msg = activity.mHandler.obtainMessage();
        msg.what = ActivityRecentBuy.RESPONSE_TIMEOUT;
        activity.mHandler.sendMessage(msg);
        // Timeouts are tracked at level 1 and redirects at level 3, while the activity's exception
        // and result callbacks use level 2.
        MobTrack.putTrack(activity.TAG + ".onTimeout.product.browseProducts", "http", 1, sb.toString(), "", 0);
        Logger.d(activity.TAG, "<------ onTimeout() ------");
    }

    @Override
    public void onRedirect(int statusCode, String description, String requestUrl) {
        Logger.d(activity.TAG, "------ onRedirect() ------>");
        StringBuffer sb = new StringBuffer();
        sb.append("Response Code: ").append(statusCode).append(" Response Content: ");
        sb.append(description);
        sb.append(" description: ").append(requestUrl);
        //Handler msg
        Message msg = activity.mHandler.obtainMessage();
        msg.what = ActivityRecentBuy.RESPONSE_REDIRECTION;
        // The message is posted before the track is recorded, matching onTimeout.
        activity.mHandler.sendMessage(msg);
        //Put track
        MobTrack.putTrack(activity.TAG + ".onRedirect.product.browseProducts", "http", 3, sb.toString(), "", 0);
        Logger.d(activity.TAG, "------ onRedirect() : " + sb + "------");
        Logger.d(activity.TAG, "<------ onRedirect() ------");
    }
}
