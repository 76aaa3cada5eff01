package com.jd.mobiledd.sdk.core.net;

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
 * Base for a socket connection: holds host, port, the two data streams and the listener and
 * collector registries. Subclasses supply connect, disconnect and sending. The registries are
 * concurrent collections because reader, writer and caller threads use them at the same time.
 */
public abstract class AbstractConnection {


	/**
	 * Host of the connection to the server. It could be an IP address or a DNS
	 * name. This variable must be set by the connection implementations.
	 */
	protected String mHost;

	/**
	 * Port of the server. This variable must be set by the connection
	 * implementations.
	 */
	protected int mPort;


	/**
	 * Streams used to read from and write to the server.
	 */
	protected DataInputStream mReader;
	protected DataOutputStream mWriter;

	/**
	 * Collection of listeners that will be notified of asynchronous
	 * ConnectionEvents for connection construction and tear down.
	 */
	protected final Collection<IConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<IConnectionListener>();

	/**
	 * List of PacketCollectors created from this connection.
	 */
	protected final Collection<PacketCollector> mCollectors = new ConcurrentLinkedQueue<PacketCollector>();

	/**
	 * List of PacketListeners that will be notified synchronously when a new
	 * packet was received.
	 */
	protected final Map<IPacketListener, ListenerWrapper> mRecvListeners = new ConcurrentHashMap<IPacketListener, ListenerWrapper>();

	/**
	 * List of PacketListeners that will be notified when a new packet was sent.
	 */
	protected final Map<IPacketListener, ListenerWrapper> mSendListeners = new ConcurrentHashMap<IPacketListener, ListenerWrapper>();


	/**
	 * Sequence number of this connection, used in thread names.
	 */
	protected final int mConnectionCounterValue;

	/**
	 * Counter used to number the created connections.
	 */
	private static final AtomicInteger connectionCounter = new AtomicInteger(0);

	/**
	 * Each instance takes the next counter value (the first is 0, then 1, and so on), which is
	 * used in thread names.
	 */
	protected AbstractConnection(String host, int port) {
		mHost = host;
		mPort = port;
		// getAndIncrement is atomic, so connections created concurrently never share a number.
		mConnectionCounterValue = connectionCounter.getAndIncrement();
	}

	public String getHost() {
		return this.mHost;
	}

	public int getPort() {
		return this.mPort;
	}



	/**
	 * Indicates wether the connection should reconnect in case of an
	 * unintentionally connection close.<br>
	 * <br>
	 * The default implementation returns true.
	 *
	 * @return true if the connection should reconnect, false otherwise.
	 */
	protected boolean isReconnectionAllowed() {
		return true;
	}

	/**
	 * Adds a connection listener to this connection that will be notified when
	 * the connection closes or fails.
	 *
	 * @param connectionListener
	 *            a connection listener.
	 */
	public void addConnectionListener(IConnectionListener connectionListener) {
		// A null listener is silently ignored, unlike packet listeners, which throw.
		if (connectionListener == null) {
			return;
		}
		// Equal listeners are skipped, so one listener is not told twice about the same event.
		if (!mConnectionListeners.contains(connectionListener)) {
			mConnectionListeners.add(connectionListener);
		}
	}

	/**
	 * Removes a connection listener from this connection.
	 *
	 * @param connectionListener
	 *            a connection listener.
	 */
	public void removeConnectionListener(IConnectionListener connectionListener) {
		mConnectionListeners.remove(connectionListener);
	}

	/**
	 * Returns a list of all the connection listeneres registered to receive
	 * connection events.
	 * 
	 * @return the registered listeners.
	 */
	public Collection<IConnectionListener> getConnectionListeners() {
		// Returns the live collection, not a copy; changes made through it change the
		// registrations.
		return mConnectionListeners;
	}

	/**
	 * Creates a new packet collector for this connection. A packet filter
	 * determines which packets will be accumulated by the collector.
	 *
	 * @param packetFilter
	 *            determines which packets will be returned by the collector, or
	 *            null to return all packets
	 * @return a new packet collector.
	 */
	public PacketCollector createPacketCollector(IPacketFilter packetFilter) {
		// Every call registers a new collector. It stays in mCollectors until
		// removePacketCollector is called.
		PacketCollector collector = new PacketCollector(this, packetFilter);
		mCollectors.add(collector);
		return collector;
	}

	/**
	 * Explicitly remove a packet collector for this connection.
	 */
	protected void removePacketCollector(PacketCollector collector) {
		this.mCollectors.remove(collector);
	}

	/**
	 * Exposes the packet collectors of this connection.
	 *
	 * @return the packet collectors.
	 */
	protected Collection<PacketCollector> getPacketCollectors() {
		return mCollectors;
	}

