// Stands in for the host app's helper that opens its order list. No screen is built: the link
// goes to the stand-in DeepLinkDispatch, which records and logs it.
package com.weltetia.common.deeplinkhelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weltetia.sdk.deeplink.DeepLinkDispatch;
import com.weltetia.sdk.deeplink.DeepLinkUri;

public class DeepLinkOrderCenterHelper {

    public static void startOrderList(Context context) {
        DeepLinkDispatch.startActivityDirect(context, new DeepLinkUri.Builder().scheme("host").host("orderlist").toString(),
                new Bundle(), Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
