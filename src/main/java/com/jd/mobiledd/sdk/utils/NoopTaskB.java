package com.jd.mobiledd.sdk.utils;

final class NoopTaskB implements Runnable {
    final ImageLoadListenerB owner;

    NoopTaskB(ImageLoadListenerB owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
    }
}
