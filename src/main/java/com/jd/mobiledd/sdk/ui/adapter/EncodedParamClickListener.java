/*
 * A click listener that forwards its stored pair to the adapter's handleLinkClick, first running
 * the second string through JdLinkUtils.extractUrl; ParamPairClickListener instead passes both
 * strings as given.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.utils.JdLinkUtils;

final class EncodedParamClickListener implements View.OnClickListener {
    final ChatMessageAdapter owner;
    final String first;
    final String second;

    EncodedParamClickListener(ChatMessageAdapter owner, String first, String second) {
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View paramView) {
        owner.handleLinkClick(this.first, JdLinkUtils.extractUrl(this.second));
    }
}
