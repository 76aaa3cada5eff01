/*
 * Owns one TCP socket to the server together with its PacketReader and PacketWriter, and ties its
 * life to the session id held by NetCoreManager. Connecting opens the socket, sets the id, then
 * builds or restarts the reader and writer; sendMessage queues outbound messages on the writer.
 * Disconnects and error reports both go through shutdown, which logs the session out and stops the
 * threads, socket and streams. The connection stays valid only while its own id matches the
 * manager's session id, and the reader thread checks this before each read.
 */
package com.jd.mobiledd.sdk.core.connection;

import com.jd.mobiledd.sdk.core.NetCoreManager;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.storage.ErrorInfo;
import com.jd.mobiledd.sdk.utils.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public final class SocketConnection extends ConnectionBase {

    /**
     * Set from NetCoreManager.now() on a connect while it is 0, and reset to 0 only when starting
     * the reader or writer fails; compared with NetCoreManager.sessionId to decide validity.
     */
    private volatile long currentConnectionId = 0;

    PacketWriter writer;
    PacketReader reader;

    private boolean connected = false;
    private volatile boolean socketClosed = false;
    Socket socket;
    private NetCoreManager manager;

    public final long getConnectionId() {
        return currentConnectionId;
    }

    public final NetCoreManager getNetCoreManager() {
        return this.manager;
    }

    /**
     * SocketConnection的构造方法
     */
    public SocketConnection(String host, int port, NetCoreManager mgr) {
        super(host, port);
        this.manager = mgr;
    }

    public final boolean isConnected() {
        return connected;
    }

    /**
     * Checks that this connection's id matches the manager's; disconnects if it does not.
     *
     * @return
     */
    public final boolean isConnectionValid() {
        // Manager id 0 returns true whatever the own id; e.g. own id 5 with manager id 7
        // disconnects and returns false.
        boolean b = true;
        if (0 == NetCoreManager.sessionId) {
            Logger.e("TAG", "CoreNetConnection.isConnectionValid()  NetCoreManager.mConnectionID  == 0 ->>>>id is->" + currentConnectionId + "   Mgr Id is ->" + NetCoreManager.sessionId);
        } else {
            if (currentConnectionId == NetCoreManager.sessionId) {

            } else {
                Logger.e("TAG", "CoreNetConnection.isConnectionValid()22222 id is->" + currentConnectionId + "   Mgr Id is ->" + NetCoreManager.sessionId);
                if (currentConnectionId != NetCoreManager.sessionId) {
                    Logger.e("TAG", "CoreNetConnection.isConnectionValid()333333 id is->" + currentConnectionId + "   Mgr Id is ->" + NetCoreManager.sessionId);
                    disconnect();
                    b = false;
                }
            }
        }
        return b;
    }


    public final boolean isSocketClosed() {
        return socketClosed;
    }

    /**
     * 关闭消息通道
     */
    private void shutdown() {
        Logger.d("TAG", "CoreNetConnection->shutdown() socketClosed value is->" + socketClosed);
        // Updates the user's stored auto-login entry and marks the manager logged out on every
        // call, even when the socket is already closed; the rest runs once per opened socket.
        ForegroundAppSetting.getInstance().getUserStore().updateAidForAutoLogin(manager.connectInfo.pin,"");
        manager.markLoggedOut();
        if (!socketClosed) {
            if (reader != null) {
                reader.shutdown();
            }
            if (writer != null) {
                writer.shutdown();
            }
            try {
                // Reader and writer are stopped before this 150 ms pause and the close;
                // socketClosed is set before closing, so a reader thread failing on the closed
                // socket does not report an error.
                Thread.sleep(150);
            } catch (Exception e) {
            }
            socketClosed = true;
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set that the connection is no longer connected
            connected = false;
            if (input != null) {
                try {
                    input.close();
                } catch (Throwable ignore) { /* ignore */ }
                this.input = null;
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Throwable ignore) { /* ignore */ }
                this.output = null;
            }

            try {
                socket.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 断开同服务器的连接
     */
    public synchronized final void disconnect() {
        Logger.d("TAG", "Connection->disconnect()");
        manager.markLoggedOut();
        PacketReader reader = this.reader;
        PacketWriter writer = this.writer;
        // Only a connection with both a reader and a writer is shut down; the fields are then
        // nulled so the next connect allocates fresh ones, and reader.cleanup drops all packet
        // listeners and receivers, which must then be added again.
        if (reader != null && writer != null) {
            shutdown();
            writer.cleanup();
            this.writer = null;
            reader.cleanup();
            this.reader = null;
        }
    }

    /**
     * Queues a message for sending; before login only auth messages are queued.
     *
     * @param item
     * @return
     */
    public final boolean sendMessage(BaseMessage item) {
        PacketWriter writer = this.writer;
        if (connected&&null!=item&&null!=writer) {
            // Auth messages may be queued as soon as the socket is up; any other type is queued
            // only after the manager reports a login, otherwise false is returned.
            if("m_auth".equals(item.type)){
                return writer.enqueue(item);
            }else{
                if(manager.isLoggedIn()){
                    return writer.enqueue(item);
                }
            }
        }
        return false;
    }

    /**
     * @param host
     * @param port
     * @return
     */
    public final boolean connect(String host, int port) {
        // Replaces the stored address, which connectUsingConfiguration then reads.
        this.host = host;
        this.port = port;
        connectUsingConfiguration();
        return connected;
    }

    /**
     * Opens the socket and starts the reader and writer. Failures are logged, not thrown.
     *
     * @return whether the connection is established
     */
    public final boolean connectUsingConfiguration() {
        Exception failure = null;
        try {
            socket = new Socket();
            // Waits at most 10000 ms; a timeout raises SocketTimeoutException, mapped below to
            // HOST_UNREACHABLE.
            socket.connect(new InetSocketAddress(host, port), 10000);
            // A read waits at most the reader's 4 minute silence limit, so a silent server is
            // noticed too.
            socket.setSoTimeout(4 * 60 * 1000);
            socketClosed = false;
            boolean allocateReader = false;
            // Both are rebuilt if either is missing; otherwise the existing pair is reset with
            // init and startReader before starting.
            if (reader == null || writer == null) {
                allocateReader = true;
            }

            // 设置会话ID
            if (0 == currentConnectionId) {
                Logger.d("TAG", "CoreNetConnection->initConnection() the connectionId is->" + currentConnectionId);
                currentConnectionId = NetCoreManager.now();
            }
            try {
                this.input = new DataInputStream(socket.getInputStream());
                this.output = new DataOutputStream(socket.getOutputStream());
            } catch (IOException ex) {
                Logger.d("TAG", "Exception:CoreNetConnection->initReaderAndWriter() IOException->" + ex.toString());
                throw new ConnectionException(
                        "Error establishing connection with server.",
                        new ErrorInfo(
                                ErrorInfo.ErrorCode.CONNECTION_FAILED,
                                "Error establishing connection with server."),
                        ex);
            }
            try {
                if (allocateReader) {
                    writer = new PacketWriter(this);
                    reader = new PacketReader(this);
                } else {
                    writer.init();
                    reader.startReader();
                }
                writer.start();
                reader.start();
                connected = true;
            } catch (Exception ex) {
                // Any failure while starting rolls back everything opened in this call, clears the
                // session id and rethrows to the outer handlers.
                if (writer != null) {
                    try {
                        writer.shutdown();
                    } catch (Throwable ignore) { /* ignore */ }
                    writer = null;
                }
                if (reader != null) {
                    try {
                        reader.shutdown();
                    } catch (Throwable ignore) { /* ignore */ }
                    reader = null;
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (Throwable ignore) { /* ignore */ }
                    this.input = null;
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (Throwable ignore) { /* ignore */ }
                    this.output = null;
                }
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception e) {
                    }
                    socket = null;
                }
                connected = false;
                currentConnectionId = 0;
                throw ex;
            }
        } catch (UnknownHostException uhe) {
            // UnknownHostException and SocketTimeoutException are IOExceptions, so they are caught
            // before the general IOException to map to HOST_UNREACHABLE.
            String errorMessage = "Could not connect to " + host + ":" + port;
            Logger.d("TAG", "Exception:CoreNetConnection->connectUsingConfiguration() UnknownHostException->" + uhe.toString());
            failure = new ConnectionException(errorMessage, new ErrorInfo(ErrorInfo.ErrorCode.HOST_UNREACHABLE, errorMessage), uhe);
        } catch (SocketTimeoutException uhe) {
            String errorMessage = "Could not connect to " + host + ":" + port + "TimeoutException";
            Logger.d("TAG", "Exception:CoreNetConnection->connectUsingConfiguration() TimeoutException->" + uhe.toString());
            failure = new ConnectionException(errorMessage, new ErrorInfo(ErrorInfo.ErrorCode.HOST_UNREACHABLE, errorMessage), uhe);
        } catch (IOException ioe) {
            Logger.d("TAG", "Exception:CoreNetConnection->connectUsingConfiguration() IOException->" + ioe.toString());
            String errorMessage = "Error connecting to " + host + ":" + port;
            failure = new ConnectionException(errorMessage, new ErrorInfo(ErrorInfo.ErrorCode.CONNECTION_FAILED, errorMessage), ioe);
        } catch (Exception ex) {
            Logger.d("TAG", "Exception:CoreNetConnection->connectUsingConfiguration() Exception->" + ex.toString());
            String errorMessage = "Error connecting to " + host + ":" + port;
            failure = new ConnectionException(errorMessage, new ErrorInfo(ErrorInfo.ErrorCode.UNKNOWN_ERROR, errorMessage), ex);

        }
        // Failures are only logged, never thrown; callers learn the outcome from the returned
        // connected flag, which the rollback path sets false.
        if (failure != null) {
            Logger.e("TAG", "Exception:CoreNetConnection->connection failed" + failure.toString());
        }
        return connected;
    }

    public final void flushWriter() {
        // Requires a writer, so it can be called only after a connect has created one.
        writer.startKeepAlive();
    }

    public final void notifyConnectionError(Exception e) {
        // Does nothing for a connection whose id no longer matches, since isConnectionValid has
        // then already called disconnect; otherwise the socket is shut and each listener gets
        // onConnectionError, with e possibly null, and one listener throwing does not stop the
        // others.
        if (isConnectionValid()) {
            if (e != null) {
                Logger.d("TAG", "CoreNetConnection->notifyConnectionError->Closes the connection temporary.and " + "Exception is->" + e.toString());
            } else {
                Logger.d("TAG", "CoreNetConnection->notifyConnectionError->Closes the connection temporary.and " + "Exception is->");
            }
            shutdown();
            for (ConnectionListener connectionListener : listeners) {
                try {
                    connectionListener.onConnectionError(e);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
