/*
 * Keeps the adapter's selectedIds in step with a row checkbox: checking adds the message's msg_id
 * and unchecking removes it. The set therefore reflects the ticks made through these listeners.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.widget.CompoundButton;

import com.jd.mobiledd.sdk.message.BaseMessage;

/**
 *选中事件
 */
final class MessageSelectListener implements CompoundButton.OnCheckedChangeListener{
	final ChatEditMessageAdapter adapter;
	
	/**
	 * 被选中或取消选中的消息
	 */
	final BaseMessage message;

	/**
	 * 保存适配器和消息
	 * @param adapter
	 * @param message
	 */
	MessageSelectListener(ChatEditMessageAdapter adapter, BaseMessage message){
		this.adapter = adapter;
		this.message = message;
	}
	
	@Override
	public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		if (isChecked) {
			adapter.selectedIds.add(message.msg_id);
		} else {
			adapter.selectedIds.remove(message.msg_id);
		}
	}

}
