/*
 * On click, asks the system to view the stored url with an ACTION_VIEW intent started from the
 * chat activity. Any exception, such as no activity able to handle the address, is caught and
 * shown as a short load-error toast.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.utils.ToastUtil;

class OpenLinkClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;

    final String url;

    OpenLinkClickListener(ChatMessageAdapter adapter, String url) {
        this.adapter = adapter;
        this.url = url;
    }

    @Override
    public final void onClick(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            adapter.mChatActivity.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showShort(R.string.load_file_error);
        }
    }
}
