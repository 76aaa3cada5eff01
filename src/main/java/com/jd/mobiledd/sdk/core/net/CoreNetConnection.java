package com.jd.mobiledd.sdk.core.net;

import com.jd.mobiledd.sdk.core.NetCoreManager;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.utils.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * TCP connection backed by one PacketWriter and one PacketReader thread per successful connect.
 */
public class CoreNetConnection extends AbstractConnection {
	
	PacketReader mPacketReader;
	PacketWriter mPacketWriter;


	/**
	 * ID of this connection, obtained from NetCoreManager.createConnectionId().
	 */
	private volatile long mConnectionID = 0L;
	
	private boolean mConnected = false;

	Socket mSocket;
	/**
	 * Volatile because the writer thread reads it through isSocketClosed.
	 */
	private volatile boolean mSocketClosed = false;

	private NetCoreManager mNetCoreMgr;

	public CoreNetConnection(String host, int port, NetCoreManager netCoreMgr) {
		super(host, port);
		this.mNetCoreMgr = netCoreMgr;
	
	}

	/**
	 * 获得ConnectionID
	 */
	public long getConnectionID() {
		return this.mConnectionID;
	}

	/**
	 * @return the NetCoreManager of this connection
	 */
	public NetCoreManager getNetCoreManager() {
		return mNetCoreMgr;
	}
	
	@Override
	public boolean isConnected() {
		return this.mConnected;
	}

	/**
	 * Compares this connection's id with the manager's current id. A manager id of 0 is only
	 * logged and counts as valid. A different id means this connection is stale: it disconnects
	 * itself and reports false.
	 */
	public boolean isConnectionValid() {
		if (0 == NetCoreManager.mConnectionID) {
			Log.e("TAG",
					"CoreNetConnection.isConnectionValid()11111 NetCoreManager.mConnectionID  == 0 ->>>>id is->"
							+ mConnectionID + "   Mgr Id is ->"
							+ NetCoreManager.mConnectionID);
		} else if (this.mConnectionID != NetCoreManager.mConnectionID) {
			Log.e("TAG",
					"CoreNetConnection.isConnectionValid()22222 id is->"
							+ mConnectionID + "   Mgr Id is ->"
							+ NetCoreManager.mConnectionID);

			if (this.mConnectionID != NetCoreManager.mConnectionID) {
				Log.e("TAG",
						"CoreNetConnection.isConnectionValid()333333 id is->"
								+ mConnectionID + "   Mgr Id is ->"
								+ NetCoreManager.mConnectionID);

				disconnect();
				return false;
			}
		}
		return true;
	}

	public boolean isSocketClosed() {
		return mSocketClosed;
	}

