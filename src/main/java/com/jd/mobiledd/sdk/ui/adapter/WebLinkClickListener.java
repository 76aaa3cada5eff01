/*
 * A click listener that opens a web page for a chat message's text. It pulls a URL out of the
 * text, stores it under the key "to" in a URLParamMap and passes that map to
 * DeepLinkCommonHelper.startWebActivity in a Bundle.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.os.Bundle;
import android.view.View;

import com.weltetia.common.deeplinkhelper.DeepLinkCommonHelper;
import com.weltetia.jdsdk.utils.SerializableContainer;
import com.weltetia.jdsdk.utils.URLParamMap;
import com.jd.mobiledd.sdk.utils.JdLinkUtils;

final class WebLinkClickListener implements View.OnClickListener {
    final ChatMessageAdapter owner;
    final CharSequence text;

    WebLinkClickListener(ChatMessageAdapter owner, CharSequence text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void onClick(View paramView) {
        Bundle bundle = new Bundle();
        URLParamMap urlParamMap = new URLParamMap();
        String url = JdLinkUtils.extractUrl(this.text.toString());
        urlParamMap.put("to", url);

        // Bundle.putSerializable needs a Serializable value, so the map travels inside a
        // SerializableContainer.
        SerializableContainer container = new SerializableContainer();
        container.setMap(urlParamMap);
        bundle.putSerializable("urlParamMap", container);

        DeepLinkCommonHelper.startWebActivity(owner.mChatActivity.getApplicationContext(), bundle, true);
    }
}
