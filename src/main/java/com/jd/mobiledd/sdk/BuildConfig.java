package com.jd.mobiledd.sdk;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
