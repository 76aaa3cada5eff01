/*
 * Opens a product page through a deep link. A click builds a JSON object with the jump target,
 * skuId and source fields, appends its text as-is after "params=" in an openapp.jdmobile URI, and
 * starts a VIEW intent for it.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jd.mobiledd.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class JumpToProductClickListener implements View.OnClickListener {
    final String skuId;
    final HistoryMessageAdapter adapter;

    JumpToProductClickListener(HistoryMessageAdapter adapter, String skuId) {
        this.adapter = adapter;
        this.skuId = skuId;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        JSONObject object = new JSONObject();

        // In org.json, putting a null value removes the key. A null skuId therefore drops "skuId"
        // from the params instead of throwing.
        try {
            object.put("category", "jump");
            object.put("des", "productDetail");
            object.put("skuId", this.skuId);
            object.put("sourceType", "im_dongodng");
            object.put("sourceValue", "");
            object.put("landPageId", "");
        } catch (JSONException e) {
            Logger.e(HistoryMessageAdapter.logTag, "ChatFragment Exception:" + e.toString());
        }

        String uri = "openapp.jdmobile://virtual?params=" + object.toString();
        intent.setData(Uri.parse(uri));
        // If no installed app handles the URI, the exception is only logged and the click has no
        // visible effect.
        try {
            this.adapter.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(HistoryMessageAdapter.logTag, "ChatFragment Exception:" + e.toString());
        }
        // The URI is logged at error level on every click, whether or not the activity started.
        Logger.e(HistoryMessageAdapter.logTag, "ChatFragment JumpProductUri:" + uri);
    }
}
