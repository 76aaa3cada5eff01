/*
 * Opens the shop's home page in another app when the view is clicked. It builds a JSON land-page
 * config that carries the shop id from the fragment's waiterInfo, puts the JSON text into an
 * openapp URI as the params value, and fires an ACTION_VIEW intent. JSON errors, a missing target
 * activity and null pointers are logged instead of thrown.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jd.mobiledd.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class JumpToShopClickListener implements View.OnClickListener {
    final ChatFragment fragment;

    JumpToShopClickListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        JSONObject landPageConfig = new JSONObject();
        // Declared outside the try so it stays in scope for the whole block.
        String jumpUrl = null;
        try {
            landPageConfig.put("category", "jump");
            landPageConfig.put("des", "jshopMain");
            // This line throws NullPointerException if waiterInfo, mIepWaiterInfo or body is null;
            // the catch below handles it.
            landPageConfig.put("shopId", String.valueOf(this.fragment.waiterInfo.mIepWaiterInfo.body.shopId));
            landPageConfig.put("sourceType", "im_dongodng");
            landPageConfig.put("sourceValue", "");
            landPageConfig.put("landPageId", "");
            jumpUrl = "openapp.example://virtual?params=" + landPageConfig.toString();
            intent.setData(Uri.parse(jumpUrl));
            // Throws ActivityNotFoundException when no installed app handles the URI.
            this.fragment.startActivity(intent);
            // The built URI is logged at error level after a successful launch.
            Logger.e("ChatFragment", "ChatFragment JumpProductUri:" + jumpUrl);
        } catch (JSONException e) {
            Logger.e("ChatFragment", "ChatFragment Exception:" + e.toString());
        } catch (ActivityNotFoundException e2) {
            Logger.e("ChatFragment", "ChatFragment Exception:" + e2.toString());
        } catch (NullPointerException e3) {
            Logger.e("ChatFragment", "ChatFragment Exception:" + e3.toString());
            // Adds a log line naming body as the null piece.
            if (this.fragment.waiterInfo.mIepWaiterInfo.body == null) {
                Logger.e("ChatFragment", "mTBoWaiterInfo.mIepWaiterInfo.body is null");
            }
        }
    }
}
