// Stands in for the host app's helper that opens a shop's home page. No page is built: the link,
// with the shop id and the source, goes to the stand-in DeepLinkDispatch, which records and logs it.
package com.weltetia.common.deeplinkhelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weltetia.common.entity.SourceEntity;
import com.weltetia.sdk.deeplink.DeepLinkDispatch;
import com.weltetia.sdk.deeplink.DeepLinkUri;

public class DeepLinkJShopHomeHelper {

    /** The SDK passes null for the three strings; the stand-in does not use them. */
    public static void gotoJShopHome(Context context, String shopId, String extra1, String extra2, String extra3,
            SourceEntity source) {
        Bundle bundle = new Bundle();
        bundle.putString("shopId", shopId);
        bundle.putSerializable("source", source);
        DeepLinkDispatch.startActivityDirect(context, new DeepLinkUri.Builder().scheme("host").host("shophome").toString(),
                bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
