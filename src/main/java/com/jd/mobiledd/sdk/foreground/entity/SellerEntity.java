/*
 * Serializable record of a seller account's login, connection and presence fields, all public and
 * set directly by callers; toString prints every instance field on one line for logging.
 */
package com.jd.mobiledd.sdk.foreground.entity;

import java.io.Serializable;

public class SellerEntity implements Serializable {
    private static final long serialVersionUID = 1L;

	public String pin;
    public String name;
    public String email;
    public String password;
    /**
     * img and port are ints that default to 0 when unset, unlike the String fields, which default
     * to null.
     */
    public int img;
    public String ip;
    public int port;
    public String group;
    public int count;
    /**
     * Starts false, so a new entity is not treated as a waiter until a caller sets it.
     */
    public boolean isWaiter = false;
    public String sid;
    //组id
    public long groupId;
    public int state;
    public String to;
    public int type;
    public int onlineWeb;
    public int presence;
    public String status;
    public String autoLogin;
    public String rembPwd;
    public int quick_reply_state;
    
    
    
	@Override
	public String toString() {
		return "SellerEntity [pin=" + pin + ", name=" + name + ", email=" + email + ", password=" + password + ", img="
				+ img + ", ip=" + ip + ", port=" + port + ", group=" + group + ", count=" + count + ", isWaiter="
				+ isWaiter + ", sid=" + sid + ", groupId=" + groupId + ", state=" + state + ", to=" + to + ", type="
				+ type + ", onlineWeb=" + onlineWeb + ", presence=" + presence + ", status=" + status + ", autoLogin="
				+ autoLogin + ", rembPwd=" + rembPwd + ", quick_reply_state=" + quick_reply_state + "]";
	}
    
}
