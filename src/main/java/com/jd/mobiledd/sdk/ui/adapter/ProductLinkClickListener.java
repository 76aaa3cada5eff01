/*
 * On click, opens the product page through the adapter's openProductLink, passing the pid and a
 * page address built from it; a null body makes the click do nothing.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;

class ProductLinkClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;

    final IepGetProduct.Body body;

    ProductLinkClickListener(ChatMessageAdapter adapter, IepGetProduct.Body body) {
        this.adapter = adapter;
        this.body = body;
    }

    @Override
    public final void onClick(View v) {
        if (body != null) {
            String pid = body.pid;
            adapter.openProductLink(this.body.pid, "http://item.jd.com/" + pid + ".html");
        }
    }
}
