/*
 * On click, opens an image message's body url through the adapter, guarded by the external storage
 * write permission. If a check is required and the permission is missing, the click only requests
 * it; otherwise openAttachment runs with true, the position and the message.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.Manifest;
import android.view.View;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.utils.PermissionsUtil;

class ImageClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;

    final ChatMessage message;
    final int position;

    ImageClickListener(ChatMessageAdapter adapter, ChatMessage message, int position) {
        this.adapter = adapter;
        this.message = message;
        this.position = position;
    }

    public final void onClick(View v) {
        if(PermissionsUtil.getInstance().isPermissionCheckRequired()){
            if(!PermissionsUtil.getInstance().hasPermission(adapter.mChatActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                //权限不足 跳转至系统授权界面
                PermissionsUtil.getInstance().requestPermission(
                        adapter.mChatActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        0,
                        adapter.mChatActivity.mFragmentChatBottom);
            }
            else{
                // true here against false in FileDownloadClickListener is the only difference
                // between the two open paths.
                adapter.openAttachment(v, message.body.url, true, position,message);
            }
        }else{
            adapter.openAttachment(v, message.body.url, true, position,message);
        }
    }
}
