/*
 * Click listener for a dialog's cancel button: onClick dismisses the Dialog passed to the
 * constructor and does nothing else, so the chat messages are left as they were.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Dialog;
import android.view.View;

/**
 * 取消对话框的按钮点击事件
 */
final class ChatEditDismissDialogListener implements View.OnClickListener{

	final Dialog dialog;
	final ChatEditMessageAdapter adapter;
	
    /**
     * 构造函数
     * 
     * 保存父类实例
     */
	ChatEditDismissDialogListener(ChatEditMessageAdapter adapter, Dialog dialog){
		this.adapter = adapter;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View v) {
		dialog.dismiss();
	}

}
