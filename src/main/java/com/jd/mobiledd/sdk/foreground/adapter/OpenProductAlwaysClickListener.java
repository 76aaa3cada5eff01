/*
 * Opens a product detail page for skuId. It builds a JSON parameter object, appends it unencoded
 * to the custom openapp deep link, and launches that link with ACTION_VIEW. Unlike
 * OpenProductClickListener, it logs the URI after every attempt, including a failed launch.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jd.mobiledd.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same deep link as OpenProductClickListener, but it launches even if building the JSON failed.
 * ActivityNotFoundException is caught and logged here.
 */
final class OpenProductAlwaysClickListener implements View.OnClickListener {
	final String skuId;
	final ChatMessageAdapter adapter;
	
	OpenProductAlwaysClickListener(ChatMessageAdapter adapter, String skuId) {
		this.adapter = adapter;
		this.skuId = skuId;
	}
	
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        JSONObject obj = new JSONObject();
        try {
            obj.put("category", "jump");
            obj.put("des", "productDetail");
            obj.put("skuId", skuId);
            obj.put("sourceType", "im_dongodng");
            obj.put("sourceValue", "");
            obj.put("landPageId", "");
        } catch (JSONException e) {
            // If a put throws, obj keeps only the keys added so far, and the link is still built
            // from that object.
            Logger.e(ChatMessageAdapter.TAG, "ChatFragment Exception:" + e.toString());
        }
        // For skuId 123, the params value is the JSON text of all six keys, including
        // "skuId":"123" and "des":"productDetail".
        String uri = "openapp.jdmobile://virtual?params=" + obj.toString();
        intent.setData(Uri.parse(uri));
        try {
            adapter.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(ChatMessageAdapter.TAG, "ChatFragment Exception:" + e.toString());
        }
        // Logged at error level even when the launch succeeded.
        Logger.e(ChatMessageAdapter.TAG, "ChatFragment JumpProductUri:" + uri);
	}
}
