/*
 * Sends a crash report as a POST to a fixed gateway, with device and app details in the query
 * string and the report text in the body. init must run first, since it fills every query field;
 * the caller sets body. putUrlSubjoins does not call the base version, so only its own pairs,
 * ptype included, are sent.
 */
package com.jd.mobiledd.sdk.http.protocol;

import android.os.Build;
import android.provider.Settings;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.utils.DeviceInfo;
import com.jd.mobiledd.sdk.utils.NetworkUtil;
import com.jd.mobiledd.sdk.utils.ScreenUtils;

public class TBoUpdateCrash extends TBaseProtocol {
	
	public String functionId;
	
	public String body;
	
	public String uuid;
	
	public String clientVersion;
	
	public String client;
	
	public String d_brand;
	
	public String d_model;
	
	public String osVersion;
	
	public String screen;
	
	public String partner;
	
	public String area;
	
	public String networkType;
	
	public TBoUpdateCrash() {
		mUrl = "http://gw.shop.example/client.action?";
		mMethod = "POST";
	}
	
	/**
	 * Any exception is caught and printed, so fields assigned before the failing step keep their
	 * values and later ones stay null.
	 */
	public void init() {
		try {
			encode = "UTF-8";
			functionId = "newcrash";
			// uuid joins the prefix, the IMEI and the Android ID with dashes.
			uuid = "dd_sdk-" + DeviceInfo.getImei() + "-" + Settings.Secure.getString(BaseApplication.getInstance().context.getContentResolver(), 
					Settings.Secure.ANDROID_ID);
			clientVersion = DeviceInfo.getAppVersion();
			client = "android_dd_sdk";
			d_brand = Build.BRAND;
			d_model = Build.MODEL;
			osVersion = String.valueOf(DeviceInfo.getSdkVersion());
			// For a 1080 by 1920 screen this gives 1080*1920.
			screen = ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight();
			partner = "examplemall";
			area = "1_0_0_0";
			// The first match wins, checked in this order; with none of them, networkType is null.
			if (NetworkUtil.isWifiConnected()) {
			    networkType = "wifi";
			} else if (NetworkUtil.is2GNetwork()) {
			    networkType = "2G";
			} else if (NetworkUtil.is3GNetwork()) {
			    networkType = "3G";
			} else if (NetworkUtil.is4GNetwork()) {
				networkType = "4G";
		    } else {
		    	networkType = null;
		    }
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void putBodys() {
		putPostBody("body", body);
		
	}

	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("functionId", functionId);
		putUrlSubjoin("uuid", uuid);
		putUrlSubjoin("clientVersion", clientVersion);
		putUrlSubjoin("client", client);
		putUrlSubjoin("d_brand", d_brand);
		putUrlSubjoin("d_model", d_model);
		putUrlSubjoin("osVersion", osVersion);
		putUrlSubjoin("screen", screen);
		putUrlSubjoin("partner", partner);
		putUrlSubjoin("area", area);
		putUrlSubjoin("networkType", networkType);
		putUrlSubjoin("ptype", "update_crash");
	}

}
