/*
 * Manages one socket connection for the chat session: connecting with fallback to tracker servers,
 * logging in over the socket, and queuing outgoing packets until login. connect() runs a
 * ConnectTask on the service executor, which notifies the connection listeners of success or
 * failure. login() starts a LoginTask on its own thread that sends an auth message, waits up to 30
 * seconds for the reply, saves the device id and then replays the queue. sendPacket() sends when
 * connected and otherwise queues by msg_id. disconnect() closes the socket on the executor or
 * cancels a pending connect through a generation counter.
 */
package com.jd.mobiledd.sdk.core;

import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.config.Config;
import com.jd.mobiledd.sdk.config.Constant;
import com.jd.mobiledd.sdk.core.connection.ConnectionListener;
import com.jd.mobiledd.sdk.core.connection.MessageListener;
import com.jd.mobiledd.sdk.core.connection.MessageReceiver;
import com.jd.mobiledd.sdk.core.connection.SocketConnection;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.http.protocol.EntityServerInfo;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.receive.TcpDownAuth;
import com.jd.mobiledd.sdk.message.request.TcpUpAuth;
import com.jd.mobiledd.sdk.storage.LoginState;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.Logger;

import java.util.ArrayList;

public final class NetCoreManager {

	/**
	 * Id of the current socket connection: -99 means none, 0 means an attempt is running,
	 * otherwise the id from a successful connect.
	 */
	public static volatile long sessionId = -99L;

	public LoginState connectInfo = new LoginState();
	private NotificationService service = null;
	private SharedPreferences preferences;
	private SocketConnection connection;
	private ConnectionListener tcpListener;
	/**
	 * Set true only after an accepted auth reply; the queue is replayed only while this and the
	 * socket are both up.
	 */
	private volatile boolean loggedIn = false;
	private MessageListener authListener;
	private MessageListener serverListener;

	private Thread loginThread;
	private ConnectTask connectTask;
	/**
	 * Bumped by disconnect() when no socket is up; each ConnectTask captures it at creation and
	 * stops trying trackers once it changes.
	 */
	private volatile int connectGeneration = 0;
	
	/**
	 * Packets whose send failed, in send order, with at most one per non-null msg_id; guarded by
	 * this object's lock.
	 */
	private ArrayList<BaseMessage> pendingPackets = new ArrayList<BaseMessage>();
	
	private synchronized void cachePendingPacket(BaseMessage packet) {
		// Auth messages are never queued because each login sends a fresh one.
		if (packet == null || "m_auth".equals(packet.type)) {
			Logger.d("NetCoreManager", "NetCoreManager->cachePendingPacket() 验证消息不进行缓存");
			return;
		}
		Logger.d("NetCoreManager", "NetCoreManager->cachePendingPacket() packet is->" + packet.toString());
		// An older copy with the same msg_id is removed so only the newest copy stays, placed at
		// the end.
		for (BaseMessage ele : pendingPackets) {
			if (ele.msg_id != null && packet.msg_id != null
					&& ele.msg_id.equals(packet.msg_id)) {
				pendingPackets.remove(ele);
				break;
			}
		}
		pendingPackets.add(packet);
	}

	private synchronized void sendPendingCachePacket() {
		// Without a live socket and a completed login nothing is sent and the queue is left as is.
		if (isConnected() && loggedIn) {
			int sentCount = 0;
			for (BaseMessage packet : pendingPackets) {
				Logger.d("NetCoreManager", "NetCoreManager->sendPendingCachePacket() packet is->" + packet.toString());
				// Each replayed packet is stamped with the device id from the latest auth reply.
				packet.aid = connectInfo.deviceId;
				// Sending stops at the first failure so the unsent tail keeps its order; e.g. with
				// 5 queued and the third failing, sentCount is 2 and the last 3 stay queued.
				if (!isConnected() || !connection.sendMessage(packet)) {
					break;
				}
				sentCount++;
			}
			// drop the packets that were sent from the head of the queue
			for (; sentCount > 0 && pendingPackets.size() > 0; sentCount--) {
				pendingPackets.remove(0);
			}
		}
	}
	
	/**
	 * The three listeners are built once here and reused on every connection that ConnectTask sets
	 * up.
	 */
	public NetCoreManager(final NotificationService service) {
		this.service = service;
		preferences = service.getPrefs();
		tcpListener = new PersistentConnectionListener(this);
		authListener = new PacketRecvProcessListener(this);
		serverListener = new PacketSendProcessListener(this);
	}

