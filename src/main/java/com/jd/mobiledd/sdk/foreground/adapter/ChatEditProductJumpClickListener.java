/*
 * Opens a product's detail page on click: the product id and fixed routing keys are put into a
 * JSON object, appended to an openapp URI, and launched as an ACTION_VIEW intent from the
 * adapter's activity.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class ChatEditProductJumpClickListener implements View.OnClickListener {

    /**
     * Read only at click time, so the id sent is whatever this body holds when the user taps.
     */
    final IepGetProduct.Body product;
    final ChatEditMessageAdapter adapter;

	ChatEditProductJumpClickListener(ChatEditMessageAdapter adapter, IepGetProduct.Body product){
		this.adapter = adapter;
		this.product = product;
	}

	@Override
	public final void onClick(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The params go as JSON into an openapp deep link; a JSONException keeps the keys already
        // put and still launches.
        JSONObject params = new JSONObject();
        try {
            params.put("category", "jump");
            params.put("des", "productDetail");
            // product must be non-null here; the id is sent as a string, e.g. 100 becomes "100".
            params.put("skuId", String.valueOf(product.id));
            params.put("sourceType", "im_dongodng");
            params.put("sourceValue", "");
            params.put("landPageId", "");
        } catch (JSONException e) {
            Logger.e(ChatEditMessageAdapter.TAG, "ChatFragment Exception:" + e.toString());
        }
        // The JSON is appended raw, without URL encoding, so quotes and braces go into the URI as
        // they are.
        String productLinkUrl = "openapp.shopapp://virtual?params=" + params.toString();
        Uri productLinkUri = Uri.parse(productLinkUrl);
        String productUri = productLinkUrl;
        intent.setData(productLinkUri);
        // If no installed app handles the openapp scheme, the exception is logged and the click
        // ends without a screen change; the URI is still logged below.
        try {
            adapter.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(ChatEditMessageAdapter.TAG, "ChatFragment Exception:" + e.toString());
        }
        Logger.e(ChatEditMessageAdapter.TAG, "ChatFragment JumpProductUri:" + productUri);
    }
}
