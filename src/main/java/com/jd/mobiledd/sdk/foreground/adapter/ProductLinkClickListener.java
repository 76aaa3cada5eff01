/*
 * Sends a product page link, built from the captured product id, as a text message through the
 * adapter's chat fragment. A null product body makes the tap do nothing.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;

final class ProductLinkClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final IepGetProduct.Body body;

    ProductLinkClickListener(ChatMessageAdapter adapter, IepGetProduct.Body body) {
        this.adapter = adapter;
        this.body = body;
    }

    @Override
    public void onClick(View v) {
        if (null != body) {
            long id = body.id;
            adapter.chatFragment.sendText("http://item.shop.example/" + id + ".html");
        }
    }
}
