package com.jd.mobiledd.sdk.core.connection;

import com.jd.mobiledd.sdk.config.Config;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.request.TcpUpHeartbeat;
import com.jd.mobiledd.sdk.monitor.ProtocolFiles;
import com.jd.mobiledd.sdk.utils.Logger;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 包处理
 * 发送网络包: each queued message goes out as one UTF-8 JSON line (MessageFactory.toJson). After
 * login a keep-alive thread writes an m_heart_beat every Config.heartbeatInterval seconds, well
 * inside the reader's 4 minute silence limit.
 */
final class PacketWriter {
    private final SocketConnection connection;
    /**
     * At most 500 messages wait; enqueue refuses more.
     */
    private final BlockingQueue<BaseMessage> queue = new ArrayBlockingQueue<BaseMessage>(500, true);
    private Thread writerThread;
    private Thread keepAliveThread;
    volatile boolean done;

    protected PacketWriter(SocketConnection connection) {
        this.connection = connection;
        init();
    }

    /**
     * Prepares a fresh writer thread, since a thread can be started only once.
     */
    final void init() {
        done = false;
        writerThread = new WriterThread();
        writerThread.setName("JDIM Packet Writer (" + connection.connectionId + ")");
        writerThread.setDaemon(true);
    }

    public final synchronized void start() {
        writerThread.start();
    }

    final boolean enqueue(BaseMessage item) {
        return !done && item != null && queue.offer(item);
    }

    /**
     * Starts the heartbeat. A thread left from an earlier call ends at its next wake-up, so a
     * relogin never runs two of them.
     */
    final void startKeepAlive() {
        Thread thread = new KeepAliveThread();
        thread.setName("JDIM Keep Alive (" + connection.connectionId + ")");
        thread.setDaemon(true);
        keepAliveThread = thread;
        thread.start();
    }

    /**
     * Stops both threads; the writer first writes out what is still queued.
     */
    final void shutdown() {
        Logger.d("TAG", "PacketWriter->shutdown()");
        done = true;
        Thread keepAlive = keepAliveThread;
        keepAliveThread = null;
        if (keepAlive != null) {
            keepAlive.interrupt();
        }
        writerThread.interrupt();
    }

    /**
     * Drops what was never written.
     */
    final void cleanup() {
        queue.clear();
    }

    private void write(BaseMessage item) throws IOException {
        String line = MessageFactory.toJson(item);
        // Heartbeats and queued messages share the stream; one line must not cut into another.
        synchronized (this) {
            connection.output.write(line.getBytes("utf-8"));
            connection.output.writeByte('\n');
            connection.output.flush();
        }
        if (ProtocolFiles.loggingEnabled) {
            ProtocolFiles.appendToFile(connection.getNetCoreManager().getService(),
                    ProtocolFiles.upProtocolFileForToday(), line);
        }
    }

    /**
     * A send listener's failure is its own; the connection goes on.
     */
    private void sent(BaseMessage item) {
        try {
            connection.notifySendListeners(item);
        } catch (RuntimeException e) {
            Logger.e("TAG", "Exception:PacketWriter.notifySendListeners->" + e.toString());
        }
    }

    /**
     * A write failure on a live connection is reported once; after shutdown it stays silent.
     */
    private void onError(Exception e) {
        Logger.e("TAG", "Exception:PacketWriter->" + e.toString());
        if (!done && !connection.isSocketClosed()) {
            done = true;
            connection.notifyConnectionError(e);
        }
    }

    private final class WriterThread extends Thread {
        @Override
        public final void run() {
            try {
                while (!done && this == writerThread) {
                    BaseMessage item;
                    try {
                        item = queue.take();
                    } catch (InterruptedException e) {
                        break;
                    }
                    write(item);
                    sent(item);
                }
                // shutdown() interrupts the wait: what is still queued goes out before the socket
                // closes.
                for (BaseMessage item = queue.poll(); item != null; item = queue.poll()) {
                    write(item);
                    sent(item);
                }
            } catch (Exception e) {
                onError(e);
            }
        }
    }

    private final class KeepAliveThread extends Thread {
        @Override
        public final void run() {
            try {
                while (!done && this == keepAliveThread) {
                    Thread.sleep(Config.heartbeatInterval * 1000L);
                    if (!done && this == keepAliveThread) {
                        write(new TcpUpHeartbeat(connection.getNetCoreManager().connectInfo.pin));
                    }
                }
            } catch (InterruptedException e) {
                // stopped by shutdown() or replaced by a newer keep-alive
            } catch (Exception e) {
                onError(e);
            }
        }
    }
}
