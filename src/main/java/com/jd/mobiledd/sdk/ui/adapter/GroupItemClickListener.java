/*
 * Handles a tap on a guide list entry: the item is cast to TcpDownChatGuide.Body.Data, its id
 * becomes the chat activity's group id, and ext.secondOperation picks what follows. A missing ext,
 * an empty value or "0" sends a consult request for the id; "1" opens the order list and "3" the
 * recent-purchase screen, each given the id as "groupId"; any other value only saves the group id.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.jd.mobiledd.sdk.message.receive.TcpDownChatGuide;
import com.jd.mobiledd.sdk.ui.ChatNavigator;
import com.jd.mobiledd.sdk.utils.Logger;

class GroupItemClickListener implements AdapterView.OnItemClickListener {
    final ChatMessageAdapter adapter;

    GroupItemClickListener(ChatMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item != null) {
            // Any exception, including a failed cast when the item is of another type, is printed
            // and logged, so the tap fails quietly.
            try {
                TcpDownChatGuide.Body.Data data = (TcpDownChatGuide.Body.Data) item;
                adapter.mChatActivity.mGroupId = data.id;

                if (data.ext != null) {
                    if (TextUtils.isEmpty(data.ext.secondOperation) || "0".equals(data.ext.secondOperation)) {
                        adapter.sendConsultAsk(data.id);
                    } else {
                        Bundle params = new Bundle();
                        params.putString("groupId", data.id);
                        if (data.ext.secondOperation.equals("1")) {
                            ChatNavigator.showOrderList(adapter.mChatActivity, params);
                        } else if (data.ext.secondOperation.equals("3")) {
                            ChatNavigator.showRecentBuy(adapter.mChatActivity, params);
                        }
                    }
                } else {
                    adapter.sendConsultAsk(data.id);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.eWithThrowable(ChatMessageAdapter.TAG, "------ Exception: ", e);
            }
        }
    }
}
