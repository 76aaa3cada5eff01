/*
 * Keeps ChatAdapter.selectedIds in step with one message's checkbox. Checking adds the message id
 * and unchecking removes it, so the set holds the ids of the messages currently checked.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.widget.CompoundButton;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.utils.Logger;

final class MessageCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final ChatMessage message;
    final ChatAdapter chatAdapter;

     MessageCheckedListener(ChatAdapter chatadapter, ChatMessage chatmessage) {        
        chatAdapter = chatadapter;
        message = chatmessage;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        // Both branches log the same text with the new state; only the set operation differs.
        if (flag) {
        	Logger.i(ChatAdapter.TAG, " ------ onCheckedChanged ------ : " + flag);
        	chatAdapter.selectedIds.add(message.id);
        } else {
        	Logger.i(ChatAdapter.TAG, " ------ onCheckedChanged ------ : " + flag);
        	chatAdapter.selectedIds.remove(message.id);
        }
    }
}
