/*
 * On tap, asks the system to view the stored URL with an ACTION_VIEW intent started from the
 * adapter's activity.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.utils.ToastUtil;

final class OpenFileClickListener implements View.OnClickListener {

    OpenFileClickListener(MessageAdapter messageAdapter, String str) {
        this.holder = messageAdapter;
        this.url = str;
    }

    @Override
    public final void onClick(View view) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(this.url));
            this.holder.activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showShort(R.string.load_file_error);
        }
    }

    final String url;
    final MessageAdapter holder;
}