	/**
	 * Clears the auto login aid, stops the packet reader and writer and closes
	 * the socket and streams.
	 */
	protected void shutdown() {
		// Clearing the stored aid and the auth flag happens on every call. The rest runs once per
		// socket because mSocketClosed guards it.
		Log.d("TAG", "CoreNetConnection->shutdown() socketClosed value is->" + mSocketClosed);
		mNetCoreMgr.getNotificationService().db().updateAidForAutoLogin(mNetCoreMgr.mgUserInfo.userPin, "");
		mNetCoreMgr.setAuth(false);
		if (!mSocketClosed) {
			if (mPacketReader != null) {
				mPacketReader.shutdown();
			}
			if (mPacketWriter != null) {
				mPacketWriter.shutdown();
			}

			try {
				// Pauses 150 ms between signalling the reader and writer and closing the socket;
				// an interruption only ends the pause early.
				Thread.sleep(150);
			} catch (Exception e) {
			}
			// Set before closing so the writer's notifyConnectionError, which checks
			// isSocketClosed, ignores the IOException that closing causes.
			mSocketClosed = true;

			try {
				mSocket.close();

			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			mConnected = false;

			if (mReader != null) {
				try {
					mReader.close();
				} catch (Throwable ignore) {
					/* ignore */
				}
				mReader = null;
			}
			if (mWriter != null) {
				try {
					mWriter.close();
				} catch (Throwable ignore) {
					/* ignore */
				}
				mWriter = null;
			}
			try {
				// Closing an already closed Socket has no further effect.
				mSocket.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Clears the auth state, shuts the connection down and cleans up the
	 * packet reader and writer, if both exist.
	 */
	public synchronized void disconnect() {
		Log.d("TAG", "Connection->disconnect()");
		mNetCoreMgr.setAuth(false);

		PacketReader pr = this.mPacketReader;
		PacketWriter pw = this.mPacketWriter;
		// If either worker is missing (never connected, or already disconnected), only the auth
		// flag is cleared, so repeated calls are harmless.
		if (pr == null || pw == null) {
			return;
		}

		shutdown();

		// cleanup on the writer clears the send listeners.
		pw.cleanup();
		this.mPacketWriter = null;
		pr.cleanup();
		this.mPacketReader = null;
	}

	/**
	 * Sends the specified packet to the server.
	 * 
	 * @param packet
	 *            the packet to send.
	 * @return true if the packet was queued successfully
	 */
	public boolean sendPacket(BaseMessage packet) {
		// true means only that the packet was queued, not that it was written.
		PacketWriter pw = this.mPacketWriter;
		if (!isConnected() || null == packet || pw == null) {
			return false;
		}
		// "m_auth" packets pass before authentication so login can proceed; every other packet
		// needs isAuth().
		if (packet.type.equals("m_auth")) {
			// Auth packets are sent without checking the auth state
			return pw.sendPacket(packet);
		} else if (mNetCoreMgr.isAuth()) {
			return pw.sendPacket(packet);
		} else {
			return false;
		}
	}

	public boolean connect(String server, int port) {
		mHost = server;
		mPort = port;
		return this.connect();
	}

	/**
	 * Connects to the server and initializes the packet reader and writer.
	 * 
	 * @return true if the connection is established.
	 */
	public boolean connect() {
		try {
			mSocket = new Socket();
			// 30000 ms connect timeout.
			mSocket.connect(new InetSocketAddress(mHost, mPort), 30000);
			// Reset so that shutdown runs again for this new socket.
			mSocketClosed = false;

			initConnection();
		} catch (UnknownHostException uhe) {
			try {
				String errorMessage = "Could not connect to " + mHost + ":"
						+ mPort;
				Log.d("TAG",
						"Exception:CoreNetConnection->connectUsingConfiguration() UnknownHostException->"
								+ uhe.toString());
				// The exception is caught by the enclosing catch and only logged, so connect()
				// never throws these. Callers see failure only as a false return.
				throw new CoreDefException(errorMessage, new CoreNetError(
						CoreNetError.Condition.remote_server_timeout, errorMessage), uhe);
			} catch (Exception e) {
				Log.e("TAG",
						"Exception:CoreNetConnection->connection failed"
								+ e.toString());
			}

		} catch (IOException ioe) {
			try {
				Log.d("TAG",
						"Exception:CoreNetConnection->connectUsingConfiguration() IOException->"
								+ ioe.toString());
				String errorMessage = "Error connecting to " + mHost + ":"
						+ mPort;
				throw new CoreDefException(errorMessage, new CoreNetError(
						CoreNetError.Condition.remote_server_error, errorMessage), ioe);
			} catch (Exception e) {
				Log.e("TAG",
						"Exception:CoreNetConnection->connection failed"
								+ e.toString());
			}

		} catch (Exception e) {
			try {
				Log.d("TAG",
						"Exception:CoreNetConnection->connectUsingConfiguration() Exception->"
								+ e.toString());
				String errorMessage = "Error connecting to " + mHost + ":"
						+ mPort;
				throw new CoreDefException(errorMessage, new CoreNetError(
						CoreNetError.Condition.socket_error, errorMessage), e);
			} catch (Exception e1) {
				Log.e("TAG",
						"Exception:CoreNetConnection->connection failed"
								+ e1.toString());
			}

		}
		// Stays false after any failure, because initConnection resets mConnected or never sets
		// it.
		return isConnected();
	}

	
	/**
	 * Initializes the connection by creating a packet reader and writer.
	 * 
	 * @throws Exception
	 *             if an error occurs while connecting to the server.
	 */
	private void initConnection() throws Exception {
		// On the first connect new workers are created. Later connects reuse the same objects and
		// call init() so they bind to the new streams.
		boolean isFirstInitialization = mPacketReader == null
				|| mPacketWriter == null;
			// The id survives reconnects. A new one is taken only when it is 0, and the failure
			// path below resets it to 0.
			if (0 == mConnectionID) {
				Log.d("TAG",
						"CoreNetConnection->initConnection() the connectionId is->"
								+ mConnectionID);
				mConnectionID = NetCoreManager.createConnectionId();
			}
			// Set the reader and writer instance variables
			initReaderAndWriter();

			try {
				if (isFirstInitialization) {
					mPacketWriter = new PacketWriter(this);
					mPacketReader = new PacketReader(this);
				} else {
					this.mPacketWriter.init();
					this.mPacketReader.init();
				}

				mPacketWriter.startup();

				mPacketReader.startup();

				// Set only after both threads have started.
				this.mConnected = true;
			} catch (Exception ex) {
				// An exception occurred in setting up the connection. Make
				// sure we shut down the readers, writers, and socket, then
				// the original exception is thrown.
				if (mPacketWriter != null) {
					try {
						mPacketWriter.shutdown();
					} catch (Throwable ignore) {
					}
					mPacketWriter = null;
				}
				if (mPacketReader != null) {
					try {
						mPacketReader.shutdown();
					} catch (Throwable ignore) {
					}
					mPacketReader = null;
				}
				if (mReader != null) {
					try {
						mReader.close();
					} catch (Throwable ignore) {
					}
					mReader = null;
				}
				if (mWriter != null) {
					try {
						mWriter.close();
					} catch (Throwable ignore) {
					}
					mWriter = null;
				}
				if (mSocket != null) {
					try {
						mSocket.close();
					} catch (Exception e) {
					}
					mSocket = null;
				}
				this.mConnected = false;
				// Resetting to 0 makes the next connect fetch a fresh id from NetCoreManager.
				this.mConnectionID = 0;
				throw ex;
			}
	}

	/**
	 * Sets the reader and writer instance variable.
	 * 
	 * @throws CoreDefException
	 *             if an exception occurs.
	 */
	private void initReaderAndWriter() throws CoreDefException {
		try {
			mReader = new DataInputStream(mSocket.getInputStream());
			mWriter = new DataOutputStream(mSocket.getOutputStream());
		} catch (IOException ioe) {
			Log.d("TAG",
					"Exception:CoreNetConnection->initReaderAndWriter() IOException->"
							+ ioe.toString());
			throw new CoreDefException(
					"Error establishing connection with server.", new CoreNetError(
							CoreNetError.Condition.remote_server_error,
							"Error establishing connection with server."), ioe);
		}
	}

	public void startKeepAlive() {
		// Needs a prior successful connect; after disconnect mPacketWriter is null.
		mPacketWriter.startKeepAliveProcess();
	}


	/**
	 * Shuts the connection down and notifies the connection listeners, if
	 * this connection is still valid.
	 * 
	 * @param e0
	 */
	public void notifyConnectionError(Exception e0) {
		// Errors from a stale connection are dropped; isConnectionValid has already disconnected
		// it.
		if (!isConnectionValid()) {
			return;
		}
		if (e0 != null) {
			Log.d("TAG",
					"CoreNetConnection->notifyConnectionError->Closes the connection temporary.and Exception is->"
							+ e0.toString());
		} else {
			Log.d("TAG",
					"CoreNetConnection->notifyConnectionError->Closes the connection temporary.and Exception is->");
		}
		// Shuts down before notifying, so listeners see a closed connection. Each listener's
		// exception is caught so the others are still called.
		shutdown();
		for (IConnectionListener connectionListener : mConnectionListeners){
			try {
				connectionListener.connectionClosedOnError(e0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
