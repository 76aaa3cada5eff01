// Stands in for the host app's helper that opens its web page. No page is built: the link goes to
// the stand-in DeepLinkDispatch, which records and logs it.
package com.weltetia.common.deeplinkhelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weltetia.sdk.deeplink.DeepLinkDispatch;
import com.weltetia.sdk.deeplink.DeepLinkUri;

public class DeepLinkCommonHelper {

    /**
     * bundle holds "urlParamMap": a SerializableContainer whose map has the url under "to".
     * The SDK starts it from the application context with newTask true.
     */
    public static void startWebActivity(Context context, Bundle bundle, boolean newTask) {
        DeepLinkDispatch.startActivityDirect(context, new DeepLinkUri.Builder().scheme("host").host("web").toString(),
                bundle, newTask ? Intent.FLAG_ACTIVITY_NEW_TASK : 0);
    }
}
