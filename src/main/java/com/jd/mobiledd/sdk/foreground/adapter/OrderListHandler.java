package com.jd.mobiledd.sdk.foreground.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jd.mobiledd.sdk.cache.BitmapDownloader;

/**
 * Redraws the order list only when a download message carries both a url and a local path.
 * Messages missing either one are ignored.
 */
final class OrderListHandler extends Handler {

    final OrderListAdapter orderAdapter;

    OrderListHandler(OrderListAdapter orderlistadapter) {
        super();
        orderAdapter = orderlistadapter;
    }

    @Override
    public final void handleMessage(Message message) {
        Bundle bundle = message.getData();
        if (bundle != null) {
            String key = BitmapDownloader.KEY_URL;
            String s = bundle.getString(key);
            key = BitmapDownloader.KEY_PATH;
            String s1 = bundle.getString(key);
            if (s != null && s1 != null) {
                orderAdapter.notifyDataSetChanged();
            }
        }
    }
}
