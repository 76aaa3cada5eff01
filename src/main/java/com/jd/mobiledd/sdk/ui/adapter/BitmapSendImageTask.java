/*
 * Sends an uploaded image as a chat message over the TCP service once the image upload succeeds.
 * BitmapUploadCallback posts it with runOnUiThread. It reads the conversation fields from the
 * adapter's chat activity, and the vendor and message id from the message being uploaded.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.utils.ToastUtil;

final class BitmapSendImageTask implements Runnable {

    BitmapSendImageTask(BitmapUploadCallback bitmapUploadCallback, String str) {
        this.parent = bitmapUploadCallback;
        this.url = str;
    }

    @Override
    public final void run() {
        // With no vendor id no message is built: the user gets a no-service toast and the uploaded
        // URL is dropped.
        if (TextUtils.isEmpty(this.parent.adapter.mChatActivity.mVenderId)) {
            ToastUtil.showShort(this.parent.adapter.mChatActivity.getString(R.string.no_service_tips));
            return;
        }
        // The first argument, which the voice path fills with the clip duration, is 0 for images.
        TcpUpAsk tcpUpAsk = (TcpUpAsk) MessageFactory.buildUpAsk(0, "image", this.url, this.parent.adapter.mChatActivity.mGroupId, this.parent.message.body.chatinfo.venderId, this.parent.adapter.mChatActivity.mPid, this.parent.adapter.mChatActivity.mOrderId, this.parent.adapter.mChatActivity.mEntry, this.parent.message.id, this.parent.adapter.mChatActivity.mWaiterAppId);
        ServiceManager.getInstance();
        ServiceManager.sendMessage(tcpUpAsk);
    }

    final String url;
    final BitmapUploadCallback parent;
}
