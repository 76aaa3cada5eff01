/*
 * On click, packs an action, the session pin, the vender id, a fixed source tag and, when known, a
 * product sku into a Bundle and hands it to DeeplinkJimiHelper to start the Jimi activity from the
 * chat activity. A missing target activity is logged instead of propagating.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.content.ActivityNotFoundException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.UserSession;
import com.weltetia.common.deeplinkhelper.imhelper.DeeplinkJimiHelper;

class JimiLaunchClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;

    JimiLaunchClickListener(ChatMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        try {
            Bundle mParams = new Bundle();
            mParams.putString("action", "com.jd.start.jd.jimi");

            mParams.putString("pin", UserSession.getInstance().pin);
            mParams.putString("venderID", adapter.mChatActivity.mVenderId);
            // The sku comes from the product body's pid when present, else from the activity's
            // mPid; with neither, no sku key is added at all.
            if(adapter.mChatActivity.mProductBody != null && !TextUtils.isEmpty(adapter.mChatActivity.mProductBody.pid))
            {
                mParams.putString("sku", adapter.mChatActivity.mProductBody.pid);
            }
            else if(!TextUtils.isEmpty(adapter.mChatActivity.mPid))
            {
                mParams.putString("sku", adapter.mChatActivity.mPid);
            }
            String source = "app_im_absent";
            mParams.putString("source", source);

            DeeplinkJimiHelper.getInstance().startJimiActivity(adapter.mChatActivity, mParams);

        } catch (ActivityNotFoundException e) {
            Logger.eWithThrowable(ChatMessageAdapter.TAG, "------ Exception: ", e);
        }
    }
}
