package com.jd.mobiledd.sdk.core;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.config.Config;
import com.jd.mobiledd.sdk.core.connection.AuthManager;
import com.jd.mobiledd.sdk.core.connection.HostTracker;
import com.jd.mobiledd.sdk.core.connection.LoginTokenManager;
import com.jd.mobiledd.sdk.db.DBHelper;
import com.jd.mobiledd.sdk.db.ProtocolConvertBeanUtils;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.db.dao.ServiceHostDao;
import com.jd.mobiledd.sdk.db.dao.UserDao;
import com.jd.mobiledd.sdk.http.protocol.EntityServerInfo;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.BaseUpMessage;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.MessageIdGenerator;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.message.request.TcpUpOffLine;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.NetworkUtil;
import com.jd.mobiledd.sdk.utils.PreferenceUtil;
import com.jd.mobiledd.sdk.utils.DeviceInfo;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Service holding the chat connection. It takes numbered orders and outgoing packets through start
 * intents, follows network changes and times out unacknowledged messages.
 */
public class NotificationService extends Service {

    static final String TAG = NotificationService.class.getSimpleName();

    private ConnectionManager sessionManager;

    private HostTracker pushClient;

    LoginTokenManager serverConnector;

    private ConnectivityReceiver connectivityReceiver;

    private AuthManager connectionManager;

    private HostTracker.Listener pinListener = new TrackCallback(this);

    private LoginTokenManager.Listener statusListener = new ReconnectCallback(this);

    String userPin;

    /**
     * Last Message.what handed out by scheduleTimeout; it stays in Integer.MIN_VALUE+1..-1.
     */
    private int messageWhat = Integer.MIN_VALUE; // MessageTimeoutHandler:Message.what

    /**
     * Lets order 4 find and cancel the delayed timeout message by message id.
     */
    private Map<String, Integer> pendingTimeouts = new HashMap<String, Integer>(); // 发送超时的消息集群, messageId:messageWhat

    /**
     * Guards onNetOn2 so the restart runs once per change from off to on.
     */
    private boolean netAvailable; // true:network_on, vice versa

