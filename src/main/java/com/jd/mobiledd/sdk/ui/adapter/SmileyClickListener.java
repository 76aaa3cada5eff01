/*
 * Click listener that reports a smiley's index within its parent view group, together with the
 * list it was built with, to the SmileyPageAdapter's listener.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

final class SmileyClickListener implements View.OnClickListener {
    final List list;
    final SmileyPageAdapter adapter;

     SmileyClickListener(SmileyPageAdapter smileypageadapter, List list1) {        
        adapter = smileypageadapter;
        list = list1;
    }

    @Override
    public final void onClick(View view) {
        if (adapter.listener != null) {
            // The index is the view's place among its parent's children, so the clicked view must
            // be a direct child of the group holding the smiley items.
            int position = ((ViewGroup) view.getParent())
                .indexOfChild(view);
            adapter.listener.onSmileyItemSelected(position, list);
        }
    }
}
