/*
 * Opens the file menu for a sent voice row, but only once storage write permission is settled.
 * When a runtime check applies and the permission is missing, it requests the permission with the
 * activity as handler and returns. Otherwise showFileMenu gets the clicked view, the holder's
 * loading bar, the body url, the position and the message.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.utils.PermissionsUtil;

final class ExportClickListener implements View.OnClickListener {
    final MessageAdapter adapter;
    final MessageAdapter.RightVoiceViewHolder holder;
    final ChatMessage message;
    final int position;

    ExportClickListener(MessageAdapter adapter, MessageAdapter.RightVoiceViewHolder rightVoiceViewHolder, ChatMessage chatMessage, int i) {
        this.adapter = adapter;
        this.holder = rightVoiceViewHolder;
        this.message = chatMessage;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        PermissionsUtil.getInstance();
        if (PermissionsUtil.isPermissionCheckNeeded()) {
            PermissionsUtil.getInstance();
            if (!PermissionsUtil.hasPermission(this.adapter.activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // Request code 0 is used. The menu is not opened on this path, so the user has to
                // tap again once the permission is granted.
                PermissionsUtil.getInstance().requestPermission(this.adapter.activity, "android.permission.WRITE_EXTERNAL_STORAGE", 0, this.adapter.activity);
                return;
            }
            MessageAdapter.showFileMenu(this.adapter, view, this.holder.loadingBar, this.message.body.url, this.position, this.message);
            return;
        }
        // Without a runtime check, the menu opens directly with the same arguments as the granted
        // case.
        MessageAdapter.showFileMenu(this.adapter, view, this.holder.loadingBar, this.message.body.url, this.position, this.message);
    }
}
