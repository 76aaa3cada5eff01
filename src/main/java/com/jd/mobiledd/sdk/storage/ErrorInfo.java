/*
 * Pairs an error kind, stored as its enum ordinal, with a message, and toString turns the ordinal
 * back into the enum name.
 */
package com.jd.mobiledd.sdk.storage;

public final class ErrorInfo {

    public int code;

    public String message;

    public ErrorInfo(ErrorCode code, String message) {
        this.code = code.ordinal();
        this.message = message;
    }

    /** Why a connection failed; code holds the ordinal. */
    public enum ErrorCode {
        CONNECTION_FAILED, HOST_UNREACHABLE, UNKNOWN_ERROR
    }

    @Override
    public String toString() {
        // A code outside the enum's ordinals makes this lookup throw.
        return ErrorCode.values()[code] + ": " + message;
    }
}
