/*
 * On click, opens a FragmentEvaluate dialog for one chat message, seeded with the chat activity's
 * vender id and vender type, and shows it through a new transaction on the activity's support
 * fragment manager.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.ui.Fragment.FragmentEvaluate;

class EvaluateClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;

    final ChatMessage message;

    EvaluateClickListener(ChatMessageAdapter adapter, ChatMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public final void onClick(View v) {
        FragmentEvaluate fragmentEvaluate = FragmentEvaluate.newInstance();
        // The data is set before show() commits the fragment, so the dialog is filled once it
        // appears.
        fragmentEvaluate.initData(adapter.mChatActivity.mVenderId, adapter.mChatActivity.mVenderType, message);

        FragmentTransaction fragmentTransaction = adapter.mChatActivity.getSupportFragmentManager().beginTransaction();
        fragmentEvaluate.show(fragmentTransaction, FragmentEvaluate.class.getName());
    }
}