	public final boolean isLoggedIn() {
		return loggedIn;
	}
	public final void markLoggedOut() {
		loggedIn = false;
	}
	public final NotificationService getService() {
		return service;
	}
	public static long now() {
		return System.currentTimeMillis();
	}
	
	
	public final void connect() {
		// Without a pin no attempt is made, since the auth message is built from it.
		if (TextUtils.isEmpty(connectInfo.pin)) {
			Logger.d("NetCoreManager", "NetCoreManager.connect->invalid user name");
			return;
		}
		Logger.d("NetCoreManager", "NetCoreManager->connect()...");
		if (!isConnected()) {
			Logger.d("NetCoreManager", "NetCoreManager->connect()->start user:" + connectInfo.pin);
			// The task is kept so disconnect() can cancel it; it runs on the service executor, not
			// the caller's thread.
			connectTask = new ConnectTask();
			service.execute(connectTask);
		} else {
			Logger.d("NetCoreManager", "NetCoreManager->connectInRunOnExecutorService.connect()...current connect state is ok");
		}
	}
	
    private final class ConnectTask implements Runnable {
    	/**
    	 * Set by disconnect() and checked only between tracker candidates. An attempt that is
    	 * already connecting runs to its end.
    	 */
    	public volatile boolean cancelled = false;
    	/**
    	 * Captured at construction, so a disconnect() between creation and run still stops the
    	 * tracker loop.
    	 */
    	private final int generation = connectGeneration;
    	@Override
		public final void run() {
            Logger.i("NetCoreManager", "--->>>NetCoreManager->ConnectTask.run()...current connect state is -> "+ isConnected());
			if (!isConnected()) {
				sessionId = 0;
				
				// With location disabled a fixed host and port are used; otherwise the last saved
				// ones, defaulting to Config.chatHost and 6180.
				if (Config.locationDisabled) {
					connectInfo.host = "192.168.146.124";
					connectInfo.port = 6180;
				} else {
					connectInfo.host = preferences.getString("host", Config.chatHost);
					connectInfo.port = preferences.getInt("port", 6180);
				}
				Logger.d("TAG", "NetCoreManager->Create the new connection : host=" + connectInfo.host + "  port=" + connectInfo.port);
				// The new connection replaces the shared one before connecting, so isConnected()
				// reflects this attempt.
				SocketConnection connection = new SocketConnection(connectInfo.host, connectInfo.port, NetCoreManager.this);
				setConnection(connection);
				if (getTcpListener() != null) {
					getConnection().addConnectionListener(getTcpListener());
				}
				Logger.d("TAG", "NetCoreManager->connect service server to : host=" + connectInfo.host + "  port=" + connectInfo.port);
				
				// If the configured host fails, the user store's tracker list is used, or a
				// built-in default list when that is empty.
				if(!connection.connectUsingConfiguration()){
					ArrayList<EntityServerInfo> trackers = ForegroundAppSetting.getInstance().getUserStore().getTrackItems();					
					if(trackers == null || trackers.size() == 0){
						trackers = Config.locationDisabled?Constant.DEFAULT_SERVER_LIST_T:Constant.DEFAULT_SERVER_LIST;
					} 
					// only the first available server is tried
					for (EntityServerInfo server : trackers) {
						if (server == null) {
							continue;
						}
						//如果取消则停止
						if(cancelled || generation != connectGeneration){
							Logger.e("ConnectTask","轮询tracker被取消了");
							break;
						}
						connectInfo.host = server.host;
						connectInfo.port = server.port;
						Logger.d("TAG", "NetCoreManager->switch server to : host=" + connectInfo.host + "  port=" + connectInfo.port);
						if (connection.connect(connectInfo.host, connectInfo.port)) {
							// The hosts change only on a successful connect, while baseUrl is set
							// to the tried host either way.
							Config.apiHost = Config.chatHost = connectInfo.host;
						}
						ApiConfig.baseUrl = "http://" + connectInfo.host;
						break;
					}
				}
				boolean isConnect = isConnected();
				
                if(isConnect){
                	
                    Logger.i("NetCoreManager", "NetCoreManager->connected successfully : host=" + connectInfo.host + "  port=" + connectInfo.port);
                    Config.apiHost = Config.chatHost = connectInfo.host;
                    ApiConfig.baseUrl = "http://" + connectInfo.host;
                    // The connection id becomes the session id; the packet listeners are added
                    // only after connecting.
                    sessionId = connection.getConnectionId();
                    
                    connection.addPacketListener(authListener);
                    connection.addSendListener(serverListener);
                    
                	// The working host and port are saved so the next attempt starts from them.
                	SharedPreferences.Editor prefsEditor = preferences.edit();
                	prefsEditor.putString("host", connectInfo.host);
                	prefsEditor.putInt("port", connectInfo.port);
                	prefsEditor.commit();
                	
					// Each listener is called in its own try so one that throws does not stop the
					// rest.
					for (ConnectionListener listener : getConnection().getConnectionListeners()) {
						try {
				            listener.onConnected();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
                } else {
                	
                    Logger.i("NetCoreManager", "NetCoreManager->connected failed");
                    sessionId = -99;
                	// Removing the stored host and port makes the next attempt fall back to
                	// Config.chatHost and the default port.
                	SharedPreferences.Editor prefsEditor = preferences.edit();
                	prefsEditor.remove("host");
                	prefsEditor.remove("port");
                	prefsEditor.commit();

					// Failure is reported to every listener as a close with a null cause.
					for (ConnectionListener listener : getConnection().getConnectionListeners()) {
						try {
				            listener.onConnectionClosed(null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
                }
			} else {
				Logger.i("NetCoreManager", "NetCoreManager->connected already");
			}
		}
	}

	
    public final void disconnect() {
    	Logger.d("NetCoreManager", "NetCoreManager->disconnect()...");
    	// Login state and session id are cleared before either branch, so queue replay stops at
    	// once.
    	loggedIn = false;
    	sessionId = -99L;
    	if (isConnected()) {
    		// A running login thread is interrupted and dropped before the socket is closed on the
    		// executor.
    		if (loginThread != null) {
				loginThread.interrupt();
                loginThread = null;
    		}
    		Logger.d("NetCoreManager", "terminatePersistentConnection()...");
			service.execute(new TerminateTask(this));
    	} else {
    		// With no socket up, bumping the generation stops any ConnectTask still walking the
    		// tracker list, even one no longer referenced here.
    		connectGeneration++;
    		if (connectTask != null) {
    			Logger.d("NetCoreManager", "NetCoreManager.disconnectRunOnExecutorService->set mConnectTask=null and stop it");
    			//设置停止标志
    			connectTask.cancelled = true;
    			connectTask = null;
    		}
    		Logger.d("NetCoreManager", "NetCoreManager.terminatePersistentConnection->the connect already disconnect");
    	}
    }

	public final SocketConnection getConnection() {
		return connection;
	}
	public final void setConnection(SocketConnection connection) {
		this.connection = connection;
	}

	public final ConnectionListener getTcpListener() {
		return tcpListener;
	}

	Thread reconnectThread;
	
	/**
	 * The reconnection thread is created once and reused; ReconnectTask starts it if needed and
	 * wakes it.
	 */
	public final void startReconnection() {
		if (reconnectThread == null) {
			reconnectThread = new ReconnectionThread(this);
		}
		service.execute(new ReconnectTask());
	}
	
    private final class ReconnectTask implements Runnable {
    	@Override
		public final void run() {
            try {
            	
            	if (reconnectThread == null) {
                    Logger.e("重连线程对象", "mReconnecThread is null");
                }
                
                // Holding the thread's monitor is required for notifyAll, which wakes any thread
                // waiting on that object.
                synchronized (reconnectThread) {
                	Logger.d("NetCoreManager", "NetCoreManager.startReconnectionThread()...");
                	if (!reconnectThread.isAlive()) {
                		reconnectThread.setName("JdIMSDKReconnectionThread");
                		reconnectThread.start();
                	}
                	reconnectThread.notifyAll();
                }
			} catch (Exception e) {
				Logger.d("NetCoreManager", e.toString());
			}
		}
	}

	public final boolean isConnected() {
		return connection != null && connection.isConnected();
	}

	final class LoginTask implements Runnable {

		private Thread thread;
		private long timeout = 30 * 1000;
		
		public BaseMessage loginResponse;

		public LoginTask() {
		}
		
		protected final void setThread(Thread thread) {
			this.thread = thread;
		}

		@Override
		public final void run() {
			loggedIn = false;
		    // Only the thread that login() last started goes on; a task whose thread was replaced
		    // does nothing.
		    if (loginThread == thread && isConnected()) {
		    	// can't login until receive the login confirm message successful
	    		Logger.d("TAG", "NetCoreManager->create a block method used to filter other message except the login message");
		        // The receiver is created before the auth message is sent so a quick reply is not
		        // missed, and is cancelled after the try.
		        MessageReceiver loginListener = connection.createReceiver(new AuthMessageFilter(LoginTask.this));
	    		try {
	    			TcpUpAuth loginPacket = (TcpUpAuth) MessageFactory.createTcpUpAuthMsg(connectInfo.pin);
                    Logger.d("NetCoreManager", "NetCoreManager->MessageFactory.createTcpUpAuthMsg():"+loginPacket.toString());
					if (loginPacket != null) {
	                    Logger.d("NetCoreManager", "mCoreNetConnection->sendPacket(loginPacket):"+loginPacket.toString());
	                    connection.sendMessage(loginPacket);
	                    loginResponse = loginListener.receive(timeout);
	                    // Any reply that is not a TcpDownAuth, including none within the timeout,
	                    // counts as a failed login.
	                    if (loginResponse != null && loginResponse instanceof TcpDownAuth) {
	                        Logger.d("NetCoreManager", "NetCoreManager->login success login info is->"+loginResponse.toString());
	                        boolean versionCheckResult = true;
	                        try{
	                        	// A reply code that matches Config.protocolVersion triggers a new
	                        	// login through handler message NOTIFY_RELOGIN. A code that is not
	                        	// numeric counts as a pass.
	                        	if(Config.protocolVersion == Integer.valueOf(((TcpDownAuth) loginResponse).body.code)){
	                        		versionCheckResult = false;
	                        	}
							} catch (Exception e){
								versionCheckResult = true;
							}
	                        if(!versionCheckResult){
	                        	Message msg = new Message();
		            			msg.what = Constant.NOTIFY_RELOGIN;
		            			service.handler.sendMessage(msg);
		            			return;
		            		}
		            		else{
		            			// The device id from the reply is saved with the login info and
		            			// later stamped on replayed packets.
		            			connectInfo.deviceId = loginResponse.aid;
		                		
		            			ForegroundAppSetting.getInstance().getUserStore().saveAutoLoginInfo(connectInfo);
		            			connection.flushWriter();
		                		Message msg = new Message();
		            			msg.what = Constant.NOTIFY_LOGIN_SUCCESS;
		            			msg.obj = loginResponse;
		            			service.handler.sendMessage(msg);
		            			
		            			DateUtils.syncServerTime(loginResponse.timestamp);
		                		
                                // loggedIn is set before the replay because sendPendingCachePacket
                                // sends nothing unless it is true.
                                loggedIn = true;
                                sendPendingCachePacket();
	                		}
	                    	
	                    } else {
	                    	Logger.d("TAG", "NetCoreManager->login failed");
	                    	// Failure is reported only while a pin is set; the handler then clears
	                    	// the pin and stops the service.
	                    	if(!TextUtils.isEmpty(connectInfo.pin)) {
	                    		Message msg = new Message();
		            			msg.what = Constant.NOTIFY_LOGIN_FAILED;
		            			msg.obj = loginPacket;
		            			service.handler.sendMessage(msg);
	                    	}
	                    }
                    }
				} catch (InterruptedException excp) {

				} catch (Exception e) {

				}
	    		loginListener.cancel();
			}
		}
	}
	
	
	/**
	 * Clears connectTask so a later disconnect() does not cancel an attempt that has already
	 * connected. Any running login is interrupted before a new one starts.
	 */
	public final void login() {
		Logger.d("NetCoreManager", "Login() ------>");
		
		connectTask = null;
        
        // With no socket up this does nothing, so a connect must come first.
        if (isConnected()) {
            if (loginThread != null) {
            	loginThread.interrupt();
                loginThread = null;
            }
            LoginTask loginTask = new LoginTask();
            // The thread is stored before it starts so the task's check against loginThread
            // passes.
            loginThread = new Thread(loginTask);
            loginTask.setThread(loginThread);
            loginThread.start();
        }
	}
	
	public final boolean sendPacket(BaseMessage packet) {
		return sendPacketOrCache(packet, true);
	}
	
	/**
	 * Drops the queued copy with packet's msg_id, if any, so it is not replayed after the next
	 * login.
	 */
	final synchronized void omitPacket(BaseMessage packet) {
		if (packet != null) {
			Logger.d("NetCoreManager", "NetCoreManager->omitPacket() packet is->" + packet.toString());
			for (BaseMessage ele : pendingPackets) {
				if (ele.msg_id != null && packet.msg_id != null && ele.msg_id.equals(packet.msg_id)) {
					pendingPackets.remove(ele);
					break;
				}
			}
		}else {
			Logger.d("NetCoreManager", "NetCoreManager->cachePendingPacket() 验证消息不进行缓存");
		}
	}

	/**
	 * needCache only decides whether a queued copy is dropped first; a failed send is queued
	 * either way, e.g. with no connection the packet is queued and false is returned.
	 */
	private boolean sendPacketOrCache(BaseMessage packet, boolean needCache) {
		if(needCache) {
			omitPacket(packet);
		}
		boolean result = false;
		if (isConnected()) {
			result = connection.sendMessage(packet);
		}
		if (!result) {
			cachePendingPacket(packet);
		}
		return result;
	}
	
}
