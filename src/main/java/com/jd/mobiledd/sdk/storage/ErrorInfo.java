package com.jd.mobiledd.sdk.storage;

public final class ErrorInfo {

    public int code;

    public String message;
}
