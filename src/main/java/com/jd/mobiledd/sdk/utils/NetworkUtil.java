/*
 * Reports the device's connectivity and opens HTTP connections through static helpers over
 * ConnectivityManager and TelephonyManager. Each query reads system state afresh, and proxyEnabled
 * is the only mutable static. The classification returns 0, 1 or 2 for none, wifi or mobile, and
 * comes in two forms: without a Context it uses the application context and prefers wifi, while
 * with a Context it prefers mobile. getNetworkTypeName builds on these to name WIFI or a mobile
 * generation. openHttpConnection uses the wifi-preferring check to decide whether to route through
 * the system HTTP proxy.
 */
package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.monitor.MobTrack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

/**
 * Network control utils
 */
public class NetworkUtil {

    /**
     * Tag
     */
    private static final String logTag = NetworkUtil.class.getSimpleName();

    /**
     * Starts true and is not cleared by openHttpConnection, so every call looks at the system
     * proxy again.
     */
    private static boolean proxyEnabled = true;

    /**
     * Get now connected type
     *
     * @return 0 no connected, 1 wifi, 2 mobile
     */
    private static int getNetworkStatus() {
        // Gate: when no interface reports CONNECTED the answer is 0, even if the classification
        // below would count a CONNECTING network; for example wifi CONNECTING alone yields 0 here.
        if (NetworkUtil.isNetworkAvailable()) {
            return getConnectedNetworkKind();
        } else {
            return 0;
        }
    }

