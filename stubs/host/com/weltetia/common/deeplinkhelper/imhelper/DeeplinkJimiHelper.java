// Stands in for the host app's helper that opens its Jimi screen. No screen is built: the link,
// with the SDK's bundle ("action", "pin", "venderID", "sku", "source", "url"), goes to the
// stand-in DeepLinkDispatch, which records and logs it.
package com.weltetia.common.deeplinkhelper.imhelper;

import android.content.Context;
import android.os.Bundle;

import com.weltetia.sdk.deeplink.DeepLinkDispatch;
import com.weltetia.sdk.deeplink.DeepLinkUri;

public class DeeplinkJimiHelper {
    private static final DeeplinkJimiHelper instance = new DeeplinkJimiHelper();

    public static DeeplinkJimiHelper getInstance() {
        return instance;
    }

    /** The SDK starts it from its chat activity. */
    public void startJimiActivity(Context context, Bundle bundle) {
        DeepLinkDispatch.startActivityDirect(context, new DeepLinkUri.Builder().scheme("host").host("jimi").toString(),
                bundle, 0);
    }
}