	/**
	 * Registers a packet listener with this connection. A packet filter
	 * determines which packets will be delivered to the listener. Note that the
	 * thread that reads packets will be used to invoke the packet listener, so
	 * it is very important that implementation of the {@link IPacketListener}'s
	 * processPacket method does its job with as little overhead as possible. If
	 * your listener needs to perform a lot of work, queue up the work into a
	 * thread and then return immediately from the function. If you don't do
	 * this, you risk blocking the connection from delivering packets (including
	 * the reply from the server) on time.
	 * 
	 *
	 * @param packetListener
	 *            packet listener to notify of new received packets.
	 * @param packetFilter
	 *            packet filter to use or null if you want the listener to
	 *            receive all received packets.
	 */
	public void addPacketRecvListener(IPacketListener packetListener,
			IPacketFilter packetFilter) {
		if (packetListener == null) {
			throw new NullPointerException("Packet listener is null.");
		}
		ListenerWrapper wrapper = new ListenerWrapper(packetListener,
				packetFilter);
		// Replaces any earlier wrapper for this listener.
		mRecvListeners.put(packetListener, wrapper);
	}

	/**
	 * Removes a packet listener for receiving packets from this connection.
	 *
	 * @param packetListener
	 *            the packet listener to remove.
	 */
	public void removePacketListener(IPacketListener packetListener) {
		// Only the receive map is affected; send listeners are removed with
		// removePacketSendListener.
		mRecvListeners.remove(packetListener);
	}

	/**
	 * Get the listeners for received packets.
	 *
	 * @return the mRecvListeners
	 */
	protected Map<IPacketListener, ListenerWrapper> getPacketListeners() {
		return mRecvListeners;
	}

	/**
	 * Runs each listener on the calling thread, in no defined order. An exception from one
	 * listener propagates and skips the rest.
	 */
	protected void firePacketReceivedListeners(BaseMessage packet) {
		for (ListenerWrapper listenerWrapper : mRecvListeners.values()) {
			listenerWrapper.notifyListener(packet);
		}
	}

	/**
	 * Registers a packet listener with this connection. The listener will be
	 * notified of every packet that this connection sends. A packet filter
	 * determines which packets will be delivered to the listener. Note that the
	 * thread that writes packets will be used to invoke the packet listener, so
	 * it is very important that implementation of the {@link IPacketListener}'s
	 * processPacket method does its job with as little overhead as possible. If
	 * your listener needs to perform a lot of work, queue up the work into a
	 * thread and then return immediately from the function. If you don't do
	 * this, you risk blocking the connection from delivering packets (including
	 * the reply from the server) on time.
	 *
	 *
	 * @param packetListener
	 *            the packet listener to notify of sent packets.
	 * @param packetFilter
	 *            the packet filter to use.
	 */
	public void addPacketSendListener(IPacketListener packetListener,
			IPacketFilter packetFilter) {
		if (packetListener == null) {
			throw new NullPointerException("Packet listener is null.");
		}
		ListenerWrapper wrapper = new ListenerWrapper(packetListener,
				packetFilter);
		mSendListeners.put(packetListener, wrapper);
	}

	/**
	 * Removes a packet listener for sending packets from this connection.
	 *
	 * @param packetListener
	 *            the packet listener to remove.
	 */
	public void removePacketSendListener(IPacketListener packetListener) {
		mSendListeners.remove(packetListener);
	}

	protected Map<IPacketListener, ListenerWrapper> getPacketSendListeners() {
		return mSendListeners;
	}

	/**
	 * Called after the packet has been flushed, on the writer thread, so the same need for fast
	 * listeners applies.
	 */
	protected void firePacketSendListeners(BaseMessage packet) {
		for (ListenerWrapper listenerWrapper : mSendListeners.values()) {
			listenerWrapper.notifyListener(packet);
		}
	}

	public abstract boolean isConnected();

	public abstract long getConnectionID() ;

	public abstract boolean connect();

	public abstract void disconnect();

	public abstract boolean sendPacket(BaseMessage packet);

	/**
	 * Wraps a packet listener and a packet filter.
	 *
	 */
	protected static class ListenerWrapper {

		private IPacketListener mPacketListener;

		private IPacketFilter mPacketFilter;

		/**
		 * Create a class which coordinates a PacketListener with a
		 * PacketFilter for notification.
		 *
		 * @param packetListener
		 * @param packetFilter
		 */
		public ListenerWrapper(IPacketListener packetListener,
				IPacketFilter packetFilter) {
			mPacketListener = packetListener;
			mPacketFilter = packetFilter;
		}

		/**
		 * Notify and process the packet listener if the filter matches the
		 * packet.
		 *
		 * @param packet
		 *            the packet to notify and process.
		 */
		public void notifyListener(BaseMessage packet) {
			// A null filter passes every packet.
			if (mPacketFilter == null || mPacketFilter.accept(packet)) {
				mPacketListener.processPacket(packet);
			}
		}
	}
}
