/*
 * Requests the smart route by running one SmartSdkPercentTask on the single-task HTTP executor.
 * Results reach SmartRouteCallback and RouteTimeoutListener, which are attached once in the
 * constructor. Registered SmartRouteListeners are kept in a lazily created list, and cancel
 * detaches the HTTP callbacks and clears that list.
 */
package com.jd.mobiledd.sdk.core.connection;

import android.content.Context;

import com.jd.mobiledd.sdk.http.base.HttpTaskExecutorSingle;
import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.SmartSdkPercentTask;
import com.jd.mobiledd.sdk.message.iep.receive.IepSmartRoute;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.PreferenceUtil;

import java.util.ArrayList;

/**
 * 请求智能路由
 * 
 */
public class SmartRouteManager {

	private Context context;

	/**
	 * Created by addListener; it is package-private so the callback classes and the static
	 * handleFailure can reach it.
	 */
	ArrayList<SmartRouteListener> listeners;

	final static String TAG = SmartRouteManager.class.getSimpleName();

	private SmartSdkPercentTask routeRequest;

	String pin;

	/**
	 * 智能路由请求结果的监听
	 */
	public interface SmartRouteListener {
		void onRouteReady();
		void onRouteResult(boolean isSuccess);
	}

	/**
	 * 智能路由请求的回调
	 */
	private HttpTaskRunner.HttpResultListener successListener = new SmartRouteCallback(this);

	private HttpTaskRunner.RedirectTimeoutListener timeoutListener = new RouteTimeoutListener(this);

	/**
	 * 请求失败时通知监听
	 */
	static void handleFailure(SmartRouteManager manager, String result) {
		// The method is static and takes the manager as an argument. It calls onRouteReady, not
		// onRouteResult, on every listener, so a failure still lets listeners proceed.
		Logger.d(TAG, "handleFailureResult >>> " + result);
		if (manager.listeners != null && manager.listeners.size() > 0) {
			// The size is read once, so a listener added during the loop is not called in this
			// round.
			int size = manager.listeners.size();
			for (int i = 0; i < size; i++) {
				manager.listeners.get(i).onRouteReady();
			}
		}
		Logger.d(TAG, "handleFailureResult <<< " + result);
	}

	public SmartRouteManager(final Context c) {
		this.context = c;
		pin = PreferenceUtil.getString("pin", "");
		routeRequest = new SmartSdkPercentTask(IepSmartRoute.class);
		// The callbacks are attached only here, so after cancel a later requestSmartRoute runs
		// without them.
		routeRequest.setOnEventListener(successListener);
		routeRequest.setOnTimeOutOrRedirectListener(timeoutListener);
	}

	/**
	 * 请求路由
	 */
	public final void requestSmartRoute() {
		Logger.d(TAG, "requestSmartRoute() >>> ");

		try {
			// The same request object is reused on every call; a submission exception is printed
			// and listeners are not told.
			HttpTaskExecutorSingle.getInstance().execute(routeRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消
	 */
	public final void cancel() {
		Logger.d(TAG, "cancel() >>>");
		// The context is dropped along with the callbacks and listeners.
		context = null;
		if (routeRequest != null) {
			routeRequest.setOnEventListener(null);
			routeRequest.setOnTimeOutOrRedirectListener(null);
		}
		if (listeners != null) {
			listeners.clear();
		}
	}

	/**
	 * 添加监听
	 */
	public final void addListener(SmartRouteListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<SmartRouteListener>();
		}
		// A duplicate, by equals, is ignored.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

}
