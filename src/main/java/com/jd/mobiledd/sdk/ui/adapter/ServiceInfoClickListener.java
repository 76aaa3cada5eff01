/*
 * Opens the service information screen from the chat page. The click copies the vendor name, p400
 * value and avatar from the owner's chat activity into Intent extras, then records the click with
 * MtaTracker.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.content.Intent;
import android.view.View;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.ui.activity.ActivityServiceInformation;
import com.jd.mobiledd.sdk.utils.MtaTracker;

final class ServiceInfoClickListener implements View.OnClickListener {

    final ChatMessageAdapter owner;

    ServiceInfoClickListener(ChatMessageAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View paramView) {
        Intent intent = new Intent(owner.mChatActivity, ActivityServiceInformation.class);
        intent.putExtra("venderName", owner.mChatActivity.mVenderName);
        intent.putExtra("p400", owner.mChatActivity.mP400);
        intent.putExtra("avatar", owner.mChatActivity.mAvatar);
        // It is started for a result with request code 3, so the reply comes back to the chat
        // activity's onActivityResult under that code.
        owner.mChatActivity.startActivityForResult(intent, 3);
        MtaTracker.sendClickData(BaseApplication.getInstance().getApplicationContext(), owner.mChatActivity.getString(R.string.session_portrait), ChatMessageAdapter.TAG, owner.mChatActivity.getString(R.string.page_id_session), owner.mChatActivity.mEntry);
    }
}
