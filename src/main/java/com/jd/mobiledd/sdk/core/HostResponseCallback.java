/*
 * Handles finished HTTP tasks for a notification service, branching on the type of the returned
 * object. A host reply sets the API and chat hosts, saves host, port, pending pin and server time
 * in preferences, may log in, then requests the tracker list. A tracker reply rewrites the stored
 * tracker list for the pending pin and starts the service if the session is down. A failed aid
 * check resets activeIndex and logs the session in again.
 */
package com.jd.mobiledd.sdk.core;

import android.content.SharedPreferences;
import android.os.Message;

import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.config.Config;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.EntityServerInfo;
import com.jd.mobiledd.sdk.http.protocol.TBoCheckAid;
import com.jd.mobiledd.sdk.http.protocol.TRequestHost;
import com.jd.mobiledd.sdk.http.protocol.TTracker;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.Logger;

import java.util.ArrayList;

final class HostResponseCallback implements HttpTaskRunner.TaskEventListener {
	
	final boolean loginAfter;
	final NotificationService service;
	
	HostResponseCallback( NotificationService service,boolean loginAfter){
		this.service = service;
		this.loginAfter = loginAfter;
	}

	@Override
	public final void onFinished(Message msg) {
		// Results that arrive after the service is destroyed are dropped, so nothing is written.
		if (service == null || service.destroyed) {
			return;
		}
		String host = "";
		int socketPort = 0;
		if (msg.what == HttpTaskRunner.CODE_OK && msg.obj != null) {
			if (msg.obj instanceof TRequestHost) {
				if (service.requestHost.responseSuccess()) {
					try {
						host = service.requestHost.mgHost;
						Config.apiHost = host;
						Config.chatHost = host;
						ApiConfig.baseUrl = "http://" + service.requestHost.mgHost;
						// A port that is not numeric throws here; the catch then uses port 6180,
						// while the hosts assigned above keep the new value.
						socketPort = Integer.valueOf(service.requestHost.mgPort);
						Logger.i("请求成功的host", host);
					} catch (Exception e) {
						socketPort = 6180;
						host = Config.locationDisabled ? "192.168.146.124" : Config.chatHost;
						Logger.v("请求异常的host", host);
					}
				} else {
					socketPort = 6180;
					host = Config.locationDisabled ? "192.168.146.124" : Config.chatHost;
					Logger.v("请求失败的host", host);
				}
				Logger.v("NotificationService", "NotificationService->TRequestHost onFinished host->" + host+ "port->" + socketPort);
				//save host & port & pin to preferences
				SharedPreferences prefs = service.prefs;
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putString("host", host);
				prefsEditor.putInt("port", socketPort);
				prefsEditor.putString("pin", service.pendingPin);
				prefsEditor.putString("time", DateUtils.currentServerTime());
				prefsEditor.commit();
				
				if(loginAfter){
					Logger.warn("NotificationService", "TRequestHost");
					service.login(service.pendingPin);
				}
				// Exceptions from the tracker request are swallowed so they do not undo the host
				// handling above.
				try {
					service.requestTrackList();
				} catch (Exception e) {				}
			}
			else if(msg.obj instanceof TTracker){
				
				ArrayList<EntityServerInfo> servers = new ArrayList<EntityServerInfo>();
				if(service.tracker.responseSuccess()){
					if(service.tracker.mgTracerList != null){
						ArrayList<String> hostList = service.tracker.mgTracerList;
						int length = hostList.size();
						// Old entries for the pin are cleared first, so the new list replaces
						// rather than merges; each host gets port 6180.
						ForegroundAppSetting.getInstance().getUserStore().clearTrackInfo(service.pendingPin);
						for (int i = 0; i < length; i++) {
							servers.add(new EntityServerInfo(hostList.get(i), 6180));
						}
						
						ForegroundAppSetting.getInstance().getUserStore().updateTrackList(service.pendingPin,servers);
					}
				}else{
					//tracker请求失败使用备用ip
					if(!ForegroundAppSetting.getInstance().getUserStore().hasTrackItems(service.pendingPin)){
						// Fallback hosts are stored only when the pin has no entries yet, so a
						// failed request keeps an earlier good list.
						for (String ip : Config.serverHosts) {
							servers.add(new EntityServerInfo(ip, 6180) );
						}
						ForegroundAppSetting.getInstance().getUserStore().updateTrackList(service.pendingPin,servers);
					}
				}
				// Starting only when disconnected avoids a second connect while a socket is up.
				if (!service.session.isConnected()) {
					Logger.v("NotificationService", "NotificationService->TTracker onFinished ,start auth");
					service.start();
				}
			}
			else if(msg.obj instanceof TBoCheckAid){
				
				if(!service.checkAid.responseSuccess()){
					//接口检查失败
					ForegroundAppSetting.getInstance().activeIndex = -1;
					service.session.login();
				}
			}
			

		}
	}
}
