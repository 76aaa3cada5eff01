/*
 * On tap, sends an order as a plain text message formatted from a string resource with the order
 * id, the price and the order time.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.utils.DateUtils;

final class SendOrderClickListener implements View.OnClickListener {

    SendOrderClickListener(ChatMessageAdapter chatMessageAdapter, ChatMessage chatMessage) {
        this.adapter = chatMessageAdapter;
        this.message = chatMessage;
    }

    @Override
    public final void onClick(View view) {
        // The price gets a "¥" prefix before formatting; for example, 99.00 becomes "¥99.00".
        this.adapter.mChatActivity.sendText("text", this.adapter.mChatActivity.getString(R.string.jd_my_order_send_order_message, new Object[]{this.message.mIepOrderListBody.orderId, "¥" + this.message.mIepOrderListBody.orderPrice, DateUtils.formatTime(this.message.mIepOrderListBody.time)}), null, null, null);
    }

    final ChatMessageAdapter adapter;
    final ChatMessage message;
}
