/*
 * Retry handler for a failed product load. The click shows the loading bar and text again, then
 * asks the adapter to load the same item with the holder, verInfo and message of the failed
 * attempt.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

/**
 * 商品信息加载失败后点击重新加载的事件
 */
final class RetryLoadClickListener implements View.OnClickListener{
	final ChatEditProductInfoResponseHandler owner;
	
    /**
     * 构造函数
     * 
     * 保存所属的响应处理实例
     */
	RetryLoadClickListener(ChatEditProductInfoResponseHandler owner){
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {
		owner.holder.productLoadingBar.setVisibility(View.VISIBLE);
        owner.holder.productLoadingText.setText("正在加载，请稍后.....");
        owner.adapter.loadProduct(owner.itemId, owner.holder, owner.verInfo, owner.message);
	}

}
