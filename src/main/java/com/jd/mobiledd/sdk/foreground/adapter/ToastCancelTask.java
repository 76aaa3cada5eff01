/*
 * Cancels the shared grid toast three seconds after the tap that first created it.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

final class ToastCancelTask implements Runnable {
    @Override
    public final void run() {
        ImageGridAdapter.toast.cancel();
    }
}
