package com.jd.mobiledd.sdk.core;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.AppPreference;
import com.jd.mobiledd.sdk.config.Config;
import com.jd.mobiledd.sdk.config.Constant;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.http.protocol.TBoCheckAid;
import com.jd.mobiledd.sdk.http.protocol.TRequestHost;
import com.jd.mobiledd.sdk.http.protocol.TTracker;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.VerForDBorUi;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.utils.DeviceInfo;
import com.jd.mobiledd.sdk.utils.Logger;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Service holding the chat connection (NetCoreManager). It takes numbered orders and outgoing
 * packets through start intents, follows network changes and times out unsent messages.
 */
public class NotificationService extends Service {

    static final String TAG = NotificationService.class.getSimpleName();

    NetCoreManager session;

    Handler handler;

    /**
     * Constant.SHARED_PREFERENCE_NAME: the chat "host"/"port" and the "pin"/"time" of the route
     * they came from.
     */
    SharedPreferences prefs;

    /**
     * The pin of the login in progress.
     */
    String pendingPin;

    TRequestHost requestHost;

    TTracker tracker;

    TBoCheckAid checkAid;

    /**
     * Set when answers are announced by push instead; then no notification is raised here.
     */
    boolean pushEnabled;

    volatile boolean destroyed;

    /**
     * One thread runs connects, disconnects and reconnection starts in order.
     */
    private ExecutorService executor;

    private ConnectivityReceiver connectivityReceiver;

    private JDPopImControlBroadcast controlBroadcast;

    /**
     * Last Message.what handed out by scheduleTimeout; it stays in Integer.MIN_VALUE+1..-1.
     */
    private int messageWhat = Integer.MIN_VALUE; // MessageTimeoutHandler:Message.what

    /**
     * Lets order 4 find and cancel the delayed timeout message by message id. The timeout itself
     * runs on the executor, so the map is synchronized.
     */
    private Map<String, Integer> pendingTimeouts = Collections.synchronizedMap(new HashMap<String, Integer>()); // 发送超时的消息集群, messageId:messageWhat

