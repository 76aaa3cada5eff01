/*
 * Reports the device's current connection kind and cellular details by querying the Android
 * ConnectivityManager and TelephonyManager through JdImSdkWrapper.appContext(). getNetworkSnapshot
 * first asks hasConnectedNetwork whether any network is CONNECTED. It then picks a code with
 * getConnectionType and builds a NetworkSnapshot, whose constructor reads the SIM and carrier
 * fields. is2GNetwork, is3GNetwork and isWifiConnected each build a fresh snapshot per call and
 * read only its connectionType. The 2G and 3G checks then query the telephony network type again
 * from the passed Context. Most system calls sit in their own try block, so a failure leaves a
 * default value instead of throwing.
 */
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
	 * Value holder filled once at construction. The no-argument form leaves connectionType at 0
	 * and simState and every string null, which is what getNetworkSnapshot returns when nothing is
	 * connected.
	 */
	public static final class NetworkSnapshot {
		/**
		 * 0 means no usable network, 1 Wi-Fi and 2 mobile, matching the codes from
		 * getConnectionType.
		 */
		private int connectionType = 0;

		private String extraInfo;

		String operatorName;

		String operatorCode;

		Integer simState;

		String networkTypeCode;

		String networkTypeName;

		public NetworkSnapshot() {
		}

		/**
		 * Each of the four telephony reads has its own try, so one failing call leaves only its
		 * field null; the getSystemService lookup above them is outside any try.
		 */
		public NetworkSnapshot(int connectionType, String extraInfo) {
			this.connectionType = connectionType;
			this.extraInfo = extraInfo;
			TelephonyManager telephony = (TelephonyManager) JdImSdkWrapper.appContext().getSystemService("phone");

			try {
				this.simState = telephony.getSimState();
			} catch (Throwable e) {
			}
			try {
				this.operatorName = telephony.getNetworkOperatorName();
			} catch (Throwable e) {
			}
			try {
				this.operatorCode = telephony.getNetworkOperator();
			} catch (Throwable e) {
			}
			try {
				int networkType = telephony.getNetworkType();
				// The raw code is kept as its decimal string, so a type the switch does not list
				// can still be told apart here.
				this.networkTypeCode = String.valueOf(networkType);
				String typeName;
				// Any other code, LTE included, is named UNKNOWN, while networkTypeCode keeps the
				// raw number.
				switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
					typeName = "GPRS";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					typeName = "EDGE";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					typeName = "CDMA";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					typeName = "CDMA - EvDo rev. 0";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					typeName = "CDMA - EvDo rev. A";
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					typeName = "CDMA - 1xRTT";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					typeName = "UMTS";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					typeName = "HSDPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					typeName = "HSUPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					typeName = "HSPA";
					break;
				default:
					typeName = "UNKNOWN";
				}
				this.networkTypeName = typeName;
			} catch (Throwable e) {

			}
		}
	}

	/**
	 * Returns a fully read snapshot only when some network reports CONNECTED. If the service
	 * cannot be fetched or nothing is connected, the empty default comes back and connectionType
	 * reads as 0.
	 */
	private static NetworkSnapshot getNetworkSnapshot() {
		NetworkSnapshot snapshot = new NetworkSnapshot();
		ConnectivityManager connectivity = null;
		try {
			connectivity = (ConnectivityManager) JdImSdkWrapper.appContext().getSystemService("connectivity");
		} catch (Exception e) {
		}
		if ((connectivity != null) && (hasConnectedNetwork(connectivity))) {
			int connectionType = getConnectionType(connectivity);
			String extraInfo = null;
			NetworkInfo activeInfo = null;
			try {
				activeInfo = connectivity.getActiveNetworkInfo();
			} catch (Throwable e) {
			}
			// A null activeInfo gives an empty string, because the NullPointerException is thrown
			// before getExtraInfo's assignment and is caught.
			extraInfo = getExtraInfo(activeInfo);
			snapshot = new NetworkSnapshot(connectionType, extraInfo);
		}
		return snapshot;
	}

	/**
	 * Reads the mobile and Wi-Fi states separately; a failing read leaves its state null, which
	 * matches neither branch below.
	 */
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

	/**
	 * Unlike getConnectionType, mobile is tested first here, so with both up this returns "mobile"
	 * rather than "wifi". It returns null when neither is connected or connecting, including when
	 * the service lookup failed and both state reads throw.
	 */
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
		if (i == 1) {
			str = "wifi";
		} else {
			if (i == 2) {

				str = "mobile";
			}
		}
		return str;
	}

	private static String getExtraInfo(NetworkInfo info) {
		String extraInfo = "";
		try {
			extraInfo = info.getExtraInfo();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return extraInfo;
	}

	/**
	 * True as soon as any reported network is CONNECTED. A null array, a failing call or an entry
	 * whose state read throws all count as not connected.
	 */
	private static boolean hasConnectedNetwork(ConnectivityManager connectivity) {
		NetworkInfo[] infos = null;
		try {
			infos = connectivity.getAllNetworkInfo();
		} catch (Throwable e) {
		}
		if (infos != null) {
			int count = infos.length;
			for (int i = 0; i < count; i++) {
				boolean connected = false;
				try {
					connected = infos[i].getState() == NetworkInfo.State.CONNECTED;
				} catch (Throwable e) {
				}
				if (connected) {
					return true;
				}
			}
		}
		return false;
	}

	private static int shortTimeoutMs = 10000;

	private static int longTimeoutMs = 100000;

	public static boolean isNetworkCheckEnabled = true;

	/**
	 * Wi-Fi short-circuits to false. Otherwise, including when connectionType is 0 with no network
	 * at all, it reads the telephony type from ctx and answers true only for EDGE, GPRS or CDMA.
	 */
	public static boolean is2GNetwork(Context ctx) {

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

	/**
	 * Same Wi-Fi short-circuit as is2GNetwork; the accepted list also includes LTE, so an LTE
	 * mobile link returns true here.
	 */
	public static boolean is3GNetwork(Context ctx) {

		int connectType = getNetworkSnapshot().connectionType;
		if (connectType == 1) {
			return false;

		}
		TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = telManager.getNetworkType();// 获取网络类型
		Log.d(LOG_TAG, "Net work type:" + networkType);
		if ((TelephonyManager.NETWORK_TYPE_UMTS == networkType) || (TelephonyManager.NETWORK_TYPE_HSDPA == networkType)
				|| (TelephonyManager.NETWORK_TYPE_HSPA == networkType) || (TelephonyManager.NETWORK_TYPE_HSPAP == networkType)
				|| (TelephonyManager.NETWORK_TYPE_HSUPA == networkType) || (TelephonyManager.NETWORK_TYPE_EHRPD == networkType)
				|| (TelephonyManager.NETWORK_TYPE_EVDO_B == networkType) || (TelephonyManager.NETWORK_TYPE_LTE == networkType)
				|| (TelephonyManager.NETWORK_TYPE_EVDO_0 == networkType) || (TelephonyManager.NETWORK_TYPE_EVDO_A == networkType)) {
			return true;
		}
		return false;

	}

	/**
	 * Each call builds a new snapshot, including the telephony reads in its constructor, just to
	 * read connectionType.
	 */
	public static boolean isWifiConnected() {
		// True when Wi-Fi is connected or connecting, since Wi-Fi wins in getConnectionType.
		int connectType = getNetworkSnapshot().connectionType;
		if (connectType == 1) {
			return true;
		}
		return false;
	}

}
