/*
 * Shows the no-service toast when SendFileRunnable finds no vender id, reaching the activity
 * through that outer runnable.
 */
package com.jd.mobiledd.sdk.ui.activity;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.utils.ToastUtil;

class SendFileNoServiceRunnable implements Runnable {
    private final SendFileRunnable outer;

    SendFileNoServiceRunnable(SendFileRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        ToastUtil.showShort(outer.activity.getString(R.string.no_service_tips));
    }
}
