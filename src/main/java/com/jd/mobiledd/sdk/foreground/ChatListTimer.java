/*
 * Singleton that fetches the user's conversation list on a timer. start stores the context and
 * posts message 1, the handler runs the request, and ChatListCallback reschedules or retries it.
 * The request, image downloader and handler are built once in the constructor, and getInstance
 * attaches the callback to the request.
 */
package com.jd.mobiledd.sdk.foreground;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.jd.mobiledd.sdk.cache.BitmapDownloader;
import com.jd.mobiledd.sdk.http.protocol.TBoChatList;

public final class ChatListTimer {
    static int REFRESH_INTERVAL_MS;
    private static ChatListTimer instance;
    private int MAX_NUM;
    private Context context;
    TBoChatList chatListRequest;
    public Handler handler;
    BitmapDownloader imageLoader;
    int remainingRetries;

    public static synchronized ChatListTimer getInstance() {
        ChatListTimer chatListTimer;
        synchronized (ChatListTimer.class) {
            if (instance == null) {
                instance = new ChatListTimer();
                instance.chatListRequest.setOnEventListener(new ChatListCallback(instance));
            }
            chatListTimer = instance;
        }
        return chatListTimer;
    }

    static {
        // 30 minutes between conversation list refreshes
        REFRESH_INTERVAL_MS = 1800000;
    }

    private ChatListTimer() {
        // Allows three retries after failed responses; ChatListCallback counts them down.
        this.remainingRetries = MAX_NUM = 3;
        this.chatListRequest = new TBoChatList();
        // context is still null at this point; start hands it to the downloader, so start must run
        // before any avatar is downloaded.
        this.imageLoader = new BitmapDownloader(this.context, new MessageBundleHandler(this));
        this.handler = new ChatListTimerHandler(this);
    }

    public final void start(Context context) {
        Log.d("ChatListTimerTask------->", "认证成功后请求回话列表");
        this.context = context;
        this.imageLoader.context = context;
        this.handler.sendEmptyMessage(1);
    }
}
