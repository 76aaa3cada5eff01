/*
 * Authenticates the socket session in two background flows. startAuth starts an AuthTask thread:
 * it registers AuthResultCallback with the response dispatcher, sends a TcpUpAuth built from the
 * cached login token, and waits up to 30 s for the reply. On success it stores the returned aid,
 * marks authState as 113 and notifies the session manager. On an auth failure code of 90, 91 or 92
 * it drops the token and reconnects. startAuthCheck sends a check_aid packet and calls startAuth
 * when the reply code is 0. Each start interrupts and replaces a previous thread of its kind, and
 * stopThreads interrupts both.
 */
package com.jd.mobiledd.sdk.core.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.core.NotificationService;
import com.jd.mobiledd.sdk.core.net.ResponseFuture;
import com.jd.mobiledd.sdk.db.dao.UserDao;
import com.jd.mobiledd.sdk.http.RequestUserInfo;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.receive.TcpDownAuth;
import com.jd.mobiledd.sdk.message.receive.TcpDownCheckAid;
import com.jd.mobiledd.sdk.message.receive.TcpDownFailure;
import com.jd.mobiledd.sdk.message.request.TcpUpAuth;
import com.jd.mobiledd.sdk.message.request.TcpUpCheckAid;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.PreferenceUtil;

/**
 * 发起auth请求
 * 
 */
public class AuthManager {

	private final static String AUTH_TAG = AuthManager.class.getSimpleName();
	/**
	 * Bound to the looper of whichever thread constructs the manager.
	 */
	private Handler handler = new AuthHandler(this, Looper.myLooper());
	private NotificationService service;
	private Thread authThread;
	private Thread authCheckThread;

	/**
	 * 发起auth状态，默认auth未成功 -1:auth未成功 113:auth成功
	 */
	private static int authState = -1;

	public static int getAuthState() {
		return authState;
	}

	public static void resetAuthState() {
		authState = -1;
	}

	/**
	 * Create a AuthManager.
	 */
	public AuthManager(NotificationService s) {
		this.service = s;
	}

	/**
	 * Do Auth.
	 */
	public final synchronized void startAuth() {
		Logger.d(AUTH_TAG, "Auth()");
		// The reset happens before the login check, so the state drops to -1 even when no auth is
		// started.
		authState = -1;
		if (!service.isLoggedIn()) {
			return;
		}
		// The previous AuthTask thread is interrupted and forgotten, so only the newest one is
		// tracked.
		if (authThread != null) {
			authThread.interrupt();
			authThread = null;
		}
		AuthTask r = new AuthTask();
		authThread = new Thread(r);
		authThread.setName("AuthTask");
		if (authThread.getState() == Thread.State.NEW) {
			authThread.start();
		}
	}

	/**
	 * Stop Threads.
	 */
	public final synchronized void stopThreads() {

		if (authThread != null) {
			authThread.interrupt();
			authThread = null;
		}

		if (authCheckThread != null) {
			authCheckThread.interrupt();
			authCheckThread = null;
		}
	}

	/**
	 * AuthCheck.
	 */
	public final synchronized void startAuthCheck() {
		if (!service.isLoggedIn()) {
			return;
		}

		// Same replace-and-restart pattern as startAuth, with its own thread field.
		if (authCheckThread != null) {
			authCheckThread.interrupt();
			authCheckThread = null;
		}

		AuthCheckTask r = new AuthCheckTask();
		authCheckThread = new Thread(r);
		authCheckThread.setName("AuthCheckTask");
		if (authCheckThread.getState() == Thread.State.NEW) {
			authCheckThread.start();
		}
	}

	/**
	 * Auth Request Task.
	 * 
	 * 
	 */
	final class AuthTask implements Runnable {
		public BaseMessage response;
		/**
		 * Passed to f.get; 30000 ms is 30 s of waiting for the auth reply.
		 */
		private long timeoutMillis = 30000;

