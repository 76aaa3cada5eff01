/*
 * Reads device and app details from Android system services, such as the telephony device ID,
 * model, OS and SDK level, app version, Wi-Fi MAC, carrier name and phone number, and resolves
 * host names to IP addresses. Methods without a Context parameter use the context held by
 * BaseApplication's instance, and the overloads that take a Context use the caller's. getDeviceId
 * prefers the telephony device ID. When that is empty, it falls back to a UUID that getDeviceUuid
 * keeps under the "DEVICE_ID" preference, so later calls see the same value. Several lookups turn
 * failures into "" or 0 instead of throwing.
 */
package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.BaseApplication;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.UUID;

public class DeviceInfo {

    /**
     * Log tag passed to Logger by getDeviceId and getMacAddress.
     */
    private static final String tag = DeviceInfo.class.getSimpleName();

    /**
     * Only SecurityException is caught, for example when the phone-state permission is missing. It
     * is treated like an absent ID, and null or empty becomes "".
     */
    public static String getImei() {
        TelephonyManager tm = (TelephonyManager) BaseApplication.getInstance().context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei;
        try {
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            imei = null;
        }
        if (TextUtils.isEmpty(imei)) {
            return "";
        }
        return imei;
    }

    /**
     * A null context yields "" without touching the stored UUID. Any exception from the telephony
     * lookup is printed and left to the UUID fallback below.
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        if (context == null) {
            Logger.d(tag, "context is null");
            deviceId = "";
        } else {
            try {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null or empty telephony ID falls back to the persisted UUID, returned in its
            // 36-character string form.
            if (TextUtils.isEmpty(deviceId)) {
                UUID uuid = getDeviceUuid(context);
                if (uuid != null) {
                    deviceId = uuid.toString();
                }
            }
        }
        return deviceId;

    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        // Prefixes the release string, so release "10" gives "android 10".
        return "android " + android.os.Build.VERSION.RELEASE;
    }

    /**
     * Uses the application context from BaseApplication. A missing version name gives "", and any
     * exception, such as the package not being found, is logged and also gives "".
     */
    public static String getAppVersion() {
        String versionName = "";
        try {
            Context context = BaseApplication.getInstance().context;
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
            // Null or empty names become "", so callers never get null.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Logger.eWithThrowable("VersionInfo", "Exception", e);
        }
        return versionName;

    }

    /**
     * Same lookup with the caller's context. A null context throws inside the try, is logged, and
     * gives "".
     */
    public static String getAppVersion(Context context) {
        String versionName = "";
        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Logger.eWithThrowable("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * The app's version code; 0 when it can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Logger.eWithThrowable("VersionInfo", "Exception", e);
            return 0;
        }
    }

    /**
     * The Wi-Fi MAC address as the system reports it; "" when it can't be read.
     */
    public static String getMacAddress(Context context) {
        try {
            // A null context or a missing Wi-Fi service throws inside the try and ends in the ""
            // return.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            Logger.eWithThrowable(tag, "Exception", e);
            return "";
        }
    }

    /**
     * Returns the stored device UUID; if none is stored, derives one from ANDROID_ID
     * (or the IMEI, or a random value) and stores it.
     *
     * @return the device UUID
     */
    private static UUID getDeviceUuid(Context context) {
        UUID uuid;
        // Checking the stored value first keeps the UUID stable across calls once it has been
        // saved.
        String deviceId = PreferenceUtil.getString("DEVICE_ID", "");
        if (!TextUtils.isEmpty(deviceId)) {
            try {
                uuid = UUID.fromString(deviceId);
            } catch (Exception e) {
                // A stored string that UUID.fromString cannot parse yields a random UUID.
                uuid = UUID.randomUUID();
            }
            return uuid;
        }
        final String AndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            if (AndroidId == null) {
                uuid = UUID.randomUUID();
            } else if (!"9774d56d682e549c".equals(AndroidId)) {
                // nameUUIDFromBytes builds a name-based (MD5) UUID, so the same ANDROID_ID always
                // maps to the same UUID.
                uuid = UUID.nameUUIDFromBytes(AndroidId.getBytes("utf8"));
            } else {
                // this ANDROID_ID value is shared by many devices, so fall back to the IMEI
                String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                if (imei != null) {
                    uuid = UUID.nameUUIDFromBytes(imei.getBytes("utf8"));
                } else {
                    uuid = UUID.randomUUID();
                }
            }
        } catch (UnsupportedEncodingException | AssertionError e) {
            uuid = UUID.randomUUID();
        }
        // Saving even a random UUID means the next getDeviceId call returns this same value.
        PreferenceUtil.putString("DEVICE_ID", uuid.toString());
        return uuid;
    }

    /**
     * 获取运营商名称
     */
    public static String getNetworkOperatorName() {
        // Uses BaseApplication's context, and a null or empty carrier name becomes "".
        TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getInstance().context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = telephonyManager.getNetworkOperatorName();
        if (TextUtils.isEmpty(operatorName)) {
            return "";
        }
        return operatorName;
    }

    public static String resolveHostAddress(String host) {
        String result = "";
        try {
            result = InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Returns getLine1Number unchanged, so the result may be null or empty.
     */
    public static String getPhoneNumber() {
        TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getInstance().context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getLine1Number();
    }
    /**
     * Same as above with the caller's context.
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getLine1Number();
    }
}
