/*
 * Submits the rating stored for this message when the confirm button is tapped. It reads the level
 * saved by the RateOne to RateFive listeners and maps it to a label and a score. It passes both to
 * ChatMessageAdapter.submitEvaluation with the result text view, then saves the label as the
 * evaluation result. Finally it marks the evaluation done in SdkPrefs and hides the hearts and the
 * button.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.SdkPrefs;
import com.jd.mobiledd.sdk.message.BaseMessage;

final class RateSubmitClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final BaseMessage message;
    final ChatMessageAdapter.ViewHolder holder;

    RateSubmitClickListener(ChatMessageAdapter adapter, BaseMessage message, ChatMessageAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.message = message;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Levels map to scores in steps of 25: level 1 gives 0, level 3 gives 50 and level 5 gives
        // 100. Each label is the satisfaction wording for its level, running from very
        // dissatisfied to very satisfied.
        switch (adapter.session.getUserStore().selectEvaPos(adapter.session.userPin, adapter.session.name, message.msg_id)) {
            case 1: {
                ChatMessageAdapter.submitEvaluation(adapter, "非常不满意", 0, holder.evaluateResultText, message.msg_id);
                adapter.session.getUserStore().updateEvaResult(adapter.session.userPin, adapter.session.name, message.msg_id, "非常不满意");
                break;
            }
            case 2: {
                ChatMessageAdapter.submitEvaluation(adapter, "不满意", 25, holder.evaluateResultText, message.msg_id);
                adapter.session.getUserStore().updateEvaResult(adapter.session.userPin, adapter.session.name, message.msg_id, "不满意");
                break;
            }
            case 3: {
                ChatMessageAdapter.submitEvaluation(adapter, "一般", 50, holder.evaluateResultText, message.msg_id);
                adapter.session.getUserStore().updateEvaResult(adapter.session.userPin, adapter.session.name, message.msg_id, "一般");
                break;
            }
            case 4: {
                ChatMessageAdapter.submitEvaluation(adapter, "满意", 75, holder.evaluateResultText, message.msg_id);
                adapter.session.getUserStore().updateEvaResult(adapter.session.userPin, adapter.session.name, message.msg_id, "满意");
                break;
            }
            case 5: {
                ChatMessageAdapter.submitEvaluation(adapter, "非常满意", 100, holder.evaluateResultText, message.msg_id);
                adapter.session.getUserStore().updateEvaResult(adapter.session.userPin, adapter.session.name, message.msg_id, "非常满意");
                break;
            }
            // A stored level outside 1 to 5 submits nothing, yet the steps after the switch still
            // run and mark the message as evaluated.
            default: {
                break;
            }
        }
        // Background 0 clears the button's drawable before the button is hidden.
        holder.evaluateButton.setBackgroundResource(0);
        SdkPrefs.setEvaSuccess(adapter.activity, adapter.session.userPin, adapter.session.name, message.msg_id);
        holder.evaluateCheckLayout.setVisibility(View.GONE);
        holder.evaluateButton.setVisibility(View.GONE);
    }
}
