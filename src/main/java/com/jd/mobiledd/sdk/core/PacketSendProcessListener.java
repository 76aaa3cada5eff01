package com.jd.mobiledd.sdk.core;

import android.content.Intent;

import com.jd.mobiledd.sdk.core.connection.MessageListener;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.VerForDBorUi;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.utils.Logger;

/**
 * Rebroadcasts every sent packet on the send action, limited to the service's own package. A
 * written chat message is stored as sent (as the chat screen does, which may be closed by now) and
 * cancels its send timeout (order 4).
 */
public final class PacketSendProcessListener implements MessageListener {
    private final Notifier notifier;
    private final NetCoreManager      manager;

    public PacketSendProcessListener(final NetCoreManager manager) {
        this.manager = manager;
        notifier = new Notifier(manager.getService());
    }

    @Override      
    public final void onMessage(final BaseMessage message) {
        Logger.d("PacketSendProcessListener", "PacketSendProcessListener.processPacket()..." + message.toString());
        if (message instanceof TcpUpAsk) {
            final TcpUpAsk ask = (TcpUpAsk) message;
            if (ask.verForDBorUi.msg_send_state != VerForDBorUi.SEND_FAILED) {
                ask.verForDBorUi.msg_send_state = VerForDBorUi.SEND_SUCCESS;
            }
            ForegroundAppSetting.getInstance().getUserStore().updateChatMsgNoFilePath(ask.msg_id, ask);
        }
        final Intent intent = new Intent("jd.im.sdk.packet.send_aura");
        intent.setPackage(manager.getService().getPackageName());
        intent.putExtra("jd_im_sdk_packet_key", message);
        manager.getService().sendBroadcast(intent);
        if (message instanceof TcpUpAsk) {
            ServiceManager.sendOrderMsgOut(message.msg_id);
        }
    }
}
