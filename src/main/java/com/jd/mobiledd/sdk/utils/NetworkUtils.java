package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jd.mobiledd.sdk.JdImSdkWrapper;

public class NetworkUtils {
	private static final String LOG_TAG = NetworkUtils.class.getSimpleName();

	/**
	 * Values are captured once, in the constructor. connectionType is 2 for mobile, 1 for Wi-Fi
	 * and 0 for none. The no-arg form stands for no connected network.
	 */
	public static final class NetworkSnapshot {
		private int connectionType = 0;

		private String extraInfo;

		String operatorName;

		String operatorCode;

		Integer simState;

		String networkTypeCode;

		String networkTypeName;

		public NetworkSnapshot() {
		}

		public NetworkSnapshot(int paramInt, String paramString) {
			this.connectionType = paramInt;
			this.extraInfo = paramString;
			// "phone" is the value of Context.TELEPHONY_SERVICE. Each read below has its own
			// catch, so one failing call leaves only that field null.
			TelephonyManager localTelephonyManager = (TelephonyManager) JdImSdkWrapper.appContext().getSystemService("phone");

			try {
				this.simState = localTelephonyManager.getSimState();
			} catch (Throwable localThrowable1) {
			}
			try {
				this.operatorName = localTelephonyManager.getNetworkOperatorName();
			} catch (Throwable localThrowable2) {
			}
			try {
				this.operatorCode = localTelephonyManager.getNetworkOperator();
			} catch (Throwable localThrowable3) {
			}
			try {
				int i = localTelephonyManager.getNetworkType();
				this.networkTypeCode = String.valueOf(i);
				String str2;
				// Any other code, LTE included, is named UNKNOWN, while networkTypeCode keeps the
				// raw number.
				switch (i) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
					str2 = "GPRS";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					str2 = "EDGE";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					str2 = "CDMA";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					str2 = "CDMA - EvDo rev. 0";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					str2 = "CDMA - EvDo rev. A";
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					str2 = "CDMA - 1xRTT";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					str2 = "UMTS";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					str2 = "HSDPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					str2 = "HSUPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					str2 = "HSPA";
					break;
				default:
					str2 = "UNKNOWN";
				}
				this.networkTypeName = str2;
			} catch (Throwable localThrowable4) {

			}
		}
	}

	private static NetworkSnapshot getNetworkSnapshot() {
		NetworkSnapshot localNetworkSnapshot = new NetworkSnapshot();
		ConnectivityManager localConnectivityManager = null;
		try {
			localConnectivityManager = (ConnectivityManager) JdImSdkWrapper.appContext().getSystemService("connectivity");
		} catch (Exception localException) {
		}
		// Without a manager, or with no CONNECTED network, the empty snapshot is kept and
		// connectionType stays 0.
		if ((localConnectivityManager != null) && (hasConnectedNetwork(localConnectivityManager))) {
			int i = getConnectionType(localConnectivityManager);
			String str = null;
			NetworkInfo localNetworkInfo = null;
			try {
				localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
			} catch (Throwable localThrowable) {
			}
			str = getExtraInfo(localNetworkInfo);
			localNetworkSnapshot = new NetworkSnapshot(i, str);
		}
		return localNetworkSnapshot;
	}

	private static int getConnectionType(ConnectivityManager paramConnectivityManager) {
		NetworkInfo.State localState1 = null;
		NetworkInfo.State localState2 = null;
		try {
			// A missing NetworkInfo throws inside the try and leaves the state null.
			localState1 = paramConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		} catch (Throwable localThrowable1) {
		}
		try {
			localState2 = paramConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		} catch (Throwable localThrowable2) {
		}
		// Wi-Fi is checked first, so with both networks up the result is 1. CONNECTING counts
		// here, although hasConnectedNetwork accepts only CONNECTED.
		if ((localState2 == NetworkInfo.State.CONNECTED) || (localState2 == NetworkInfo.State.CONNECTING)) {
			return 1;
		}
		if ((localState1 == NetworkInfo.State.CONNECTED) || (localState1 == NetworkInfo.State.CONNECTING)) {
			return 2;
		}
		return 0;
	}

	public static String getNetworkTypeName() {
		String str = null;
		ConnectivityManager localConnectivityManager = null;
		try {
			localConnectivityManager = (ConnectivityManager) JdImSdkWrapper.appContext().getSystemService("connectivity");
		} catch (Exception localException) {
		}
		int i = 0;
		NetworkInfo.State localState1 = null;
		try {
			localState1 = localConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		} catch (Throwable localThrowable1) {
		}
		NetworkInfo.State localState2 = null;
		try {
			localState2 = localConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		} catch (Throwable localThrowable2) {
		}
		if ((localState1 == NetworkInfo.State.CONNECTED) || (localState1 == NetworkInfo.State.CONNECTING)) {
			i = 2;
		} else {
			if ((localState2 == NetworkInfo.State.CONNECTED) || (localState2 == NetworkInfo.State.CONNECTING)) {
				i = 1;
			}
		}
		// Returns null when neither network is connected or connecting.
		if (i == 1) {
			str = "wifi";
		} else {
			if (i == 2) {

				str = "mobile";
			}
		}
		return str;
	}

	private static String getExtraInfo(NetworkInfo paramNetworkInfo) {
		String str = "";
		try {
			str = paramNetworkInfo.getExtraInfo();
		} catch (Throwable localThrowable) {
			localThrowable.printStackTrace();
		}
		return str;
	}

	private static boolean hasConnectedNetwork(ConnectivityManager paramConnectivityManager) {
		NetworkInfo[] arrayOfNetworkInfo = null;
		try {
			arrayOfNetworkInfo = paramConnectivityManager.getAllNetworkInfo();
		} catch (Throwable localThrowable) {
		}
		if (arrayOfNetworkInfo != null) {
			int i = arrayOfNetworkInfo.length;
			for (int j = 0; j < i; j++) {
				boolean bool = false;
				try {
					bool = arrayOfNetworkInfo[j].getState() == NetworkInfo.State.CONNECTED;
				} catch (Throwable localThrowable2) {
				}
				if (bool) {
					return true;
				}
			}
		}
		return false;
	}

	private static int shortTimeoutMs = 10000;

	private static int longTimeoutMs = 100000;

	public static boolean isNetworkCheckEnabled = true;

	public static boolean is2GNetwork(Context ctx) {

		// Only Wi-Fi short-circuits to false. With no connection at all, the telephony network
		// type still decides.
		int connectType = getNetworkSnapshot().connectionType;
		if (connectType == 1) {
			return false;

		}

		TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = telManager.getNetworkType();// 获取网络类型
		Log.d(LOG_TAG, "Net work type:" + networkType);
		if (TelephonyManager.NETWORK_TYPE_EDGE == networkType
				|| TelephonyManager.NETWORK_TYPE_GPRS == networkType
				|| TelephonyManager.NETWORK_TYPE_CDMA == networkType) {
			return true;
		}
		return false;
	}

	public static boolean is3GNetwork(Context ctx) {

		int connectType = getNetworkSnapshot().connectionType;
		if (connectType == 1) {
			return false;

		}
		TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = telManager.getNetworkType();// 获取网络类型
		Log.d(LOG_TAG, "Net work type:" + networkType);
		// Any listed type, LTE and HSPAP included, counts as true.
		if ((TelephonyManager.NETWORK_TYPE_UMTS == networkType) || (TelephonyManager.NETWORK_TYPE_HSDPA == networkType)
				|| (TelephonyManager.NETWORK_TYPE_HSPA == networkType) || (TelephonyManager.NETWORK_TYPE_HSPAP == networkType)
				|| (TelephonyManager.NETWORK_TYPE_HSUPA == networkType) || (TelephonyManager.NETWORK_TYPE_EHRPD == networkType)
				|| (TelephonyManager.NETWORK_TYPE_EVDO_B == networkType) || (TelephonyManager.NETWORK_TYPE_LTE == networkType)
				|| (TelephonyManager.NETWORK_TYPE_EVDO_0 == networkType) || (TelephonyManager.NETWORK_TYPE_EVDO_A == networkType)) {
			return true;
		}
		return false;

	}

	public static boolean isWifiConnected() {
		// True when Wi-Fi is connected or connecting, since Wi-Fi wins in getConnectionType.
		int connectType = getNetworkSnapshot().connectionType;
		if (connectType == 1) {
			return true;
		}
		return false;
	}

}
