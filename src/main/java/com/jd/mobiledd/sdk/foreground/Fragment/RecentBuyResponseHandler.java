/*
 * Handles the recent-purchase HTTP response for RecentBuyFragment. When a TBoRecentBuy succeeds,
 * page 1 replaces the adapter's items, later pages append to them, and the pull-to-refresh mode is
 * then chosen. An empty or null first page switches the main fragment to the chat dialog. Failed
 * requests, a wrong result type, and a non-OK code or null payload each show contentLayout in
 * place of the list. Exceptions thrown while updating are swallowed.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.os.Message;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoRecentBuy;
import com.jd.mobiledd.sdk.message.iep.receive.IepRecentBuy;

import java.util.ArrayList;

final class RecentBuyResponseHandler implements HttpTaskRunner.TaskEventListener {
    final RecentBuyFragment fragment;

    RecentBuyResponseHandler(RecentBuyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFinished(Message msg) {
        // Load-more is offered unless the body is null or a later page comes back empty; in those
        // cases only pull-to-refresh remains.
        boolean enableLoadMore = false;
        if (msg.what == HttpTaskRunner.CODE_OK && msg.obj != null) {
            try {
                if (msg.obj instanceof TBoRecentBuy) {
                    // The spinner is stopped before the result is checked, so it stops on both
                    // success and failure of the request.
                    this.fragment.listView.onRefreshComplete();
                    if (this.fragment.recentBuyRequest.responseSuccess()) {
                        if (this.fragment.recentBuyRequest.mIepRecentBuy != null) {
                            // With a null body, page 1 leaves for the chat dialog; on later pages
                            // the list stays, with pull-from-start only.
                            if (this.fragment.recentBuyRequest.mIepRecentBuy.body == null) {
                                if (this.fragment.pageIndex == 1) {
                                    this.fragment.mainFragment.switchToFragment("ChatDialog");
                                }
                            } else if (this.fragment.recentBuyRequest.mIepRecentBuy.body.size() == 0 && this.fragment.pageIndex == 1) {
                                this.fragment.mainFragment.switchToFragment("ChatDialog");
                                // An empty first page still gets mode BOTH, even though the screen
                                // has moved on.
                                enableLoadMore = true;
                            } else {
                                // A copy, so the list given to setItems is separate from the
                                // response's own list.
                                ArrayList<IepRecentBuy.Body> bodyList = new ArrayList<>(this.fragment.recentBuyRequest.mIepRecentBuy.body);
                                if (this.fragment.pageIndex == 1) {
                                    this.fragment.adapter.setItems(bodyList);
                                } else {
                                    // Later pages append item by item. For example, page 2 with 10
                                    // items grows a 20-row list to 30.
                                    for (IepRecentBuy.Body bd : this.fragment.recentBuyRequest.mIepRecentBuy.body) {
                                        this.fragment.adapter.addItem(bd);
                                    }
                                }
                                this.fragment.adapter.refresh();
                                // A later page with no items turns load-more off, which ends
                                // paging.
                                enableLoadMore = !bodyList.isEmpty();
                            }
                            PullToRefreshBase.Mode enableMode = PullToRefreshBase.Mode.PULL_FROM_START;
                            if (enableLoadMore) {
                                enableMode = PullToRefreshBase.Mode.BOTH;
                            }
                            this.fragment.listView.setMode(enableMode);
                        }
                    } else {
                        // The error view takes the list's place.
                        this.fragment.contentLayout.setVisibility(View.VISIBLE);
                        this.fragment.listView.setVisibility(View.GONE);
                    }
                } else {
                    // A result object of another type is treated as a failure.
                    this.fragment.contentLayout.setVisibility(View.VISIBLE);
                    this.fragment.listView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        } else {
            // Covers a non-OK code or a null payload: the spinner stops and the error layout
            // replaces the list.
            this.fragment.listView.onRefreshComplete();
            this.fragment.contentLayout.setVisibility(View.VISIBLE);
            this.fragment.listView.setVisibility(View.GONE);
        }
    }
}
