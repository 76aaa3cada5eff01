/*
 * Handles a tap on the first heart of a rating row. It paints that heart red and the other four
 * gray, enables the confirm button with its active background, shows the level-one text, and calls
 * updateEvaPos with level 1 for this message. The confirm button stays usable for
 * RateSubmitClickListener, which submits the level stored here.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.message.BaseMessage;

final class RateOneClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final ChatMessageAdapter.ViewHolder holder;
    final BaseMessage message;

    RateOneClickListener(ChatMessageAdapter adapter, ChatMessageAdapter.ViewHolder holder,
                         BaseMessage message) {
        this.adapter = adapter;
        this.holder = holder;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        holder.evaluateCheckboxOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
        // Hearts two to five are set gray explicitly so a higher level chosen earlier is cleared
        // from the row.
        holder.evaluateCheckboxTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
        holder.evaluateCheckboxThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
        holder.evaluateCheckboxFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
        holder.evaluateCheckboxFive.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
        holder.evaluateButton.setEnabled(true);
        holder.evaluateButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_sure_button);
        holder.evaluateDetailText.setText(R.string.eva_one);
        // The level is stored per user pin, waiter name and message id. RateSubmitClickListener reads
        // it back from there.
        adapter.session.getUserStore().updateEvaPos(adapter.session.userPin, adapter.session.name, message.msg_id, 1);
    }
}
