package com.jd.mobiledd.sdk.db;

/**
 * User info for db.
 * 
 * 
 */
public class UserInfo {
	/** ip */
	public String host = null;
	/** port */
	public int port = -1;

	public String userPin = null;
	/** token */
	public String aid = null;
}
