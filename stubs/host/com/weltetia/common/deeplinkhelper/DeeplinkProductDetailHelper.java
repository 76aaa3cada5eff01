// Stands in for the host app's helper that opens a product's detail page. No page is built: the
// link, with the product id and the source, goes to the stand-in DeepLinkDispatch, which records
// and logs it.
package com.weltetia.common.deeplinkhelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weltetia.common.entity.SourceEntity;
import com.weltetia.sdk.deeplink.DeepLinkDispatch;
import com.weltetia.sdk.deeplink.DeepLinkUri;

public class DeeplinkProductDetailHelper {

    /** The SDK passes null for the three strings; the stand-in does not use them. */
    public static void startProductDetail(Context context, long skuId, String extra1, String extra2, String extra3,
            SourceEntity source) {
        Bundle bundle = new Bundle();
        bundle.putLong("skuId", skuId);
        bundle.putSerializable("source", source);
        DeepLinkDispatch.startActivityDirect(context, new DeepLinkUri.Builder().scheme("host").host("productdetail").toString(),
                bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
