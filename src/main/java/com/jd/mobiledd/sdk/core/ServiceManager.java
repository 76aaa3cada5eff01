/*
 * Lets app code drive NotificationService by packing an order code, and optionally a pin, message
 * id or serialized message, into a Bundle and starting the service with an Intent that carries it.
 * Every static method except the two-argument startServiceWithPin uses the static context field,
 * which only the public constructor sets. new ServiceManager(context) must therefore run before
 * those calls, because the instance from getInstance leaves the field as it was. The instance
 * methods login, sendChatMessage, sendStatus and disconnect are thin wrappers over the static
 * ones.
 */
package com.jd.mobiledd.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jd.mobiledd.sdk.config.Constant;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.message.request.TcpUpOffine;
import com.jd.mobiledd.sdk.utils.Logger;

/**
 * 服务管理类
 */

public final class ServiceManager {

	/** ServiceManager instance */
	private static volatile ServiceManager instance;

	private final static String TAG = ServiceManager.class.getSimpleName();

	/** The application context the orders are sent from; set by the constructor. */
	private static Context context;

	private ServiceManager() {
		Logger.d(TAG, "ServiceManager() >>>");
	}

	public ServiceManager(Context context) {
		Logger.d(TAG, "ServiceManager(Context context) >>>");
		// Only the application context is kept, so an Activity passed in is not retained past its
		// lifetime.
		ServiceManager.context = context.getApplicationContext();
	}

	/**
	 * Get Instance
	 */
	public static ServiceManager getInstance() {
		// double-checked locking
		if (instance == null) {
			synchronized (ServiceManager.class) {
				if (instance == null) {
					// The private constructor does not touch the static context.
					instance = new ServiceManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 基于intent启动服务，传递指令
	 */
	private static void startService(final Context context, final Bundle b) {
		Logger.d(TAG, "startService(final Context context, final Bundle bundle) >>> ");
		// Every order travels as one Intent to the same service, so each call delivers a separate
		// command with its own extras.
		Intent intent = new Intent(context, NotificationService.class);
		intent.putExtras(b);
		context.startService(intent);
	}

	/**
	 * 停止服务
	 */
	public static void stopService() {
		Logger.d(TAG, "stopService() >>>");
		Logger.d(TAG, "stopService() >>>");
		// Uses the static context, so this needs the public constructor to have run first.
		Intent intent = new Intent(context, NotificationService.class);
		context.stopService(intent);
	}

	/**
	 * 启动服务
	 */
	public static void startServiceWithPin(String pin) {
		// A null pin is rejected before any Intent is built, so the service never sees a start
		// order without a pin.
		if (pin == null) {
			Logger.d(TAG, "startServiceWithPin(String pin) >>> pin is null");
			throw new NullPointerException("startServiceWithPin(String pin) >>> pin is null");
		}

		Logger.d(TAG, "startServiceWithPin(String pin) >>> pin is " + pin);

		Bundle b = new Bundle();
		b.putInt("tos_order", Constant.ORDER_START_SERVICE);
		b.putString("tos_pin", pin);
		// Same bundle as the two-argument overload, but sent through the static context instead of
		// a caller-supplied one.
		startService(context, b);
	}
	
	
	public static void startServiceWithPin(Context context,String pin){
		
		if (pin == null) {
			Logger.d(TAG, "startServiceWithPin(Context context, String pin) >>> pin is null");
			throw new NullPointerException( "startServiceWithPin(String pin) >>> pin is null");
		}
		
		// The pin is checked first, so when both arguments are null the pin error is the one
		// thrown.
		if (context == null) {
			Logger.d(TAG, "startServiceWithPin(Context context, String pin) >>> context is null");
			throw new NullPointerException( "startServiceWithPin(Context context, String pin) >>> context is null");
		}
		
		Logger.d(TAG, "startServiceWithPin(String pin) >>> pin is " + pin);

		Bundle b = new Bundle();
		b.putInt("tos_order", Constant.ORDER_START_SERVICE);
		b.putString("tos_pin", pin);
		startService(context, b);
	}

	/**
	 * 发送指令
	 */
	public static void sendOrder(int order) {
		Logger.d(TAG, "sendOrder() >>> order is " + order);

		Bundle b = new Bundle();
		b.putInt("tos_order", order);
		startService(context, b);
	}

	/**
	 * 发送指令4及消息id
	 */
	public static void sendOrderMsgOut(String msgId) {
		Logger.d(TAG, "sendOrderMsgOut() >>> order is 4");
		Bundle b = new Bundle();
		// The order code is fixed at 4 here, and the message id travels alongside it under
		// "msg_id".
		b.putInt("tos_order", 4);
		b.putString("msg_id", msgId);
		startService(context, b);
	}

	/**
	 * 发送消息
	 */
	public static void sendMessage(Object msg) throws NullPointerException {
		Bundle b = new Bundle();
		// Anything that is not a BaseMessage is dropped without a log or an error. The aid on a
		// BaseMessage is overwritten with the foreground setting's value before it is serialized.
		if (msg instanceof BaseMessage) {
			Logger.d(TAG, "sendMessage(Object msg) >>> aid is " + ForegroundAppSetting.getInstance().userAid);
			BaseMessage m = (BaseMessage) msg;
			m.aid = ForegroundAppSetting.getInstance().userAid;
			b.putSerializable("jd_im_sdk_packet_key", m);
			startService(context, b);
		}
	}

	/**
	 * 登录: order 1 with the pin.
	 */
	public final void login(String pin) {
		// Passes the static context, so if the public constructor never ran, the two-argument
		// overload throws its context-is-null exception.
		startServiceWithPin(context, pin);
	}

	/**
	 * 发送聊天消息
	 */
	public final void sendChatMessage(TcpUpAsk ask) {
		sendMessage(ask);
	}

	/**
	 * Tells the server the user's status; Constant.ORDER_LOGOUT (4) goes out as m_offline.
	 */
	public final void sendStatus(int status) {
		Logger.d(TAG, "sendStatus() >>> status is " + status);
		// Any status other than logout is only logged and sends nothing.
		if (Constant.ORDER_LOGOUT == status) {
			ForegroundAppSetting setting = ForegroundAppSetting.getInstance();
			sendMessage(new TcpUpOffine(MessageFactory.creatMsgId(), setting.userAid, setting.userPin));
		}
	}

	/**
	 * 断开连接: order 2 (logout).
	 */
	public final void disconnect() {
		sendOrder(Constant.ORDER_STOP_SERVICE);
	}
}
