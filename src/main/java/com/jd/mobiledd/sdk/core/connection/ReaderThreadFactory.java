/*
 * Supplies the dispatcher's thread, named with the connection id and made a daemon so it does not
 * keep the JVM running.
 */
package com.jd.mobiledd.sdk.core.connection;

import java.util.concurrent.ThreadFactory;

final class ReaderThreadFactory implements ThreadFactory {
    final PacketReader reader;

    ReaderThreadFactory(PacketReader packetReader) {
        reader = packetReader;
    }

    public final Thread newThread(Runnable r) {
        Thread thread = new Thread(r,
                "JDIM Listener Processor (" + reader.connection.connectionId +
                        ")");
        thread.setDaemon(true);
        return thread;
    }
}
