/*
 * Moves one chat-list row to the top of the adapter's list on the UI thread, telling the adapter
 * of the removal and the insertion, then scrolls to the top.
 */
package com.jd.mobiledd.sdk.ui.activity;

import com.jd.mobiledd.sdk.db.bean.LastMessage;

import java.util.ArrayList;

class ChatListItemMoveRunnable implements Runnable {

    final ChatListWaiterSwitchTask parent;

    final ArrayList items;

    final LastMessage lastMessage;

    final int index;

    ChatListItemMoveRunnable(ChatListWaiterSwitchTask chatListWaiterSwitchTask, ArrayList items, LastMessage lastMessage, int index) {
        this.parent = chatListWaiterSwitchTask;
        this.items = items;
        this.lastMessage = lastMessage;
        this.index = index;
    }

    @Override
    public void run() {
        // The index passed in must still be lastMessage's position when this runs, because the
        // adapter is told a row was removed there.
        items.remove(lastMessage);
        parent.chatList.mChatListAdapter.notifyItemRemoved(index);

        // A row with venderId "1" keeps slot 0, and any other row goes to slot 1 behind it.
        // Example: [A("1"), B, C] moving C gives [A, C, B], while [B, C] moving C gives [C, B].
        if (!lastMessage.venderId.equals("1") &&
                !items.isEmpty() && "1".equals(((LastMessage)items.get(0)).venderId)) {
            items.add(1, lastMessage);
            parent.chatList.mChatListAdapter.notifyItemInserted(1);
        } else {
            items.add(0, lastMessage);
            parent.chatList.mChatListAdapter.notifyItemInserted(0);
        }

        parent.chatList.scrollToTop();
    }
}
