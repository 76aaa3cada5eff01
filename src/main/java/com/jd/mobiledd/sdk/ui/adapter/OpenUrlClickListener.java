/*
 * Click listener that opens its url with an ACTION_VIEW intent through the owning ChatAdapter's
 * activity. If starting the activity throws, a short load-error toast is shown instead.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.utils.ToastUtil;

final class OpenUrlClickListener implements View.OnClickListener {
    final ChatAdapter owner;
    final String url;

     OpenUrlClickListener(ChatAdapter chatAdapter,  String url)
    {
    	owner = chatAdapter;
        this.url = url;
    }

    @Override
    public final void onClick(View view)
    {
        try
        {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            owner.activity.startActivity(intent);
        }
        catch (Exception exception)
        {
            // Catches any exception, for example when no app can handle the URI or the url is
            // null, so the failure is reported as a toast rather than thrown out of the click.
            ToastUtil.showShort(R.string.load_file_error);
        }
    }
}
