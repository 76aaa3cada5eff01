package com.jd.mobiledd.sdk.core.connection;

import com.jd.mobiledd.sdk.message.BaseMessage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 封装基本的Socket连接
 */
public abstract class ConnectionBase {

    /**
     * Copy-on-write lets listeners be added while another thread is iterating them without a
     * ConcurrentModificationException. The contains check keeps each listener to a single entry.
     */
    protected final Collection<ConnectionListener> listeners = new CopyOnWriteArrayList<ConnectionListener>();
    protected final Collection<MessageReceiver> receivers = new ConcurrentLinkedQueue<MessageReceiver>();
    /**
     * The map is keyed by listener, so adding the same listener again replaces its entry instead
     * of delivering twice.
     */
    protected final Map<MessageListener, ListenerEntry> receiveListeners = new ConcurrentHashMap<MessageListener, ListenerEntry>();
    protected final Map<MessageListener, ListenerEntry> sendListeners = new ConcurrentHashMap<MessageListener, ListenerEntry>();


    // Used to increment connection ID
    private static final AtomicInteger idSequence = new AtomicInteger(0);
    /**
     * Unique ID for this connection
     */
    protected final int connectionId = idSequence.getAndIncrement();
    /**
     * Host name to connect to. Can be an IP address.
     */
    protected String host;
    /**
     * Port to use for the connection.
     */
    protected int port;
    /**
     * Reader and writer for the input/output stream of Socket,
     */
    protected DataInputStream input;
    protected DataOutputStream output;

    /**
     * @param host
     * @param port
     */
    protected ConnectionBase(String host,
                             int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Adds a listener for all state connection events. The listener will be fired anytime one of the
     * ConnectionListener methods are called.
     *
     * @param listener a connection listener instance to add.
     */
    public final void addConnectionListener(ConnectionListener listener) {
        // A null listener is ignored here, while addPacketListener and addSendListener throw on
        // null.
        if (listener != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Returns the live collection rather than a copy; callers iterate it directly.
     */
    public final Collection<ConnectionListener> getConnectionListeners(){
        return listeners;
    }

    /**
     * Create a message collector for this connection. A packet filter determines
     * which messages are delivered on the connection. If the packet filter is
     * null, then all messages will be delivered.
     *
     * @param filter the packet filter to use.
     * @return a new message collector on this connection.
     */
    public final MessageReceiver createReceiver(MessageFilter filter) {
        // The receiver is queued before it is returned, so it collects every message dispatched
        // from this point on.
        MessageReceiver receiver = new MessageReceiver(this, filter);
        receivers.add(receiver);
        return receiver;
    }

    /**
     * Remove a message collector of this connection.
     *
     * @param receiver a packet collector which was created for this connection.
     */
    protected final void removeReceiver(MessageReceiver receiver) {
        receivers.remove(receiver);
    }

    protected final Collection<MessageReceiver> getReceivers(){
        return receivers;
    }

    /**
     * Registers a packet listener with this connection. A packet listener will be invoked only
     * when an incoming packet is received.
     *
     * @param listener the packet listener to notify of new received packets.
     */
    public final void addPacketListener(
            MessageListener listener) {
        if (listener == null) {
            throw new NullPointerException("Packet listener is null.");
        }
        ListenerEntry wrapper = new ListenerEntry(listener);
        receiveListeners.put(listener, wrapper);
    }

    /**
     * Delivers a received message to all packet listeners.
     */
    protected final void notifyListeners(BaseMessage item) {
        // Iteration is weakly consistent: a listener added during delivery may or may not get this
        // item.
        for (ListenerEntry listenerWrapper : receiveListeners.values()) {
            listenerWrapper.deliver(item);
        }
    }

    public final void addSendListener(
            MessageListener listener) {
        if (listener == null) {
            throw new NullPointerException("Packet listener is null.");
        }
        ListenerEntry wrapper = new ListenerEntry(listener);
        sendListeners.put(listener, wrapper);
    }

    protected final void notifySendListeners(BaseMessage item) {
        for (ListenerEntry listenerWrapper : sendListeners.values()) {
            listenerWrapper.deliver(item);
        }
    }

    /**
     * The filter is always null in the shown code, so every message reaches the listener.
     */
    protected static final class ListenerEntry {
        private MessageListener listener;
        private MessageFilter filter;

        public ListenerEntry(MessageListener listener) {
            this.listener = listener;
            this.filter = null;
        }

        public final void deliver(BaseMessage message) {
            if (filter == null || filter.accept(message)) {
                listener.onMessage(message);
            }
        }
    }

}