		@Override
		public final synchronized void run() {

			if (!service.isLoggedIn()) {
				return;
			}

			// 注册auth回包返回接收处理
			ResponseFuture f = service.getSessionManager().getResponseDispatcher().register(new AuthResultCallback(this));

			// The matcher is registered before the packet is sent so the reply cannot arrive
			// unmatched. The finally block cancels the future on every path, including the re-auth
			// return.
			try {

				// Read under the key pin + "login_token", the same key LoginTokenManager writes;
				// the default is an empty string when no token is stored.
				String loginToken = PreferenceUtil.getString(service.getSessionManager().user.userPin
						+ "login_token", "");

				Context context = service.getApplicationContext();
				String pin = service.getSessionManager().user.userPin;

				TcpUpAuth loginPacket = null;
				// With an empty pin no packet is built, nothing is sent, and the task ends after
				// cancelling the future.
				if (!TextUtils.isEmpty(pin)) {
					TcpUpAuth.Body body = new TcpUpAuth.Body(loginToken);
					loginPacket = new TcpUpAuth(MessageFactory.generateMessageId(),
							UserSession.getInstance(context).aid, pin, body);
				}
				Logger.d(AUTH_TAG, "MessageFactory.createTcpUpAuthMsg():" + loginPacket);
				if (null != loginPacket) {
					Logger.d(AUTH_TAG, "sendPacket(loginPacket):" + loginPacket.toString());
					service.getSessionManager().sendPacket(loginPacket, false);

					// Blocks this thread until AuthResultCallback accepts a frame, for at most
					// timeoutMillis.
					String responseStr = f.get(this.timeoutMillis);
					response = MessageFactory.parseDownMessage(responseStr);

					if (response != null && response instanceof TcpDownAuth) {
						Logger.d(AUTH_TAG, "Auth success, auth info is->" + response.toString());

						TcpDownAuth res = (TcpDownAuth) response;

						try {
							// On this code the auth is retried: startAuth replaces authThread,
							// which is this thread, with a fresh AuthTask, and this run returns.
							// An exception thrown inside the check is printed, and the reply is
							// then handled as a success.
							if (res.body != null && res.body.code.equals(6)) {
								Logger.d(AUTH_TAG, "Auth failed, re-auth");
								authState = -1;

								MobTrack.putTrack(AUTH_TAG+".AuthTask.run.auth_result", "tcp", 2,
										res.toString(),loginPacket.toString()+" auth下行："+res.toString(),0);

								startAuth();
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// save this aid to user;
						service.getSessionManager().user.aid = res.aid;

						UserSession.getInstance(service.getApplicationContext()).aid = res.aid;

						UserDao.getInst(service.getApplicationContext()).saveUser(service.getSessionManager().user);
						PreferenceUtil.putString("pin", res.to.pin);

						// The dispatcher is told about the authentication before authState becomes
						// 113, and before the session manager and the user-info request run.
						service.getSessionManager().getResponseDispatcher().onAuthenticated();
						authState = 113;
						DateUtils.syncServerTime(res.datetime);
						service.getSessionManager().onAuthSuccess();
						RequestUserInfo.getInst(service.getApplicationContext()).requestUser();

					} else if (response != null && response instanceof TcpDownFailure) {
						// auth失败的错误处理
						TcpDownFailure tcpFailureMessage = (TcpDownFailure) response;
						// Only failures whose body type is "auth" are handled. Codes 90, 91 and 92
						// clear the cached token and reconnect, and every other code is only
						// tracked.
						if(tcpFailureMessage != null && "auth".equals(tcpFailureMessage.body.type)){
							if (tcpFailureMessage.body.code.equals("92")
									|| tcpFailureMessage.body.code.equals("90")
									|| tcpFailureMessage.body.code.equals("91")) {
								Logger.d(AUTH_TAG, "Auth failed, token invalid re-getToken ");
								authState = -1;// 把登录状态标为失败
								PreferenceUtil.remove(UserSession.getInstance().pin + "login_token"); // 清掉过期的loginToken

								service.reconnect();

							} else {
								MobTrack.putTrack(AUTH_TAG+".AuthTask.run.auth", "tcp", 2,
										tcpFailureMessage.toString(),loginPacket.toString(),0);
							}
						}
						

					} else {
						Logger.d(AUTH_TAG, "Auth Failed, TcpDownAuth or TcpDownFailure(auth) is null");

					}
				}
			} catch (Exception e) {
				// Any exception, including a parse error, is tracked and printed, and authState
				// keeps whatever value it had.
				MobTrack.putTrack(AUTH_TAG + ".AuthTask.run.", "tcp", 2,e.toString(),"",1);
				e.printStackTrace();
			} finally {
				f.cancel();
			}
		}

	}

	/**
	 * AuthCheck Task.
	 * 
	 * 
	 */
	final class AuthCheckTask implements Runnable {

		@Override
		public final synchronized void run() {

			Logger.d(AUTH_TAG, "Auth Check >>>");

			// 注册check_aid回包返回接收处理
			ResponseFuture f = service.getSessionManager().getResponseDispatcher().register(new CheckAidCallback(this));

			try {
				Context context = service.getApplicationContext();
				// Pin and aid both come from UserSession here, unlike AuthTask, which takes the
				// pin from the session manager's user.
				String pin = UserSession.getInstance().pin;

				TcpUpCheckAid checkAid = new TcpUpCheckAid(MessageFactory.generateMessageId(),
						UserSession.getInstance(context).aid, pin);

				service.getSessionManager().sendPacket(checkAid, false);
				// Waits up to 30000 ms for a frame that CheckAidCallback accepts.
				String responseStr = f.get(30000L);
				BaseMessage response = MessageFactory.parseDownMessage(responseStr);
				if (responseStr != null && response != null && response instanceof TcpDownCheckAid) {
					TcpDownCheckAid res = (TcpDownCheckAid) response;
					// Only code 0 starts a new auth. Any other code, a missing body or a missing
					// reply leaves authState untouched.
					if (res.body != null && res.body.code == 0) {
						startAuth();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				f.cancel();
			}
		}
	}

}
