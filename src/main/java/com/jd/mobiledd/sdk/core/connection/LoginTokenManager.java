/*
 * Fetches a login token over HTTP and caches it in preferences under pin + "login_token". The
 * constructor builds a single TBoLoginToken request with LoginTokenResponseListener and
 * LoginTokenTimeoutListener attached, and requestToken runs that same request on the single-task
 * executor each time. The listeners store the token, schedule its expiry or a retry on this
 * manager's handler, and notify the registered LoginTokenListeners.
 */
package com.jd.mobiledd.sdk.core.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.http.base.HttpTaskExecutorSingle;
import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoLoginToken;
import com.jd.mobiledd.sdk.message.iep.receive.IepLoginToken;
import com.jd.mobiledd.sdk.utils.DeviceInfo;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.PreferenceUtil;

import java.util.ArrayList;

public class LoginTokenManager {
	private Context context;
	
	
	/**
	 * Created lazily by addListener; it is package-private so the response and timeout listeners
	 * can iterate it.
	 */
	ArrayList<LoginTokenListener> listeners;
	
	
	final static String TAG = LoginTokenManager.class.getSimpleName();
	
	private TBoLoginToken tokenRequest;
	
	/**
	 * Bound to the constructing thread's looper; it carries the delayed 1000 and 1001 messages.
	 */
	Handler handler;
	
	/**
	 * Read once when the manager is constructed, so a pin saved later by AuthTask is not picked up
	 * by this instance.
	 */
	String pin;
	
	
	/**
	 * 获取Token结果的监听回调
	 */
	public static interface LoginTokenListener{
		void onTokenReady();
		void onTokenFailed();
	}
	
	/**
	 * 获取token的回调
	 */
	private HttpTaskRunner.HttpResultListener successListener = new LoginTokenResponseListener(this);
	
	private HttpTaskRunner.RedirectTimeoutListener timeoutListener = new LoginTokenTimeoutListener(this);
	
	public LoginTokenManager(Context c){
		this.context = c;
		
		// Empty when no successful auth has stored a pin yet, which makes the token key just
		// "login_token".
		pin = PreferenceUtil.getString("pin", "");
		
    	Logger.d(TAG, "init() >>>");
		tokenRequest = new TBoLoginToken(IepLoginToken.class, true);
		tokenRequest.apiVersion = 1;
		tokenRequest.deviceNumber = DeviceInfo.getDeviceId(this.context);
		tokenRequest.pin = pin;
		tokenRequest.clientType = "android";
		tokenRequest.clientVersion = DeviceInfo.getAppVersion(this.context)+"-224";
		tokenRequest.productId = "dd_sdk_apk";
		tokenRequest.appID = "im.customer";
		tokenRequest.setOnEventListener(successListener);
		tokenRequest.setOnTimeOutOrRedirectListener(timeoutListener);
		Logger.d(TAG, "<<< init()");
		
		handler = new LoginTokenHandler(this,Looper.myLooper());
	}
	
	
	/**
	 * 判断本地Token是否为空
	 */
	public final boolean isTokenEmpty(){
		// Same key that AuthTask reads when it builds TcpUpAuth.
		String string = PreferenceUtil.getString(pin+"login_token", "");
		return TextUtils.isEmpty(string);
	}
	
	
	/**
	 * 取消
	 */
	public final void cancel(){
		Logger.d(TAG, "cancel() >>>");
		// The HTTP listeners are attached only in the constructor, so once cancel detaches them a
		// later requestToken cannot restore them.
		if(tokenRequest!=null){
			tokenRequest.setOnEventListener(null);
			tokenRequest.setOnTimeOutOrRedirectListener(null);
		}
		if(listeners != null){
			listeners.clear();
		}
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	
	/**
	 * 请求Token
	 */
	public final void requestToken(){
		if(tokenRequest!=null){
			// Pending messages are cleared first, so an old expiry message cannot delete the token
			// this request is about to store.
			handler.removeCallbacksAndMessages(null);
			try {
				// A submission exception is printed and swallowed, and the registered listeners
				// are not told about it.
				HttpTaskExecutorSingle.getInstance().execute(tokenRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 添加监听
	 */
	public final void addListener(LoginTokenListener listener){
		if(listeners == null){
			listeners = new ArrayList<LoginTokenListener>();
		}
		// A duplicate, by equals, is ignored, so a listener is called at most once per event.
		if(!listeners.contains(listener)){
			listeners.add(listener);
		}
	}
	
	
	/**
	 * Token获取失败时通知监听
	 */
	 public final void handleFailure(String result) {
			
			Logger.d(TAG, "handleFailureResult >>> "+result);
			
			// Null entries are skipped; the result text is only logged, not passed on.
			if(listeners != null && listeners.size() > 0){
				for(LoginTokenListener listener : listeners){
					if(listener != null){
						listener.onTokenFailed();
					}
				}		
			}
			
			Logger.d(TAG, "handleFailureResult <<< "+result);
		}

}