    /**
     * Same gating with the caller's Context; a null context makes isNetworkAvailable false, so the
     * result is 0 and the context is never used.
     */
    private static int getNetworkStatus(Context context) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            return getConnectedNetworkKind(context);
        } else {
            return 0;
        }
    }



    /**
     * Get now connected type.
     *
     * @return 0 no connected, 1 wifi, 2 mobile
     */
    private static int getConnectedNetworkKind() {
        int netState = 0;
        ConnectivityManager connectivityManager = null;
        try {
            // If the service cannot be obtained the manager stays null and the method returns 0.
            connectivityManager = (ConnectivityManager) BaseApplication.getInstance().context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        State mobileStateType = null;
        State wifiState = null;
        if (connectivityManager != null) {
            // Each lookup is wrapped on its own, so a failure on the mobile query, such as a null
            // NetworkInfo, still lets the wifi state be read.
            try {
                // 3g and 2g Connection state
                mobileStateType = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // wifi connection state
            try {
                wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Wifi is tested before mobile, so when both are CONNECTED or CONNECTING the result is
            // 1, not 2. CONNECTING counts as up here. A state left null by a failed lookup matches
            // neither test.
            if ((wifiState == State.CONNECTED) || (wifiState == State.CONNECTING)) {
                netState = 1;
            } else if ((mobileStateType == State.CONNECTED) || (mobileStateType == State.CONNECTING)) {
                netState = 2;
            } else {
                netState = 0;
            }
        }
        return netState;
    }

    /**
     * Get now connected type.
     *
     * @return 0 no connected, 1 wifi, 2 mobile
     */
    private static int getConnectedNetworkKind(Context context) {
        int netState = 0;
        ConnectivityManager connectivityManager = null;
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        State mobileStateType = null;
        State wifiState = null;
        if (connectivityManager != null) {
            try {
                //3g and 2g Connection state
                mobileStateType = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Unlike the Context-free form, mobile is tested first here, so with mobile and wifi
            // both CONNECTED the result is 2, not 1; callers of the two forms can get different
            // answers on the same device.
            if ((mobileStateType == State.CONNECTED) || (mobileStateType == State.CONNECTING)) {
                netState = 2;
            } else if ((wifiState == State.CONNECTED) || (wifiState == State.CONNECTING)) {
                netState = 1;
            } else {
                netState = 0;
            }
        }
        return netState;
    }

    /**
     * Get now connected type.
     *
     * @return null if not connected, else WIFI, 2G, 3G or 4G
     */
    public static String getNetworkTypeName() {
        String netStateName = null;
        ConnectivityManager connectivityManager = null;
        try {
            connectivityManager = (ConnectivityManager) BaseApplication.getInstance().context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With a null manager both lookups throw, are caught, and leave both states null, so the
        // method returns null.
        State mobileStateType = null;
        try {
            mobileStateType = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        State wifiState = null;
        try {
            wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Mobile is tested before wifi. The generation checks each call getNetworkStatus(), which
        // prefers wifi, so with wifi also up it returns 1, all three checks return false and the
        // result stays null. A mobile subtype in none of the three lists also leaves null.
        if ((mobileStateType == State.CONNECTED) || (mobileStateType == State.CONNECTING)) {
            if (is2GNetwork()) {
                netStateName = "2G";
            } else if (is3GNetwork()) {
                netStateName = "3G";
            } else if (is4GNetwork()) {
                netStateName = "4G";
            }
        } else if ((wifiState == State.CONNECTED) || (wifiState == State.CONNECTING)) {
            netStateName = "WIFI";
        }
        return netStateName;
    }

    public static String getNetworkTypeName(Context context) {
        String netStateName = null;
        ConnectivityManager connectivityManager = null;
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        State mobileStateType = null;
        try {
            mobileStateType = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        State wifiState = null;
        try {
            wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Uses the same subtype lists as is2GNetwork, is3GNetwork and is4GNetwork, inlined against
        // the caller's Context, and reads the subtype afresh before each test.
        if ((mobileStateType == State.CONNECTED) || (mobileStateType == State.CONNECTING)) {
            boolean isNowConnected = false;
            // Mobile was just seen up and the Context form of the classification tests mobile
            // first, so this normally passes; it yields 1 only if mobile dropped between the two
            // reads.
            if (getNetworkStatus(context) != 1) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The raw subtype code is compared with the six values this code counts as 2G; the
                // 3G and 4G lists below follow the same pattern.
                int type = tm.getNetworkType();
                Logger.d(logTag, "Net work type:" + type);

                isNowConnected = 4 == type || 1 == type || 2 == type || 7 == type
                        || 11 == type || 16 == type;
            }
            if (isNowConnected) {
                netStateName = "2G";
            } else {
                boolean isNow3GConnected = false;
                if (getNetworkStatus(context) != 1) {
                    TelephonyManager tm2 = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    int type2 = tm2.getNetworkType();
                    Logger.d(logTag, "Net work type:" + type2);

                    isNow3GConnected = 8 == type2 || 5 == type2 || 6 == type2 || 10 == type2
                            || 9 == type2 || 3 == type2 || 14 == type2 || 12 == type2 || 15 == type2
                            || 17  == type2;
                }
                if (isNow3GConnected) {
                    netStateName = "3G";
                } else {
                    boolean isNow4GConnected  = false;

                    if (getNetworkStatus(context) != 1) {
                        TelephonyManager tm2 =
                                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        int type2 = tm2.getNetworkType();
                        Logger.d(logTag, "Network type: " + type2);
                        // A subtype in none of the three lists leaves netStateName null even
                        // though mobile is up.
                        isNow4GConnected = 13 == type2 || 18 == type2;
                    }
                    if (isNow4GConnected) {
                        netStateName = "4G";
                    }
                }
            }
        } else if ((wifiState == State.CONNECTED) || (wifiState == State.CONNECTING)) {
            // Wifi is named only when mobile is neither CONNECTED nor CONNECTING.
            netStateName = "WIFI";
        }
        return netStateName;
    }


    /**
     * Is network can be connected now?
     */
    public static boolean isNetworkAvailable() {
        Logger.d(logTag, "isNetworkAvailable() >>>");
        // Asks BaseApplication itself for the service, whereas the other Context-free methods go
        // through its context field.
        ConnectivityManager connectivity = (ConnectivityManager) BaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            // Only the CONNECTED state counts here, while the classification methods also accept
            // CONNECTING; an empty array ends the loop and returns false.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info == null) {
                return false;
            } else {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context returns false before any service lookup, which also shields
        // getNetworkStatus(Context) from a null.
        if (null == context) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info == null) {
                return false;
            } else {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * is 2G a Network?
     *
     * @return true or false
     */
    public static boolean is2GNetwork() {
        boolean isNowConnected = false;
        // Skipped only when wifi is the classified network; when nothing is CONNECTED (status 0)
        // the telephony subtype is still read and may match a 2G code.
        if (getNetworkStatus() != 1) {
            TelephonyManager tm = (TelephonyManager) BaseApplication.getInstance().context.getSystemService(Context.TELEPHONY_SERVICE);
            int type = tm.getNetworkType();
            Logger.d(logTag, "Net work type:" + type);
            isNowConnected = 4 == type || 1 == type || 2 == type || 7 == type
                    || 11 == type || 16 == type;
        }
        return isNowConnected;
    }

    /**
     * is 3G a Network?
     *
     * @return true or false
     */
    public static boolean is3GNetwork() {
        boolean isNowConnected = false;
        // Same gate as is2GNetwork, so with wifi up this returns false even when the radio reports
        // a 3G subtype.
        if (getNetworkStatus() != 1) {
            TelephonyManager tm = (TelephonyManager) BaseApplication.getInstance()
                    .context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            int type = tm.getNetworkType();
            Logger.d(logTag, "Net work type:" + type);
            isNowConnected = 8 == type || 5 == type || 6 == type || 10 == type
                    || 9 == type || 3 == type || 14 == type || 12 == type
                    || 15 == type  || 17 == type;
        }
        return isNowConnected;
    }

    /**
     * is 4G a Network?
     *
     * @return true or false
     */
    public static boolean is4GNetwork() {
        boolean isNowConnected = false;

        // Same wifi gate as the 2G and 3G checks.
        if (getNetworkStatus() != 1) {
            TelephonyManager tm2 = (TelephonyManager) BaseApplication.getInstance().context
                    .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            int type2 = tm2.getNetworkType();
            Logger.d(logTag, "Network type: " + type2);
            // Only these two subtype codes count as 4G; any other code gives false.
            isNowConnected = 13 == type2 || 18 == type2;
        }
        return isNowConnected;
    }

    /**
     * is Wifi in?
     *
     * @return true or false
     */
    public static boolean isWifiConnected() {
        // True when wifi is CONNECTED or CONNECTING, because the classification prefers wifi over
        // mobile.
        return getNetworkStatus() == 1;
    }

    /**
     * get local ip address
     */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and their addresses are scanned in enumeration order and the first match
            // wins, so with several private addresses the result depends on that order.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()
                            && inetAddress.isSiteLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // A NullPointerException during the scan is reported to MobTrack with device model,
            // SDK version and OS version, and the method then returns null.
            MobTrack.putTrack(logTag + ".getIPAddress.", "", 2, e.toString()," 手机型号：" + DeviceInfo.getModel()
                    + " SDK版本号：" + DeviceInfo.getSdkVersion() + " 系统型号：" + DeviceInfo.getOsVersion(), 1);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Open and get http connecting.
     *
     * @param urlString the url string to get http url.
     * @return the http url connection, or null on failure.
     */
    public static HttpURLConnection openHttpConnection(String urlString) {
        HttpURLConnection httpConnection = null;
        // A null or empty URL skips everything and returns null.
        if (!TextUtils.isEmpty(urlString)) {
            try {
                boolean connectionEnabled = false;
                String proxyHost = null;
                Integer proxyPort = null;

                // proxyEnabled is never changed here, so the system proxy is looked up on every
                // call.
                if (proxyEnabled) {
                    proxyHost = Proxy.getDefaultHost();
                    Logger.d(logTag, "getProxyHost() proxyHost" + proxyHost);
                    // On wifi the proxy host is cleared so the connection goes direct. This uses
                    // the Context-free classification, so wifi wins even when mobile is also up.
                    if (1 == getConnectedNetworkKind()) {
                        Logger.d(logTag, "getProxyHost() WIFI");
                        proxyHost = null;
                    } else {
                        Logger.d(logTag, "getProxyHost() proxyHost:" + proxyHost);
                    }
                    // getDefaultPort returns an int that is boxed here, so proxyPort is never null
                    // and only the host decides whether a proxy is used.
                    proxyPort = Proxy.getDefaultPort();
                    if (proxyHost != null && proxyPort != null) {
                        connectionEnabled = true;
                    }
                }

                if (connectionEnabled && (null != proxyHost) && (null != proxyPort)) {
                    // 设置代理
                    Logger.d(logTag, "use proxy  url:" + urlString + "- proxy -->> "
                            + proxyHost + "," + proxyPort);
                    // A port outside 0 to 65535 makes InetSocketAddress throw
                    // IllegalArgumentException, which the catch below turns into a null result.
                    httpConnection = (HttpURLConnection) new URL(urlString).openConnection(
                            new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
                } else {
                    // This branch also runs on wifi, when no proxy host is set, or when
                    // proxyEnabled is false. Later calls look at the proxy again.
                    Logger.d("HttpGroup", "no proxy url:" + urlString);
                    // 不设置代理
                    httpConnection = (HttpURLConnection) new URL(urlString).openConnection();
                }

                // openConnection does not connect yet; these 10-second limits apply when the
                // caller connects and reads.
                httpConnection.setConnectTimeout(10000);
                httpConnection.setReadTimeout(10000);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Every failure path leaves httpConnection null, so callers must check the result
                // before use.
                httpConnection = null;
            } catch (IOException e) {
                e.printStackTrace();
                httpConnection = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                httpConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
                httpConnection = null;
            }
        }
        return httpConnection;
    }

}
