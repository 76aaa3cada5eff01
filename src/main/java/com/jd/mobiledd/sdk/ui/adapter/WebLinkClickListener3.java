/*
 * Opens a web page for a link in the tapped text. The url extracted from the text goes under key
 * "to" in a URLParamMap, which is wrapped in a SerializableContainer and stored under
 * "urlParamMap" in a Bundle. The Bundle is then handed to DeepLinkCommonHelper.startWebActivity.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.os.Bundle;
import android.view.View;

import com.weltetia.common.deeplinkhelper.DeepLinkCommonHelper;
import com.weltetia.jdsdk.utils.SerializableContainer;
import com.weltetia.jdsdk.utils.URLParamMap;
import com.jd.mobiledd.sdk.utils.JdLinkUtils;

final class WebLinkClickListener3 implements View.OnClickListener {
    final MessageAdapter adapter;
    final CharSequence text;

    WebLinkClickListener3(MessageAdapter messageAdapter, CharSequence charSequence) {
        this.adapter = messageAdapter;
        this.text = charSequence;
    }

    @Override
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        URLParamMap uRLParamMap = new URLParamMap();
        // extractUrl runs on the text at click time, so the url comes from the CharSequence as it
        // reads when tapped.
        uRLParamMap.put("to", JdLinkUtils.extractUrl(this.text.toString()));
        SerializableContainer serializableContainer = new SerializableContainer();
        serializableContainer.setMap(uRLParamMap);
        bundle.putSerializable("urlParamMap", serializableContainer);
        // The application context is passed instead of the activity, together with true as the
        // final flag.
        DeepLinkCommonHelper.startWebActivity(this.adapter.activity.getApplicationContext(), bundle, true);
    }
}
