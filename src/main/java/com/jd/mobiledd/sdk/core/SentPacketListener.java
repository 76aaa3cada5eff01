/*
 * For each packet sent, parses the JSON twice: first as BaseMessage to read its type, then as the
 * up-message class that msgUpTypeClsMap gives for that type. The result is broadcast with the send
 * action, and the raw packet is saved through ProtocolRecorder.
 */
package com.jd.mobiledd.sdk.core;

import android.content.Intent;

import com.jd.mobiledd.sdk.core.net.PacketListener;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.BaseUpMessage;
import com.jd.mobiledd.sdk.message.MessageType;
import com.jd.mobiledd.sdk.monitor.ProtocolRecorder;
import com.jd.mobiledd.sdk.utils.JsonUtils;
import com.jd.mobiledd.sdk.utils.Logger;

public class SentPacketListener implements PacketListener {
    private static final String TAG = SentPacketListener.class.getSimpleName();
    private final ConnectionManager connection;

    public SentPacketListener(ConnectionManager connection) {
        super();
        this.connection = connection;
    }

    @Override
    public final void processPacket(String packet) {

        // packet must be non-null, since toString is called on it here outside any try.
        Logger.d(TAG, "PacketSendProcessListener() ->processPacket(String packet) >>> packet = " + packet.toString());

        BaseUpMessage msg = null;
        try {
            // 用BaseMessage解析
            BaseMessage bm = (BaseMessage) JsonUtils.getInstance().fromJson(packet, BaseMessage.class);
            if (bm != null) {
                // 按消息类型取对应的上行消息类
                Class<?> c = (MessageType.msgUpTypeClsMap.get(bm.type));
                // A type with no mapped class leaves msg null, and the broadcast still goes out
                // with a null extra.
                if (c != null) {
                    Object o = JsonUtils.getInstance().fromJson(packet, c);
                    if (o != null) {
                        msg = (BaseUpMessage) o;
                    } else {
                        msg = (BaseUpMessage) bm;
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or cast failure ends here, so the broadcast and recording below still run
            // with a null message.
            e.printStackTrace();
            msg = null;
        }
        Intent intent = new Intent("jd.im.sdk.packet.send.jd_aura");
        intent.putExtra("jd_im_sdk_packet_key", msg);
        connection.getNotificationService().sendBroadcast(intent);
        // The raw JSON is saved, not the parsed object, so even unparseable packets are recorded.
        ProtocolRecorder.save(ProtocolRecorder.formatUpFileName(), packet);
    }
}
