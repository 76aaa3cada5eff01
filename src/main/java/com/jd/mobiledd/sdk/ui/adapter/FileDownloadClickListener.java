/*
 * On click, opens a file attachment at the stored url for one message, but only once writing to
 * external storage is allowed. If the permission utility says a check is required and the
 * permission is missing, the click only requests it and opens nothing, so the user must tap again
 * after granting.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.Manifest;
import android.view.View;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.utils.PermissionsUtil;

class FileDownloadClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;

    final String url;
    final int position;
    final ChatMessage message;

    FileDownloadClickListener(ChatMessageAdapter adapter, String url, int position, ChatMessage message) {
        this.adapter = adapter;
        this.url = url;
        this.position = position;
        this.message = message;
    }

    public void onClick(View v) {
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
                // Passes false where ImageClickListener passes true; that flag is the only
                // difference between the two open paths.
                adapter.openAttachment(v, url, false,position,message);
            }
        }else{
            adapter.openAttachment(v, url, false,position,message);
        }

    }
}
