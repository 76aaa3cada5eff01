/*
 * Shows a custom-layout toast with the given text, packaged as a Runnable. It reuses the single
 * Toast kept in ToastUtil, creating it on first use and giving it a newly inflated view each time.
 */
package com.jd.mobiledd.sdk.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.R;

final class ToastTextTask implements Runnable {
    final String text;
    final int duration;

    ToastTextTask(String text, int duration) {
        this.text = text;
        this.duration = duration;
    }

    @Override
    public final void run() {
        // When the application context is null, the text is dropped without any message.
        if (BaseApplication.getInstance().getContext() != null) {
            if (ToastUtil.toast == null) {
                ToastUtil.toast = new Toast(BaseApplication.getInstance().getContext());
            }
            LayoutInflater inflate = LayoutInflater.from(BaseApplication.getInstance().getContext());
            View toast = inflate.inflate(R.layout.jd_dongdong_sdk_toast_layout, null);
            TextView textView = ((TextView) toast.findViewById(R.id.register_oversea_toast_txt));
            // The text is set as given.
            textView.setText(text);
            ToastUtil.toast.setView(toast);
            ToastUtil.toast.setDuration(duration);
            ToastUtil.toast.show();
        }
    }
}