    @Override
    public void onCreate() {
        Logger.d(TAG, "onCreate() >>>");
        prefs = getSharedPreferences(Constant.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        handler = new NotificationHandler(this);
        executor = Executors.newSingleThreadExecutor();
        session = new NetCoreManager(this);

        connectivityReceiver = new ConnectivityReceiver(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The control commands come from another app.
        controlBroadcast = new JDPopImControlBroadcast(this);
        registerReceiver(controlBroadcast, new IntentFilter("com.jd.pop.im.control"), Context.RECEIVER_EXPORTED);
    }

    public final NetCoreManager getSession() {
        return session;
    }

    public final SharedPreferences getPrefs() {
        return prefs;
    }

    public final void execute(Runnable task) {
        if (!destroyed) {
            executor.execute(task);
        }
    }

    /**
     * Connects with the pin already set; a live connection is kept.
     */
    public final void start() {
        session.connect();
    }

    public final void stop() {
        session.disconnect();
    }

    /**
     * Logs the pin in: over the live connection when there is one, else after connecting; a
     * connection that disconnect() let go (as quit does) is closed here first, not logged in on.
     * When that pin is already logged in, only the aid is checked with the server
     * (HostResponseCallback logs in again if it is no longer valid).
     */
    public final void login(String pin) {
        Logger.d(TAG, "login(String pin) >>> pin : " + pin);
        pendingPin = pin;
        if (session.isLoggedIn() && TextUtils.equals(pin, session.connectInfo.pin)) {
            checkAid = new TBoCheckAid();
            checkAid.uid = pin;
            checkAid.aid = session.connectInfo.deviceId;
            checkAid.setOnEventListener(new HostResponseCallback(this, false));
            checkAid.execute();
        } else if (session.isConnected() && session.getConnection().isConnectionValid()) {
            session.connectInfo.pin = pin;
            session.login();
        } else {
            session.connectInfo.pin = pin;
            start();
        }
    }

    /**
     * Asks the route service for the chat host of the pending pin; HostResponseCallback stores it
     * and, with loginAfter, logs in.
     */
    final void requestHost(boolean loginAfter) {
        requestHost = new TRequestHost(pendingPin, DeviceInfo.getAppVersion(this));
        requestHost.setOnEventListener(new HostResponseCallback(this, loginAfter));
        requestHost.execute();
    }

    /**
     * Refreshes the list of fallback chat hosts, now and every Constant.TRACKER_TIME_INTERVAL.
     */
    public final void requestTrackList() {
        tracker = new TTracker(pendingPin, DeviceInfo.getAppVersion(this));
        tracker.setOnEventListener(new HostResponseCallback(this, false));
        tracker.execute();
        handler.removeMessages(Constant.NOTIFY_SERVER_TRACKER);
        handler.sendEmptyMessageDelayed(Constant.NOTIFY_SERVER_TRACKER, Constant.TRACKER_TIME_INTERVAL);
    }

    /**
     * The route is stale when it was not resolved within Constant.REQUEST_HOST_OUTTIME_30MINUTES.
     */
    private boolean isRouteStale() {
        try {
            return AppPreference.getMinuteInterval(prefs.getString("time", null)) >= Constant.REQUEST_HOST_OUTTIME_30MINUTES;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * "com.jd.pop.im.control" command 1: the connection stops.
     */
    public final void onStopCommand() {
        stop();
    }

    /**
     * Command 2 takes command 1 back: the connection starts again.
     */
    public final void onRemoveStopCommand() {
        start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "onStartCommand(Intent intent, int flags, int startId) >>> intent is : " + intent);
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                // 接受到的Order指令
                int order = bundle.getInt("tos_order");
                // getInt returns 0 when tos_order is absent, so intents carrying only a packet
                // skip the order handling.
                if (order > 0) {
                    Logger.d(TAG, "onStartCommand(Intent intent, int flags, int startId) >>> received the order is : " + order);

                    // 处理order
                    Logger.d(TAG, "processOrder() >>> order : " + order);
                    if (Constant.ORDER_START_SERVICE == order) {
                        pendingPin = bundle.getString("tos_pin");
                        // Without a stored host the route service picks one first. A stored host
                        // is used at once, and refreshed in the background when it is stale.
                        if (TextUtils.isEmpty(prefs.getString("host", null))) {
                            requestHost(true);
                        } else {
                            if (isRouteStale()) {
                                requestHost(false);
                            }
                            login(pendingPin);
                        }
                    } else if (Constant.ORDER_STOP_SERVICE == order) {
                        Logger.d(TAG, "logout() >>>");
                        // 设置pin=null,以便于重新登录
                        pendingPin = null;
                        session.connectInfo.pin = null;
                        stop();
                        prefs.edit().remove("pin").commit();
                    } else if (Constant.ORDER_RECONNECT == order) {
                        session.login();
                    } else if (4 == order) {
                        // An id with no entry, including one that already timed out, is ignored.
                        String messageId = bundle.getString("msg_id");
                        if (null != pendingTimeouts && pendingTimeouts.size() > 0) {
                            Integer messageWhat = pendingTimeouts.get(messageId);
                            if (null != messageWhat) {
                            	timeoutHandler.removeMessages(messageWhat);
                                pendingTimeouts.remove(messageId);
                            }
                        }
                    }
                }

                // Checked independently of the order, so one intent can carry both an order and a
                // packet.
                Serializable serializableExtra = bundle.getSerializable("jd_im_sdk_packet_key");
                if (null != serializableExtra && serializableExtra instanceof BaseMessage) {

                    BaseMessage baseMessage = (BaseMessage) serializableExtra;

                    // A chat message not written within Config.timeoutDelay is shown as failed;
                    // PacketSendProcessListener cancels the timeout once it is written.
                    if (baseMessage instanceof TcpUpAsk) {
                        scheduleTimeout(baseMessage);
                    }
                    // handle base message
                    session.sendPacket(baseMessage);
                }
            }
        }

        // The service is not recreated after being killed unless another start command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.d(TAG, "onBind(Intent intent) >>>");
        return null;
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy() >>>");
        // Unregistered first so a connectivity change cannot start a reconnect while the session
        // is being shut down. The disconnect queued here still runs on the executor.
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(controlBroadcast);
        handler.removeMessages(Constant.NOTIFY_SERVER_TRACKER);
        session.disconnect();
        destroyed = true;
        executor.shutdown();
    }

    @SuppressLint("HandlerLeak")
    public Handler timeoutHandler = new MessageTimeoutHandler(this);

    public final void scheduleTimeout(BaseMessage baseMessage) {
        // Counts up from Integer.MIN_VALUE+1 and wraps back before reaching 0, so what values stay
        // negative; after 2^31-1 schedules they repeat.
        messageWhat++;
        if (messageWhat >= 0)
            messageWhat = Integer.MIN_VALUE;
        // Scheduling an id already in the map replaces its what, so order 4 can cancel only the
        // latest one.
        pendingTimeouts.put(baseMessage.msg_id, messageWhat);

        Logger.d(TAG, "------ sendTimeoutHandleMessage->msgid=" + baseMessage.msg_id + " # what=" + messageWhat + " # delayed time="
                + Config.timeoutDelay + " ------");
        Message timeOutMessage = timeoutHandler.obtainMessage(messageWhat, baseMessage);
        // Fires after Config.timeoutDelay, 10000 ms by default, unless order 4 removes it first.
        timeoutHandler.sendMessageDelayed(timeOutMessage, Config.timeoutDelay);
    }

    /**
     * The chat message is marked failed in the store and broadcast on the send action, which the
     * screens show as a failed send. It also leaves the queue of unsent packets, so a failed
     * message is not delivered after the next login; a resend sends it anew.
     */
    public final void processTimeoutMsg(TcpUpAsk packet) {
        // remove message from pending
        pendingTimeouts.remove(packet.msg_id);
        session.omitPacket(packet);
        // set message send status is failed
        packet.verForDBorUi.msg_send_state = VerForDBorUi.SEND_FAILED;
        Logger.d(TAG, "------- processTimeoutMsg() ,packet: " + packet + "------");

        // reset status
        ForegroundAppSetting.getInstance().getUserStore().updateChatMsgNoFilePath(packet.msg_id, packet);

        // notify ui the message send status
        Intent it = new Intent("jd.im.sdk.packet.send_aura");
        it.setPackage(getPackageName());
        it.putExtra("jd_im_sdk_packet_key", packet);
        sendBroadcast(it);
    }
}
