/*
 * Gathers bytes read from the socket into a growable buffer, decodes each finished packet as UTF-8
 * text and fans parsed messages out to the connection. A ReaderThread drives the reading;
 * startReader builds that thread and a single-thread dispatcher, and start must be called
 * afterwards to launch it. Each message goes synchronously to every MessageReceiver queue, then to
 * packet listeners on the dispatcher thread in arrival order. The stopped flag is shared by the
 * reader thread, shutdown and onError.
 */
package com.jd.mobiledd.sdk.core.connection;

import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 包处理
 * 接收网络包
 */
final class PacketReader {
    /**
     * Static, so shared by every reader in the process; start resets it, the reader thread
     * refreshes it after each complete packet, and the thread gives up after four minutes without
     * one.
     */
    static long lastActivityTime = System.currentTimeMillis();
    SocketConnection connection;
    Thread thread;
    private ExecutorService dispatcher;
    boolean stopped;
    private ByteBuffer buffer = ByteBuffer.allocate(3 * 1024);

    /**
     * Creates a new packet reader with the specified connection.
     *
     * @param connection the connection to use.
     */
    protected PacketReader(SocketConnection connection) {
        this.connection = connection;
        startReader();
    }

    public final class PacketReaderException extends Exception {

        public PacketReaderException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Grows by 3072 bytes when full, copying the whole old array first, e.g. a full 3072-byte
     * buffer becomes 6144 bytes holding the old 3072 followed by the new byte.
     */
    void appendByte(byte onenetdata) throws PacketReaderException {
        try {
            if (buffer.hasRemaining()) {
                buffer.put(onenetdata);
            } else {
                ByteBuffer newBufer = ByteBuffer.allocate(3 * 1024 + buffer.capacity());
                buffer.position(0);
                buffer.mark();
                for (byte b : buffer.array()) {
                    newBufer.put(b);
                }
                newBufer.put(onenetdata);
                buffer = newBufer;
            }
        } catch (Exception e) {
            Logger.e("TAG", "Exception:PacketReader.writeBuffer->" + e.toString());
            throw new PacketReaderException(e.getMessage());
        }
    }

    /**
     * Bytes held equal capacity minus remaining, e.g. 5 puts into a 3072-byte buffer leave 3067
     * remaining and yield 5 bytes; clear then readies the buffer, at its grown size, for the next
     * packet.
     */
    final String decodeBuffer() throws UnsupportedEncodingException {
        byte[] data = new byte[buffer.capacity() - buffer.remaining()];
        buffer.limit(buffer.position());
        buffer.position(0);
        buffer.mark();
        buffer.get(data);
        buffer.clear();
        String str;
        try {
            str = new String(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger.e("TAG", "Exception:PacketReader.toAMessage->" + e.toString());
            throw new UnsupportedEncodingException(e.getMessage());
        }
        return str;
    }

    /**
     * Prepares the reader thread and the listener executor.
     */
    protected final void startReader() {
        stopped = false;
        thread = new ReaderThread(this);
        thread.setName("JDIM Packet Reader (" + connection.connectionId + ")");
        thread.setDaemon(true);
        // Create an executor to deliver incoming packets to listeners.
        // We'll use a single thread with an unbounded queue.
        dispatcher = Executors.newSingleThreadExecutor(new ReaderThreadFactory(this));
    }

    /**
     * Starts the reader thread.
     */
    public final synchronized void start() {
        thread.start();
        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * shutdown()
     */
    public final void shutdown() {
        Logger.d("TAG", "PacketReader->shutdown()");
        // Notify connection listeners unless already stopped
        if (!stopped) {
            for (ConnectionListener listener : connection.getConnectionListeners()) {
                try {
                    listener.onDisconnected();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        stopped = true;
        dispatcher.shutdown();
    }

    /**
     * Clears the connection's packet listeners and receivers.
     */
    final void cleanup() {
        Logger.d("TAG", "PacketReader->cleanup()");
        connection.receiveListeners.clear();
        connection.receivers.clear();
    }

    /**
     * Sets stopped before notifying, so when the connection's shutdown calls shutdown here,
     * onDisconnected is skipped and listeners hear only onConnectionError.
     */
    final void onError(Exception e) {
        stopped = true;
        connection.notifyConnectionError(e);
    }

    /**
     * Receivers get the message on the calling reader thread, while listener delivery is queued to
     * the dispatcher and runs after this returns.
     */
    void dispatch(BaseMessage item) {
        for (MessageReceiver receiver : connection.getReceivers()) {
            receiver.offer(item);
        }
        dispatcher.submit(new DispatchTask(item));
    }

    private final class DispatchTask implements Runnable {
        private BaseMessage message;

        public DispatchTask(BaseMessage message) {
            super();
            this.message = message;
        }

        public final void run() {
            connection.notifyListeners(message);
        }
    }
}
