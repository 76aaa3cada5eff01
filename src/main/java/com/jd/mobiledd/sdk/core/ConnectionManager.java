/*
 * Owns the socket Connection and a single-thread executor on which ConnectTasks try the stored or
 * default servers in order until one connects. After a successful connect it registers the receive
 * and send listeners and calls every connection callback. Outbound messages go through
 * sendMessage2: auth messages go out whenever the link is up, and all other messages also need
 * login status 113. Messages that fail are cached by id in pendingPackets, and
 * sendPendingCachePackets2 resends them in order. The static connectionId and networkStatus expose
 * progress to other classes. disconnect bumps connectGeneration so that a host loop already
 * running stops before its next server.
 */
package com.jd.mobiledd.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.config.Config;
import com.jd.mobiledd.sdk.core.connection.HostTracker;
import com.jd.mobiledd.sdk.core.net.Connection;
import com.jd.mobiledd.sdk.core.net.ConnectionCallback;
import com.jd.mobiledd.sdk.core.net.PacketListener;
import com.jd.mobiledd.sdk.db.bean.User;
import com.jd.mobiledd.sdk.db.dao.DomainNameDao;
import com.jd.mobiledd.sdk.db.dao.ServiceHostDao;
import com.jd.mobiledd.sdk.db.dao.UserDao;
import com.jd.mobiledd.sdk.http.protocol.EntityServerInfo;
import com.jd.mobiledd.sdk.http.protocol.Web;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.utils.JsonUtils;
import com.jd.mobiledd.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 * 创建 Socket 连接
 */
public class ConnectionManager {
    private static final String TAG = ConnectionManager.class.getSimpleName();
    /**
     * Holds the pin, aid and the chosen domain, host, port and protocol. ConnectTask writes the
     * server fields, and connect() refuses to run while userPin is empty.
     */
    public User user = new User();
    /**
     * Replaced by every ConnectTask run before it connects, so isConnected() always reflects the
     * latest attempt.
     */
    private Connection connection;
    private ConnectionCallback connectionListener;// 长连接监听
    private PacketListener receiveListener;// 下行消息处理监听
    private PacketListener sendListener;// 上行消息处理监听
    /**
     * A single worker thread, so queued ConnectTasks run one at a time in the order connect()
     * submitted them.
     */
    private ExecutorService executor;// 任务线程池
    /**
     * Field initializers run before the constructor body, so this factory already exists when the
     * executor is built with it.
     */
    final ThreadFactory threadFactory = new NamedThreadFactory("ConnectTask");
    private ConnectTask connectTask;// 链接任务
    /**
     * Bumped by disconnect(); each ConnectTask records the value at creation, and a mismatch stops
     * its host loop.
     */
    private volatile int connectGeneration = 0;
    private NotificationService notificationService; // 核心服务

    /**
     * -99 means no connection (initial state, after a failure or a disconnect), 0 means connecting
     * or just closed on error, and anything else is the id taken from the live Connection.
     */
    public static volatile long connectionId = -99L;
    // 0: 开始连接, 1: 轮询服务器, 2: 已连接, 3: 连接失败
    public static volatile int networkStatus = -1;

    // 消息缓存
    private CopyOnWriteArrayList<BaseMessage> pendingPackets = new CopyOnWriteArrayList<BaseMessage>();

    public ConnectionManager(NotificationService service) {
        this.notificationService = service;
        executor = Executors.newSingleThreadExecutor(threadFactory);
        connectionListener = new ConnectionListener(this);
        receiveListener = new ReceivedPacketListener(this);
        sendListener = new SentPacketListener(this);
    }

    // --------------------------------------- Socket相关
    private void cachePendingPacket2(BaseMessage packet) {
        // Null and auth packets are never cached. Otherwise a cached packet with the same non-null
        // id is replaced and the new copy goes to the end: for [A(id1), B(id2)] plus B'(id2) the
        // result is [A, B']. A packet with a null id is simply appended.
        if (packet != null && !"auth".equals(packet.type)) {

            Logger.d(TAG, "cachePendingPacket(BaseMessage packet) >>> packet is " + packet.toString());

            // Iterating a CopyOnWriteArrayList walks a snapshot, so removing inside the loop does
            // not throw ConcurrentModificationException.
            for (BaseMessage bm : pendingPackets) {
                if (bm.id != null && packet.id != null && bm.id.equals(packet.id)) {
                    pendingPackets.remove(bm);
                    break;
                }
            }

            pendingPackets.add(packet);

        } else {
            Logger.d(TAG, "cachePendingPacket(BaseMessage packet) >>> 验证消息不进行缓存");
        }
    }

