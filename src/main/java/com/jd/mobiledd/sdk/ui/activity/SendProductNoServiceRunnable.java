/*
 * Shows the no-service toast when SendProductRunnable finds no vender id, reaching the activity
 * through that outer runnable.
 */
package com.jd.mobiledd.sdk.ui.activity;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.utils.ToastUtil;

class SendProductNoServiceRunnable implements Runnable {
    private final SendProductRunnable outer;

    SendProductNoServiceRunnable(SendProductRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        ToastUtil.showShort(outer.activity.getString(R.string.no_service_tips));
    }
}
