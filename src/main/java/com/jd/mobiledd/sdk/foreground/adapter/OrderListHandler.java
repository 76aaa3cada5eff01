/*
 * Refreshes the order list on messages whose data bundle carries both a url and a path under
 * BitmapDownloader's keys, and ignores other messages; the rebind then reads the bitmap from
 * BitmapCache.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jd.mobiledd.sdk.cache.BitmapDownloader;

final class OrderListHandler extends Handler {

    final OrderListAdapter orderAdapter;

    OrderListHandler(OrderListAdapter adapter) {
        super();
        orderAdapter = adapter;
    }

    @Override
    public final void handleMessage(Message message) {
        Bundle bundle = message.getData();
        if (bundle != null) {
            String url = bundle.getString(BitmapDownloader.KEY_URL);
            String path = bundle.getString(BitmapDownloader.KEY_PATH);
            if (url != null && path != null) {
                orderAdapter.notifyDataSetChanged();
            }
        }
    }
}
