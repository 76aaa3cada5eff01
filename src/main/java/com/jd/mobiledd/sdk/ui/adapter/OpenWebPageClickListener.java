/*
 * On tap, extracts a URL from the displayed text and opens it in the web activity through
 * DeepLinkCommonHelper.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.os.Bundle;
import android.view.View;

import com.weltetia.common.deeplinkhelper.DeepLinkCommonHelper;
import com.weltetia.jdsdk.utils.SerializableContainer;
import com.weltetia.jdsdk.utils.URLParamMap;
import com.jd.mobiledd.sdk.utils.JdLinkUtils;

final class OpenWebPageClickListener implements View.OnClickListener {

    OpenWebPageClickListener(MessageAdapter messageAdapter, CharSequence charSequence) {
        this.holder = messageAdapter;
        this.text = charSequence;
    }

    @Override
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        URLParamMap uRLParamMap = new URLParamMap();
        // The link travels as the "to" entry of a URLParamMap, which is wrapped in a
        // SerializableContainer and stored in the bundle under the "urlParamMap" key.
        uRLParamMap.put("to", JdLinkUtils.extractUrl(this.text.toString()));
        SerializableContainer serializableContainer = new SerializableContainer();
        serializableContainer.setMap(uRLParamMap);
        bundle.putSerializable("urlParamMap", serializableContainer);
        // The web activity is started from the application context, not from the activity.
        DeepLinkCommonHelper.startWebActivity(this.holder.activity.getApplicationContext(), bundle, true);
    }

    final CharSequence text;
    final MessageAdapter holder;
}
