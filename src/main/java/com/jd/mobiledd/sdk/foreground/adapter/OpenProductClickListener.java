/*
 * Launches the product detail deep link for skuId with ACTION_VIEW, using the same six-key JSON
 * params as OpenProductAlwaysClickListener. Everything runs in one try block, so the link starts
 * only when every put succeeds. A failure to build the JSON or to find a handling activity is
 * logged instead of thrown.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jd.mobiledd.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class OpenProductClickListener implements View.OnClickListener {
	final String skuId;
	final ChatMessageAdapter adapter;
	
	OpenProductClickListener(ChatMessageAdapter adapter, String skuId) {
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
            // The JSON text goes into the query unencoded; for skuId 123 the params value contains
            // "skuId":"123" among the other keys.
            String uri = "openapp.jdmobile://virtual?params=" + obj.toString();
            intent.setData(Uri.parse(uri));
            adapter.activity.startActivity(intent);
            // Runs only after startActivity returns, so a missing handler skips this log line.
            Logger.e(ChatMessageAdapter.TAG, "ChatFragment JumpProductUri:" + uri);
        } catch (JSONException e) {
            Logger.e(ChatMessageAdapter.TAG, "ChatFragment Exception:" + e.toString());
        } catch (ActivityNotFoundException e) {
            Logger.e(ChatMessageAdapter.TAG, "ChatFragment Exception:" + e.toString());
        }
	}
}
