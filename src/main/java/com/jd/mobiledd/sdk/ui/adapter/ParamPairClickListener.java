/*
 * A click listener that holds two strings from the adapter and passes both, unchanged and in the
 * same order, to ChatMessageAdapter.handleLinkClick when the view is tapped.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

final class ParamPairClickListener implements View.OnClickListener {

    final ChatMessageAdapter owner;

    final String first;
    final String second;

    ParamPairClickListener(ChatMessageAdapter owner, String first, String second) {
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View paramView) {
        owner.handleLinkClick(this.first, this.second);
    }
}
