/*
 * On click, has the chat activity send the product as a "text" message whose content is a product
 * page address built from the body's pid, with the body attached; a null body sends nothing.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;

class SendProductClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;

    final IepGetProduct.Body body;

    SendProductClickListener(ChatMessageAdapter adapter, IepGetProduct.Body body) {
        this.adapter = adapter;
        this.body = body;
    }

    @Override
    public final void onClick(View v) {
        if (body != null) {
            String pid = body.pid;
            adapter.mChatActivity.sendProductMsg("text", "http://item.jd.com/" + pid + ".html", body);
        }
    }
}
