/*
 * Starts or stops two in-app modules by dispatching a deep link to a fixed activity host for each
 * module, passing the caller's bundle along with the new-task flag. Each call first needs a
 * non-null bundle and then needs that module's feature switch to be open; a closed switch only
 * logs. The stop methods also require the module's bundle to be loaded. Before dispatching, they
 * rewrite the bundle's "action" JSON to add a "from" field.
 */
package com.jd.mobiledd.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.weltetia.common.deeplinkhelper.DeepLinkSwitch;
import com.weltetia.jdsdk.auraSetting.AuraBundleConfig;
import com.weltetia.sdk.deeplink.DeepLinkDispatch;
import com.weltetia.sdk.deeplink.DeepLinkUri;

import org.json.JSONObject;

public class DeepLinkerUtils {
    private static String TAG = DeepLinkerUtils.class.getSimpleName();
    public static String HOST_DONDDONG_ACTIVITY = "ddshadowactivity";
    public static String HOST_ICSSDK_ACTIVITY = "icsactivityshadow";

    /**
     * A null bundle is only logged; nothing is launched.
     */
    public static void startDDSDK(Activity context, Bundle bundle){
        if(bundle == null){
            Log.e(TAG, "startDDSDK: <<< bundle == null ");
        }else {
            Log.i(TAG, "startDDSDK: >>><<< action:" + bundle.getString("action"));
            // Dispatch happens only while this switch is open; stopDDSDK tests the same value.
            if(DeepLinkSwitch.getInstance().isSwitchOpen(4L)){
                // The URI is built from scheme and host alone, so every request for this module
                // reaches the same activity, and only the bundle tells the requests apart.
                DeepLinkDispatch.startActivityDirect(context,new DeepLinkUri.Builder().scheme("jingdong").host(HOST_DONDDONG_ACTIVITY).toString(),bundle,Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            else {
                Log.i(TAG, "startICSSDK: >>><<< MASK_AURA_SWITCH_DONGDONG: is close");
            }

        }
    }

    public  static  void startICSSDK(Activity context, Bundle bundle) {
        if(bundle == null){
            Log.e(TAG, "startICSSDK: <<< bundle == null ");
        }else {
            Log.i(TAG, "startICSSDK: >>><<< action:" + bundle.getString("action"));
            // The same switch value gates stopICSSDK, so both start and stop for this module are
            // turned on or off together.
            if(DeepLinkSwitch.getInstance().isSwitchOpen(36028797018963968L)){
                DeepLinkDispatch.startActivityDirect(context,new DeepLinkUri.Builder().scheme("jingdong").host(HOST_ICSSDK_ACTIVITY).toString(),bundle,Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            else {
               Log.i(TAG, "startICSSDK: >>><<< MASK_AURA_SWITCH_ICSSDK: is close");
            }
        }
    }

    public static void stopICSSDK(Activity context, Bundle bundle){
        if (bundle == null) {
            Log.e(TAG, "stopICSSDK: <<< bundle == null ");
            return;
        }
        // Returns without logging when the module's bundle is not loaded.
        if (!AuraBundleConfig.getInstance().isBundleLoaded("com.jd.lib.icssdk")) {
            return;
        }
        String action = bundle.getString("action");
        JSONObject result = null;
        try {
            // A missing or malformed action makes the constructor throw; the error is logged and
            // the bundle is passed on unchanged.
            result = new JSONObject(action);
        } catch (Exception e) {
            Log.e(TAG, "stopICSSDK: exception:", e);
        }
        if (result != null) {
            try {
                result.put("from", "com.jd.start.jd.im.dd.logout");
            } catch (Exception e) {
                Log.e(TAG, "stopICSSDK: exception", e);
            }
            // The action is rewritten only when it parsed. For example, {"a":1} becomes an object
            // holding both "a" and "from".
            bundle.putString("action", result.toString());
        }
        Log.d(TAG, "stopICSSDK: >>> bundle.action: " + bundle.getString("action"));
        if(DeepLinkSwitch.getInstance().isSwitchOpen(36028797018963968L)){
            DeepLinkDispatch.startActivityDirect(context,new DeepLinkUri.Builder().scheme("jingdong").host(HOST_ICSSDK_ACTIVITY).toString(),bundle,Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        else {
            Log.i(TAG, "stopICSSDK: >>><<< MASK_AURA_SWITCH_ICSSDK: is close");
        }
    }
    /**
     * Mirrors stopICSSDK but checks this module's own load state and switch, and targets the other
     * host.
     */
    public static void stopDDSDK(Activity context, Bundle bundle){
        if (bundle == null) {
            Log.e(TAG, "stopDDSDK: <<< bundle == null ");
            return;
        }
        if (!AuraBundleConfig.getInstance().isBundleLoaded("com.jd.mobiledd.sdk")) {
            return;
        }
        String action = bundle.getString("action");
        JSONObject result = null;
        try {
            result = new JSONObject(action);
        } catch (Exception e) {
            Log.e(TAG, "stopDDSDK: exception:", e);
        }
        if (result != null) {
            try {
                result.put("from", "com.jd.start.jd.im.dd.logout");
            } catch (Exception e) {
                Log.e(TAG, "stopDDSDK: exception", e);
            }
            bundle.putString("action", result.toString());
        }
        Log.d(TAG, "stopDDSDK: >>> bundle.action: " + bundle.getString("action"));
        if(DeepLinkSwitch.getInstance().isSwitchOpen(4L)){
            DeepLinkDispatch.startActivityDirect(context,new DeepLinkUri.Builder().scheme("jingdong").host(HOST_DONDDONG_ACTIVITY).toString(),bundle,Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        else {
            Log.i(TAG, "stopDDSDK: >>><<< MASK_AURA_SWITCH_DONGDONG: is close");
        }
    }
}
