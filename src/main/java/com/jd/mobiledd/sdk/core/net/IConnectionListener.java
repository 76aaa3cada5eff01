package com.jd.mobiledd.sdk.core.net;

/**
 * CoreNetConnection calls connectionClosedOnError after shutdown. The exception is null when the
 * heartbeat thread exits on its own.
 */
public interface IConnectionListener {

	/**
	 * 
	 * Notification that the connection was closed normally. 
	 */
	public void connectionClosed();

	/**
	 * Notification that the connection was closed due to an exception.
	 * 
	 * @param e
	 *            the exception that caused the connection to close.
	 */
	public void connectionClosedOnError(Exception e);

	/**
	 * The connection will retry to reconnect in the specified number of
	 * seconds.
	 * 
	 * @param seconds
	 */
	public void reconnectingIn(int seconds);

	/**
	 *
	 * The connection has reconnected successfully to the server.
	 * 
	 */
	public void connectionSuccessful();

	/**
	 * Notification that the client failed to connect to the server.
	 * 
	 * @param e
	 *            the exception that caused the connection close event.
	 */
	public void connectionFailed(Exception e);
}
