/*
 * Refreshes a list after an image download: the handler reads the URL and local path from a
 * message's Bundle under the BitmapDownloader keys. Only when both are present does it call
 * notifyDataSetChanged on the wrapped adapter, which rebinds the rows. A message with no bundle or
 * a missing key changes nothing.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import com.jd.mobiledd.sdk.cache.BitmapDownloader;

/**
 * 图片下载完成后刷新列表的handler
 */
final class AdapterRefreshHandler extends Handler{
	
	final BaseAdapter adapter;
	
	AdapterRefreshHandler(BaseAdapter adapter){
		this.adapter = adapter;
	}
	
    @Override
    public final void handleMessage(final Message msg) {
        final Bundle data = msg.getData();
        if (data != null) {
            final String url = data.getString(BitmapDownloader.KEY_URL);
            final String localPath = data.getString(BitmapDownloader.KEY_PATH);
            if (url != null && localPath != null) {
            	adapter.notifyDataSetChanged();
            }
        }
    }
};
