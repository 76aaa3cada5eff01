/*
 * Applies HTTP outcomes for ActivityRecentBuy on the looper of the thread that created it, reading
 * and changing the activity's fields directly. A success message replaces the list on page 1 or
 * appends to it on later pages. It shows the reload view for a non-1 code, and finishes the
 * activity when page 1 brings no orders. Codes 3 and 4 show the reload layout and hide the list;
 * timeouts and redirects also remove the load-more placeholder first.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.utils.Logger;

import java.util.ArrayList;

/**
 * Holds the activity strongly; onDestroy and onCancel empty this handler's queue.
 */
class RecentBuyHandler extends Handler {
    final ActivityRecentBuy activity;

    RecentBuyHandler(ActivityRecentBuy activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.d(activity.TAG, "------ handleMessage() ------>");
        Logger.d(activity.TAG, "------ handleMessage() ------>");
        // The literals 2, 3 and 4 match RESPONSE_ON_SUCCESS, RESPONSE_ON_RESULT and
        // RESPONSE_ON_EXCEPTION in ActivityRecentBuy, so the two sets must stay in step.
        if (msg.what == 2) {
            Logger.d(activity.TAG, "------ RESPONSE_ON_SUCCESS ------");
            activity.dismissLoading();
            // When obj is not an IepOrderList, only the loading indicator is dismissed and nothing
            // else changes.
            if(msg.obj instanceof IepOrderList){
                IepOrderList iepOrderList = (IepOrderList) msg.obj;
                if ((iepOrderList != null) && (iepOrderList.result != null)) {
                    // A non-1 code switches to the reload view even though result is present.
                    if (iepOrderList.code != 1) {
                        activity.showReloadView();
                        Logger.d(activity.TAG, "------ responseContent.code != 1 ------");
                        return;
                    }
                    Logger.d(activity.TAG, "------ result.size():" + iepOrderList.result.size() + "  ------");
                    Logger.d(activity.TAG, "------ mPageIndex:" + activity.mPageIndex + "  ------");
                    // Only page 1 with zero results fails this test. Page 3 with zero results
                    // still passes: it appends nothing and refreshes, while page 1 with zero
                    // results falls through to finish.
                    if ((iepOrderList.result.size() != 0) || (activity.mPageIndex != 1)) {
                        //Clone of order list
                        ArrayList<IepOrderList.Body> myOrderList = new ArrayList<>(iepOrderList.result);
                        if (activity.mPageIndex == 1) {
                            //Set items for first
                            activity.mAdapter.setItems(myOrderList);
                        } else {
                            //Add item
                            for (IepOrderList.Body order : iepOrderList.result) {
                                activity.mAdapter.addItem(order);
                            }
                        }
                        activity.mAdapter.notifyDataSetChanged();
                        return;
                    }
                } else if (activity.mPageIndex != 1) {
                    return;
                }
                // Reached only on page 1 with an empty or missing result. The activity closes with
                // RESULT_OK and its launching intent, which carries no product bundle.
                activity.setResult(Activity.RESULT_OK, activity.mIntent);
                activity.finish();

            }

        } else if (msg.what == 3) {
            Logger.d(activity.TAG, "------ RESPONSE_ON_RESULT ------");
            //Dismiss loading
            activity.dismissLoading();
            activity.mReloadLayout.setVisibility(View.VISIBLE);
            activity.mRecentBuyListView.setVisibility(View.GONE);
        } else if (msg.what == 4) {
            Logger.d(activity.TAG, "------ RESPONSE_ON_EXCEPTION ------");
            //Dismiss loading
            activity.dismissLoading();
            activity.mReloadLayout.setVisibility(View.VISIBLE);
            activity.mRecentBuyListView.setVisibility(View.GONE);
        } else if (msg.what == ActivityRecentBuy.RESPONSE_TIMEOUT) {
            Logger.d(activity.TAG, "------ RESPONSE_TIMEOUT ------");
            // Unlike codes 3 and 4, timeouts and redirects also drop the load-more placeholder
            // before showing the reload view.
            activity.removeLoadMoreProgressBar();
            activity.dismissLoading();
            activity.showReloadView();
        } else if (msg.what == ActivityRecentBuy.RESPONSE_REDIRECTION) {
            Logger.d(activity.TAG, "------ RESPONSE_REDIRECTION ------");
            //Remove load more progress bar
            activity.removeLoadMoreProgressBar();
            //Dismiss loading
            activity.dismissLoading();
            activity.showReloadView();
        }
    }
}
