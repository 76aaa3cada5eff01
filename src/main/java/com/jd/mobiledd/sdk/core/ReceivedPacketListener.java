/*
 * Parses each downstream packet string into a message and broadcasts it, restricted to this app's
 * package, for the rest of the SDK. A failure message with code 111 clears the service session
 * before the broadcast. A packet that cannot be parsed is recorded with MobTrack instead of being
 * broadcast.
 */
package com.jd.mobiledd.sdk.core;

import android.content.Intent;

import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.receive.TcpDownFailure;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.core.net.PacketListener;
import com.jd.mobiledd.sdk.utils.Logger;

public class ReceivedPacketListener implements PacketListener {
    private static final String TAG = ReceivedPacketListener.class.getSimpleName();
    private final ConnectionManager connection;

    public ReceivedPacketListener(ConnectionManager connection) {
        super();
        this.connection = connection;
    }

    @Override
    public final void processPacket(String p) {
        // Null packets are ignored.
        if (p != null) {
            BaseMessage message = null;
            try {
                // 解析成Message对象
                message = MessageFactory.parseDownMessage(p);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // message is null both when parsing threw and when it returned null; either way only
            // the raw packet is tracked.
            if (message != null) {

                if (message.type.equals("failure")) {

                    Logger.d(TAG, "processPacket(String message) >>> set auth empty");

                    // A message of type failure must come back from parseDownMessage as a
                    // TcpDownFailure, or this cast throws.
                    TcpDownFailure failure = (TcpDownFailure) message;

                    // Only code 111 clears the session; other failure codes are just broadcast.
                    if (failure.body != null && failure.body.code.equals("111")) {
                        connection.getNotificationService().clearSession();
                    }
                }


                Intent intent = new Intent("jd.im.sdk.packet.receive.jd_aura");
                // Setting the package keeps the broadcast inside this app.
                intent.setPackage(connection.getNotificationService().getPackageName());
                intent.putExtra("jd_im_sdk_packet_key", message);
                connection.getNotificationService().sendBroadcast(intent);
            } else {
                MobTrack.putTrack(TAG + ".processPacket.", "tcp", 2, p, "", 1);
            }
        }
    }
}