    protected class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                if (connectivityManager.getActiveNetworkInfo() != null && NetworkUtil.isNetworkAvailable2(context))
                    onNetOn2();
                else
                    onNetOff2();
            }

        }
    }

    public final void onNetOn2() {
        Logger.d2(TAG, "onNetOn() >>>");

        // Repeated "on" broadcasts while already online do not restart. Without a stored pin no
        // restart is tried and the flag stays false. The track upload below runs on every "on"
        // event.
        if (!TextUtils.isEmpty(UserSession.getInstance(this).pin) && !netAvailable) {
            ServiceManager.getInstance().startServiceWithPin3(this, UserSession.getInstance(this).pin);

            netAvailable = true;
        }

        // 数据上报
        MobTrack.uploadTrack();
        Logger.d2(TAG, "onNetOn() <<<");
    }

    public final void onNetOff2() {
        Logger.d2(TAG, "onNetOff() >>>");

        netAvailable = false;
        Logger.d2(TAG, "onNetOff() <<<");
    }

    @Override
    public void onCreate() {
        Logger.d2(TAG, "onCreate() >>>");
        sessionManager = new ConnectionManager(this);
        pushClient = new HostTracker(this);
        serverConnector = new LoginTokenManager(this);
        connectionManager = new AuthManager(this);

        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Seeded from the current state before the receiver is registered, so a connectivity
        // broadcast arriving right after registration does not restart an already online session.
        if (NetworkUtil.isNetworkAvailable2(this))
            netAvailable = true;
        else
            netAvailable = false;

        registerReceiver(connectivityReceiver, filter);
    }
    
    public final void startWithPin2(String pin) {
        Logger.d2(TAG, "startWithPin(String pin) >>> pin : " + pin);
        
        if (!TextUtils.isEmpty(pin)) {
            // Switching to a different pin while connected drops the old connection first; the
            // same pin keeps it.
            if (!TextUtils.isEmpty(sessionManager.user.userPin) && sessionManager.isConnected()) {
                // 如果新登录的用户和之前的用户不同，需要先退出当前连接
                if (!sessionManager.user.userPin.equals(pin)) {
                    Logger.d2(TAG, "startWithPin(String pin) >>> change login user: [" + sessionManager.user.userPin + "] to [" + pin + "]");
                    disconnect2(this);
                }
            }
            sessionManager.user.userPin = pin;

            Logger.d2(TAG, "start() >>>");
            sessionManager.connect();
            // If connect() did not produce a connection, no auth is started here.
            if (sessionManager.isConnected()) {
                // Only state 113 with a stored aid runs the lighter check; every other case starts
                // full auth.
                if (113 == AuthManager.getAuthState()
                		&& !TextUtils.isEmpty(UserSession.getInstance(this).aid))
                	// 只有在已认证状态, 且已经获得aid才进行认证检查
                    connectionManager.startAuthCheck();
                else {
                    connectionManager.startAuth();
                }
            }
        } else {
            Logger.d2(TAG, "startWithPin(String pin) >>> pin is null. Can`t make a connection");
        }
    }
    
    public final void reconnect() {
        serverConnector.requestToken();
    }

    public final void disconnectServer() {
        connectionManager.startAuth();
    }

    public static int getLoginStatus() {
        return AuthManager.getAuthState();
    }

    public static void clearSession() {
        AuthManager.resetAuthState();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d2(TAG, "onStartCommand(Intent intent, int flags, int startId) >>> intent is : " + intent);
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                // 接受到的Order指令
                int order = bundle.getInt("tos_order");
                // getInt returns 0 when tos_order is absent, so intents carrying only a packet
                // skip the order handling.
                if (order > 0) {
                    Logger.d2(TAG, "onStartCommand(Intent intent, int flags, int startId) >>> received the order is : " + order);
                    
                    // 处理order
                    Logger.d2(TAG, "processOrder() >>> order : " + order);
                    if (1 == order) {
                        userPin = bundle.getString("tos_pin");
                        // startWithPin2 runs here only when neither host tracking nor a token is
                        // needed; otherwise the listeners are added and those requests started
                        // instead.
                        if (pushClient.needsTrack() && serverConnector.isTokenEmpty()) {
                            pushClient.addListener(pinListener);
                            pushClient.fireTracker();
                            serverConnector.addListener(statusListener);
                            serverConnector.requestToken();
                        } else if (pushClient.needsTrack()) {
                            pushClient.addListener(pinListener);
                            pushClient.fireTracker();
                        } else if (serverConnector.isTokenEmpty()) {
                            serverConnector.addListener(statusListener);
                            serverConnector.requestToken();
                        } else
                            startWithPin2(userPin);
                    } else if (2 == order) {
                        Logger.d2(TAG, "logout() >>>");
                        // The offline packet is built from the session user, so it is sent before
                        // userPin is cleared and the connection closed. If pin or aid is empty,
                        // sendMessage3 receives null.
                        String pin = sessionManager.user.userPin;
                        String aid = sessionManager.user.aid;
                        TcpUpOffLine logoutPacket = null;
                        if (!TextUtils.isEmpty(pin) && !TextUtils.isEmpty(aid)) {
                            logoutPacket = new TcpUpOffLine(MessageIdGenerator.newId(), aid, pin);
                        }
                        sessionManager.sendMessage3(logoutPacket);

                        // delete current login user
                        UserDao.getInst(this).deleteUser();
                        // 设置userPin=null,以便于重新登录
                        sessionManager.user.userPin =null;
                        disconnect2(this);
                        PreferenceUtil.remove2("pin");
                    } else if (257 == order) {
                        // The status is posted through EventBus with the tag auth_status_tag
                        // rather than returned to the caller.
                        Intent it = new Intent();
                        Bundle bdl = new Bundle();
                        bdl.putBoolean("auth_status_tag", sessionManager.isAuth2());
                        bdl.putInt("network_connection_status", ConnectionManager.networkStatus);
                        it.putExtra("bundle", bdl);
                        it.putExtra("tag", "auth_status_tag");
                        EventBus.getDefault().post(it);
                    } else if (3 == order) {
                        connectionManager.startAuth();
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

                    // handle base message
                    sessionManager.sendMessage3(baseMessage);
                }
            }
        }

        // The service is not recreated after being killed unless another start command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.d2(TAG, "onBind(Intent intent) >>>");
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.d2(TAG, "onRebind(Intent intent) >>>");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.d2(TAG, "onUnbind(Intent intent) >>>");
        // Returning true makes the system call onRebind for later binds.
        return true;
    }

    public final boolean isLoggedIn() {
        return sessionManager.isConnected();
    }

    public final ConnectionManager getSessionManager() {
        return sessionManager;
    }

    private void disconnect2(Context context) {

        Logger.d2(TAG, "disconnect() >>>");
        // The server-side disconnect is sent only while connected; the local session is always
        // torn down.
        if (sessionManager.isConnected()) {
            connectionManager.disconnectServer();
        }
        sessionManager.disconnect(context);
    }

    @Override
    public void onDestroy() {
        Logger.d2(TAG, "onDestroy() >>>");
        // Unregistered first so a connectivity change cannot start a reconnect while the session
        // is being shut down.
        unregisterReceiver(connectivityReceiver);
        sessionManager.shutdown2();
        disconnect2(this);
        pushClient.cancel4();
        serverConnector.cancel2();
        DBHelper.getInst(this).closedb();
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
        pendingTimeouts.put(baseMessage.id, messageWhat);

        Logger.d2(TAG, "------ sendTimeoutHandleMessage->msgid=" + baseMessage.id + " # what=" + messageWhat + " # delayed time="
                + Config.timeoutDelay + " ------");
        Message timeOutMessage = timeoutHandler.obtainMessage(messageWhat, baseMessage);
        // Fires after Config.timeoutDelay, 10000 ms by default, unless order 4 removes it first.
        timeoutHandler.sendMessageDelayed(timeOutMessage, Config.timeoutDelay);
    }

    /**
     * Every packet type loses its pending entry and is marked failed; only TcpUpAsk is written to
     * the database, broadcast and tracked.
     */
    public final void processTimeoutMsg2(BaseUpMessage packet) {
        // remove message from pending
        pendingTimeouts.remove(packet.id);
        // set message send status is failed
        packet.messageSendStatus = EnumMessageSendStatus.MSG_FAILED;
        Logger.d2(TAG, "------- processTimeoutMsg() ,packet: " + packet + "------");
        
        if (packet instanceof TcpUpAsk) {
            TcpUpAsk chatMsg = (TcpUpAsk) packet;
            // save the message
            ChatMessage chatMessage = ProtocolConvertBeanUtils.convertTcpUpAsk2ChatMessage(chatMsg);
            chatMessage.messageSendStatus = packet.messageSendStatus;
            
            // reset status
            ChatMessageDao.getInst().updateChatMsgSendState(packet.id, chatMessage.mid, chatMessage.messageSendStatus.value());
            
            LastMessageDao.getInst().updateChatListItemMsgStatus(UserSession.getInstance(this).pin, chatMessage.body.chatinfo.venderId, chatMessage.messageSendStatus.value());
            
            // notify ui the message send status
            Intent it = new Intent("jd.im.sdk.packet.send.jd_aura");
            it.putExtra("jd_im_sdk_packet_key", packet);
            sessionManager.getNotificationService().sendBroadcast(it);
            
            // 数据上报
            MobTrack.putTrack(this, TAG + ".processTimeoutMsg.", "", 2, "TcpUpAsk", "未收到消息回执", 0);
        }
    }

    /** 上报所有接入集群的主机及其解析地址 */
    public final void uploadConnectFailed() {
    	Logger.d2(TAG, "uploadConnectFailed");
    	// Uses the userPin stored by the last order 1; nothing is reported when no hosts are
    	// found.
    	ArrayList<EntityServerInfo> servers = ServiceHostDao.getInst(this).findServiceHosts(userPin);
    	if (null != servers && servers.size()>0){
    		StringBuilder strBuilder = new StringBuilder();
    		strBuilder.append("运营商：" + DeviceInfo.getNetworkOperatorName2()+"\n");
    		
    		String resolvedHost = null;
    		for (EntityServerInfo info : servers){
    			if (null!=info){
    				resolvedHost = DeviceInfo.resolveHostAddress(info.host);
    				strBuilder.append(" host："+info.host+" ip："+resolvedHost+"\n");
    			}
    		}
    		MobTrack.putTrack(this, TAG + ".connectionFailed.", "", 2, strBuilder.toString(), "轮循所有集群失败", 0);
    	}
    }
}
