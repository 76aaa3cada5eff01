/*
 * Behaves like ParamPairClickListener: on click it hands its two stored strings, as given, to the
 * owning adapter's handleLinkClick.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

final class ParamPairClickListenerAlt implements View.OnClickListener {
    final ChatMessageAdapter owner;
    final String first;
    final String second;

    ParamPairClickListenerAlt(ChatMessageAdapter owner, String first, String second) {
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View paramView) {
        owner.handleLinkClick(this.first, this.second);
    }
}
