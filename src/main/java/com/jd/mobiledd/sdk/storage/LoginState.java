/*
 * Holds host, port, pin and device id as public fields, starting unset as null or -1.
 */
package com.jd.mobiledd.sdk.storage;

public final class LoginState {
    public String host = null;

    public int port = -1;

    public String pin = null;

    public String deviceId = null;
}
