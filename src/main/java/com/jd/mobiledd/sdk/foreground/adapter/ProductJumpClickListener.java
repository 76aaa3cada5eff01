/*
 * Opens a product detail page for the captured product. It builds a JSON parameter object, appends
 * it to a custom-scheme URI and fires an ACTION_VIEW intent from the adapter's activity.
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

final class ProductJumpClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final IepGetProduct.Body body;

    ProductJumpClickListener(ChatMessageAdapter adapter, IepGetProduct.Body body) {
        this.adapter = adapter;
        this.body = body;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        JSONObject jsonObj = new JSONObject();
        try {
            //jump to detail page
            jsonObj.put("category", "jump");
            jsonObj.put("des", "productDetail");
            // The product id is put into the JSON as a string rather than a number.
            jsonObj.put("skuId", String.valueOf(body.id));
            jsonObj.put("sourceType", "im_dongodng");
            jsonObj.put("sourceValue", "");
            jsonObj.put("landPageId", "");
        } catch (JSONException e) {
            Logger.e(ChatMessageAdapter.TAG, "ChatFragment Exception:" + e.toString());
        }
        // The JSON text is appended directly after params=. For example, id 100 gives
        // params={"category":"jump",...,"skuId":"100",...}.
        String jumpProductUri = "openapp.shopmobile://virtual?params=" + jsonObj.toString();
        intent.setData(Uri.parse(jumpProductUri));
        // If no installed app handles the scheme, startActivity throws ActivityNotFoundException;
        // it is logged and the tap does nothing else.
        try {
            adapter.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(ChatMessageAdapter.TAG, "ChatFragment Exception:" + e.toString());
        }
        // The URI is logged whether or not the launch succeeded.
        Logger.e(ChatMessageAdapter.TAG, "ChatFragment JumpProductUri:" + jumpProductUri);
    }
}