    /**
     * 发送未接收到回执的消息
     */
    public final void sendPendingCachePackets2() {
        Logger.d(TAG, "sendPendingCachePackets() >>>");
        if (!isConnected()) {
            return;
        }

        // 113 is the same login status isAuth2 and sendMessage2 require.
        if (NotificationService.getLoginStatus() != 113) {
            return;
        }

        BaseMessage bm;
        ArrayList<BaseMessage> sent = new ArrayList<BaseMessage>();

        for (Object pendingPacket : pendingPackets) {
            bm = (BaseMessage) pendingPacket;
            Logger.d(TAG, "sendPendingCachePackets() >>> packet is " + bm.toString());
            // Each cached packet takes the current user.aid before it is resent.
            bm.aid = user.aid;
            // recache is false so that a failed resend is not moved or re-added. The loop stops at
            // the first failure to keep order: for [A, B, C] where B fails, only A is removed,
            // leaving [B, C].
            if (sendMessage2(bm, false)) {
                sent.add(bm);
            } else {
                break;
            }
        }

        // The packets just sent are dropped themselves, not by their position in the cache.
        pendingPackets.removeAll(sent);
    }

    public final boolean isAuth2() {
        boolean result = false;
        // The same condition that gates sending non-auth messages in sendMessage2.
        if (isConnected() && NotificationService.getLoginStatus() == 113) {
            Logger.d(TAG, "isAuth() >>> authentication succeed ");
            result = true;
        } else {
            Logger.d(TAG, "isAuth() >>> authentication failed");
            result = false;
        }
        return result;
    }


    public final NotificationService getNotificationService() {
        return notificationService;
    }

