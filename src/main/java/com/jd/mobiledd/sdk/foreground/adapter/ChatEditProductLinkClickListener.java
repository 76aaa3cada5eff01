/*
 * Click listener for a product link in a chat row: it keeps the adapter and the product body. On
 * click, when the product is non-null, it composes the item page address from the product id.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;

/**
 * 商品链接点击事件
 */
final class ChatEditProductLinkClickListener implements View.OnClickListener{

	final IepGetProduct.Body product;
	
	final ChatEditMessageAdapter adapter;
	
	ChatEditProductLinkClickListener(ChatEditMessageAdapter adapter, IepGetProduct.Body product){
		this.adapter = adapter;
		this.product = product;
	}
	
	@Override
	public final void onClick(final View v) {
		if(product != null){
			String wareUrl = "http://item.store.example/" + product.id + ".html";
		}
	}
}
