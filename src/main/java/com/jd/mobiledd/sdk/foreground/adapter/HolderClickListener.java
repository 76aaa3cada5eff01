/*
 * Click listener bound to an OrderListAdapter row holder; onClick has an empty body, so a click is
 * accepted and nothing changes.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

/**
 * ViewHolder中的点击事件, 目前不做处理
 */
final class HolderClickListener implements View.OnClickListener{
	final OrderListAdapter.OrderViewHolder holder;
	
    /**
     * 构造函数
     * 
     * 保存所属的ViewHolder
     */
	HolderClickListener(OrderListAdapter.OrderViewHolder holder){
		this.holder = holder;
	}

	@Override
	public final void onClick(final View v) {
	}

}
