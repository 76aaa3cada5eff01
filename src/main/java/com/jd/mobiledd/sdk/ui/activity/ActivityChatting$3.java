/*
 * Click handler for a form item described by an IepGetForm.Data: it picks a destination from the
 * item's envCode and then records the click. envCode 2 opens the host app's order list, and
 * envCode 1 opens data.url in a web page through a deep link. Any other code only records the
 * click.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetForm;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.MtaTracker;
import com.weltetia.common.deeplinkhelper.DeepLinkCommonHelper;
import com.weltetia.common.deeplinkhelper.DeepLinkOrderCenterHelper;
import com.weltetia.jdsdk.utils.SerializableContainer;
import com.weltetia.jdsdk.utils.URLParamMap;

class ActivityChatting$3 implements View.OnClickListener {
    final ActivityChatting activity;

    ActivityChatting$3(ActivityChatting activitychatting, IepGetForm.Data data1) {
        activity = activitychatting;
        data = data1;
    }

    public void onClick(View view) {
        switch(data.envCode)
        {
            case 2:
                DeepLinkOrderCenterHelper.startOrderList(activity.getApplicationContext());
                break;
            case 1:
                // Open the form url in the host app's web page
                try {
                    Bundle bundle = new Bundle();
                    URLParamMap urlParamMap = new URLParamMap();
                    // The url travels under the key "to" in a URLParamMap, which is wrapped in a
                    // SerializableContainer so the whole map fits into the Bundle as one
                    // serializable value under "urlParamMap".
                    urlParamMap.put("to", data.url);
                    SerializableContainer serializableContainer = new SerializableContainer();
                    serializableContainer.setMap(urlParamMap);
                    bundle.putSerializable("urlParamMap", serializableContainer);
                    DeepLinkCommonHelper.startWebActivity(activity.getApplicationContext(), bundle, true);
                } catch (Exception e) {
                    Logger.d(ActivityChatting.TAG, e.toString());
                }
                break;
            default:
                break;
        }
        // This runs after every branch and uses the item's own eventId as the event name.
        MtaTracker.sendClickData(BaseApplication.a().getApplicationContext(), data.eventId, ActivityChatting.TAG, activity.getString(R.string.page_id_session), activity.mEntry);
    }

    final IepGetForm.Data data;
}
