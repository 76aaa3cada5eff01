/*
 * Handles the reply to a service evaluation request. On a CODE_OK result it shows the status view
 * and writes the same status text into the user store for this chat through updateEvaImage, so the
 * row can show it again later. The text says the evaluation succeeded when evaluate reports
 * success, and otherwise says it was submitted.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoEvaluate;

final class EvaluateCallback implements HttpTaskRunner.TaskEventListener {
	final TBoEvaluate evaluate;
	final TextView statusView;
	final String chatId;
	final ChatMessageAdapter adapter;
	
	EvaluateCallback(ChatMessageAdapter adapter, TBoEvaluate evaluate, TextView view, String chatId) {
		this.adapter = adapter;
		this.evaluate = evaluate;
		this.statusView = view;
		this.chatId = chatId;
	}
	
	@Override
	public final void onFinished(Message msg) {
		// Only CODE_OK with a TBoEvaluate payload is handled. The result itself is read from
		// evaluate, not from msg.obj.
		if (msg.what == HttpTaskRunner.CODE_OK && msg.obj != null && msg.obj instanceof TBoEvaluate) {
            // Any exception from the store or the views is dropped by the empty catch. In the else
            // branch the store write runs before setText, so a throw there leaves the view visible
            // with its old text.
            try {
                if (this.evaluate.responseSuccess()) {
                	this.statusView.setVisibility(View.VISIBLE);
                	this.statusView.setText("您已评价成功");
                    adapter.session.getUserStore().updateEvaImage(adapter.session.userPin, adapter.session.name, chatId, "您已评价成功");
                } else {
                	this.statusView.setVisibility(View.VISIBLE);
                    adapter.session.getUserStore().updateEvaImage(adapter.session.userPin, adapter.session.name, chatId, "您已提交评价");
                	this.statusView.setText("您已提交评价");
                }
            }
            catch (Exception ex) {}
        }
	}
}
