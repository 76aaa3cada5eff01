/*
 * Handler paired with ViewPagerAdapter for image download messages. For a message that has a data
 * bundle, it reads the URL and local path under the BitmapDownloader keys and takes no further
 * action, so the pager is not refreshed.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jd.mobiledd.sdk.cache.BitmapDownloader;

/**
 * 图片下载完成消息的handler, 目前只读取数据不做处理
 */
final class ChatMessageHandler extends Handler{
	
	final ViewPagerAdapter adapter;
	
	ChatMessageHandler(ViewPagerAdapter adapter){
		this.adapter = adapter;
	}
	
    @Override
    public final void handleMessage(final Message msg) {
        final Bundle data = msg.getData();
        if (data != null) {
            data.getString(BitmapDownloader.KEY_URL);
            data.getString(BitmapDownloader.KEY_PATH);
        }
    }
    
};