    /**
     * Does nothing while the pin is empty or the link is up. Otherwise a new ConnectTask replaces
     * connectTask, which disconnect() can cancel, and is queued on the executor.
     */
    public final void connect() {

        if (TextUtils.isEmpty(user.userPin)) {
            Logger.d(TAG, "connectInRunOnExecutorService() >>> pin is empty or null");
            return;
        }

        if (isConnected()) {
            Logger.d(TAG, "connectInRunOnExecutorService() >>> current connect state is connected");
            return;
        }

        Logger.d(TAG, "connectInRunOnExecutorService() >>> still not connect, make the connection, pin is " + user.userPin);

        connectTask = new ConnectTask();
        // The local copy keeps the task being queued even if another thread sets connectTask to
        // null meanwhile.
        ConnectTask task = connectTask;

        Logger.d(TAG, "executeTask(Runnable Task) >>> isTerminated : " + executor.isTerminated() + ", isShutdown : " + executor.isShutdown());
        // 存在线程池被关闭且无新任务加入执行的情况，
        if (!executor.isShutdown() && task != null) {
            try {
                executor.execute(task);
            } catch (RejectedExecutionException e) {
                try {
                    executor.execute(task);
                } catch (RejectedExecutionException e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            Logger.d(TAG, "executeTask(Runnable task) >>> did not run the task, task is " + task);
        }
    }

    /**
     * The session is cleared and connectionId set to -99 first, whatever the state. If connected,
     * it clears the stored aid for the pin, closes the Connection and returns without touching
     * connectTask. Otherwise it bumps the generation and cancels the pending task, so its host
     * loop stops before trying another server.
     */
    public final void disconnect(Context context) {

        Logger.d(TAG, "disconnectRunOnExecutorService() >>>");
        NotificationService.clearSession();
        connectionId = -99L;
        if (isConnected()) {

            if (isConnected()) {
                Logger.d(TAG, "disconnectConnection() >>> disconnecting the connection");
                NotificationService.clearSession();
                UserDao.getInst(context).updateUserAid(user.userPin, "");
                connection.disconnect();
            } else {
                Logger.d(TAG, "disconnectConnection() >>> connection already disconnect");
            }
            return;
        }

        connectGeneration++;
        if (connectTask != null) {
            Logger.d(TAG, "disconnectRunOnExecutorService() >>> set mConnectTask as null and stop it");
            connectTask.cancelled = true;
            connectTask = null;
        }

        Logger.d(TAG, "disconnectRunOnExecutorService() >>> the connection already been disconnect");
    }

    /**
     * shutdownNow interrupts the worker; after this, connect() no longer submits tasks.
     */
    public final void shutdown2() {
        Logger.d(TAG, "shutdown() >>>");
        executor.shutdownNow();
    }

    /**
     * Matches the connected branch of disconnect(), but leaves connectionId, connectGeneration and
     * connectTask alone, which suits the close-and-reconnect path in ConnectionListener.
     */
    public final void disconnectConnection2() {
        if (isConnected()) {
            Logger.d(TAG, "disconnectConnection() >>> disconnecting the connection");
            NotificationService.clearSession();
            UserDao.getInst().updateUserAid(user.userPin, "");
            connection.disconnect();
        } else {
            Logger.d(TAG, "disconnectConnection() >>> connection already disconnect");
        }
    }

    public final Connection getConnection() {
        return connection;
    }

    public final ConnectionCallback getConnectionListener() {
        return connectionListener;
    }

    public final boolean isConnected() {
        // False before the first ConnectTask has created a Connection.
        return connection != null && connection.isConnected();
    }

    public final boolean sendMessage3(BaseMessage msg) {
        return sendMessage2(msg, true);
    }

    /**
     * With recache true, a cached copy with the same id is removed first, and if the send fails
     * msg is cached again at the end. The result is false when the link is down, msg is null, or a
     * non-auth msg is sent while the login status is not 113. A TcpUpAsk that is sent gets a
     * timeout scheduled on the notification service.
     */
    public final boolean sendMessage2(BaseMessage msg, boolean recache) {
        if (recache) {
            if (msg != null) {

                Logger.d(TAG, "omitCachePendingPacket(BaseMessage packet) >>> packet is " + msg.toString());

                for (BaseMessage bm : pendingPackets) {
                    if (bm.id != null && msg.id != null && bm.id.equals(msg.id)) {
                        pendingPackets.remove(bm);
                        break;
                    }
                }

            } else {
                Logger.d(TAG, "omitCachePendingPacket(BaseMessage packet) >>> 验证消息不进行缓存");
            }
        }
        boolean result = false;
        if (isConnected()) {
            if (msg != null) {
                if ("auth".equals(msg.type)) {
                    result = connection.sendPacket(JsonUtils.getInstance().toJson(msg));
                } else if (NotificationService.getLoginStatus() == 113) {
                    Logger.d(TAG, "sendMessage() >>> auth success");
                    result = connection.sendPacket(JsonUtils.getInstance().toJson(msg));
                }
            }
        }
        if (result && msg instanceof TcpUpAsk) {
            notificationService.scheduleTimeout(msg);// 针对通道的上行询问消息设定超时处理
        }

        if (!result && recache) {
            // Auth and null messages pass through here but cachePendingPacket2 ignores them.
            cachePendingPacket2(msg);
        }
        return result;
    }

    // ///////////////////////////////////////// ConnectTask ///////////////////////////////////
    private final class ConnectTask implements Runnable {
        /**
         * Set by disconnect(); checked only between server attempts, so it cannot abort a connect
         * already under way.
         */
        public volatile boolean cancelled = false;
        /**
         * Read when connect() runs new ConnectTask(), not when run() starts, so a disconnect
         * between queuing and running already invalidates the task.
         */
        private final int generation = connectGeneration;

        @Override
        public final void run() {

            Logger.i(TAG, "ConnectTask.run() >>> current connect state is " + isConnected());

            boolean connected = false;

            // already connected
            if (isConnected()) {
                // An existing link only sets status 2; no listeners are notified and no new
                // Connection is made.
                networkStatus = 2;
                Logger.i(TAG, "ConnectTask.run() >>> current network connect status is " + networkStatus);
                Logger.i(TAG, "ConnectTask.run() >>> already connected");
                return;
            }
            // start connecting
            networkStatus = 0;
            Logger.i(TAG, "ConnectTask.run() >>> current network connect status is " + networkStatus);
            connectionId = 0L;
            // A fresh Connection per run. At this point it carries only the connection callback;
            // packet listeners are added after success.
            Connection conn = new Connection(notificationService.getApplicationContext(), ConnectionManager.this);
            connection = conn;
            if (connectionListener != null) {
                conn.addConnectionListener(getConnectionListener());
            }

            ArrayList<Web> domainNames = DomainNameDao.getInst(notificationService.getApplicationContext()).findDomainNameAll();

            // set domain
            Web web;

            // if there is nothing on db file then user default
            if (domainNames == null || domainNames.size() == 0) {
                // Falls back to the built-in domain list when the database has none.
                domainNames = HostTracker.defaultWebs;
            }

            // Every valid entry overwrites the user's domain, so the last one wins: for [A, null,
            // B] the domain becomes B.
            for (int i = 0; i < domainNames.size(); i++) {
                web = domainNames.get(i);
                if(web != null && web.mDomain != null) {
                    user.isHttps=web.mIsHttps;
                    user.domain=web.mDomain;
                }
            }

            // get host from db, if it is null, so use default host,and so is
            // port.
            ArrayList<EntityServerInfo> serviceHosts = ServiceHostDao.getInst(notificationService.getApplicationContext()).findServiceHosts(user.userPin);
            // if there is nothing on db file then user default
            if (serviceHosts == null || serviceHosts.size() == 0) {
                // Falls back to the built-in servers when none are stored for this pin.
                serviceHosts = HostTracker.defaultServers;
            }
            EntityServerInfo serverInfo;
            networkStatus = 1;
            Logger.i(TAG, "ConnectTask.run() >>> current network connect status is " + networkStatus);
            // Servers are tried in list order and entries without a host are skipped. For [H1, H2,
            // H3], if H1 fails and H2 connects, H3 is never tried. If disconnect() runs while H1
            // is connecting, the loop breaks before H2.
            for (int i = 0; i < serviceHosts.size(); i++) {
                serverInfo = serviceHosts.get(i);
                if (serverInfo == null || serverInfo.host == null) {
                    continue;
                }

                if (cancelled || generation != connectGeneration) {
                    Logger.d(TAG, "ConnectTask.run() >>> 轮询被取消了");
                    break;
                }

                // Even when every attempt fails, user keeps the last server it tried.
                user.host = serverInfo.host;
                user.port = serverInfo.port;
                user.protocol = serverInfo.protocol;

                Logger.d(TAG, "ConnectTask.run() >>> 轮询, switch server to, host : " + user.host + " ,port : " + user.port + " ,protocol : " + user.protocol);
                // start connection with socket
                connected = conn.connect(user.host, user.port, user.protocol);
                // if connect success then break
                if (connected) {
                    Logger.d(TAG, "ConnectTask.run() >>> connect service server to, host is " + user.host + " ,port is " + user.port + " ,protocol : "
                            + user.protocol);
                    break;
                }
            }

            // check connected or not
            if (isConnected()) {
                networkStatus = 2;
                Logger.i(TAG, "ConnectTask.run() >>> current network connect status is " + networkStatus);
                Logger.i(TAG, "ConnectTask.run() >>> connected successfully, host : " + user.host + " ,port : " + user.port + " ,protocol : " + user.protocol);
                // if socket connect succeed
                Config.chatHost = user.host;
                // save connection id, so we can
                // check if connection is closed later
                connectionId = conn.getConnectionId();
                // The finished task is dropped so disconnect() has nothing to cancel.
                connectTask = null;
                conn.addPacketReceiveListener(receiveListener);
                conn.addPacketSendListener(sendListener);
                // Each callback runs in its own try so that an exception in one does not skip the
                // rest.
                for (ConnectionCallback listener : conn.getConnectionListeners()) {
                    try {
                        listener.onConnectionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                networkStatus = 3;
                Logger.i(TAG, "ConnectTask.run() >>> current network connect status is " + networkStatus);
                Logger.i(TAG, "ConnectTask.run() >>> connect failed");
                // Back to the no-connection value, replacing the 0 set while connecting.
                connectionId = -99L;
                for (ConnectionCallback listener : conn.getConnectionListeners()) {
                    try {
                        listener.onConnectionFailed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Names threads with the prefix and a running count: the first is ConnectTask-0, the next
     * ConnectTask-1.
     */
    public final class NamedThreadFactory implements ThreadFactory {
        private int mThreadCount = 0;
        private String mNamePrefix = "";

        public NamedThreadFactory(String prenfix) {
            mNamePrefix = prenfix;
        }

        @Override
        public final Thread newThread(Runnable runnable) {
            return new Thread(runnable, mNamePrefix + "-" + mThreadCount++);
        }
    }

}
