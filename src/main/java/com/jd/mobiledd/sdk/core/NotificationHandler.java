/*
 * Runs on the handler's thread and turns service notifications into session actions, recording
 * most codes in activeIndex.
 */
package com.jd.mobiledd.sdk.core;

import android.os.Handler;
import android.os.Message;

import com.jd.mobiledd.sdk.config.Constant;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.utils.Logger;

final class NotificationHandler extends Handler {
	private final  NotificationService service;
	
	NotificationHandler(NotificationService service){
		this.service = service;
	}

    @Override
	public final void handleMessage(Message msg) {
    	Logger.warn("NotificationService", "handleMessage() --->"+msg);
        super.handleMessage(msg);
        // 100 starts a connect and NOTIFY_LOGIN_SUCCESS records a successful login.
        if (100 == msg.what) {
			service.session.connect();
			ForegroundAppSetting.getInstance().activeIndex = msg.what;
		} else if (Constant.NOTIFY_LOGIN_SUCCESS == msg.what) {
			ForegroundAppSetting.getInstance().activeIndex = msg.what;
		} else if (Constant.NOTIFY_LOGIN_FAILED == msg.what) {
			// Clearing the pin makes connect() and later failure reports skip until a new pin is
			// set.
			service.session.connectInfo.pin = null;
			service.stop();
			ForegroundAppSetting.getInstance().activeIndex = msg.what;
		} else if(Constant.NOTIFY_SERVER_TRACKER == msg.what){
			// The tracker request code leaves activeIndex unchanged.
			service.requestTrackList();
		} else if(Constant.NOTIFY_RELOGIN == msg.what){
			// Errors from a relogin are logged and swallowed so activeIndex is still updated.
			try {
				service.session.login();
			} catch (Exception e) {
				Logger.warn("NotificationService", "handleMessage() login error --->" + e);
			}
			ForegroundAppSetting.getInstance().activeIndex = msg.what;
		}
    }
}
