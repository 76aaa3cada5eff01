/*
 * Loads a native library when the class initialises and exposes two key strings returned by native
 * code.
 */
package com.jd.mobiledd.sdk.utils;

public class JDToolkit {
    static {
        System.loadLibrary("jd_im_sdk_toolkit");
    }
    public static native String getKey();
    public static native String getSecurityKey();
}
