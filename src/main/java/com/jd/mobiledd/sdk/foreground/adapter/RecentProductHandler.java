/*
 * Refreshes the recent product list on every message without reading its contents, so rows rebind
 * and pick up any newly cached bitmap.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.os.Handler;
import android.os.Message;

final class RecentProductHandler extends Handler {

    final RecentProductAdapter adapter;

    RecentProductHandler(RecentProductAdapter recentproductadapter) {
        adapter = recentproductadapter;
    }

    @Override
    public final void handleMessage(Message message) {
        adapter.notifyDataSetChanged();
    }
}
