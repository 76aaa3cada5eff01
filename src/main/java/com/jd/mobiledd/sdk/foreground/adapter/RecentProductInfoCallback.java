/*
 * Handles the end of one product info request for a recent product entry. On failure it shows an
 * error message; on success with a body it fills the entry and refreshes the list.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.os.Message;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.activity.BaseActivity;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoGetProductInfo;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.message.iep.receive.IepRecent;

final class RecentProductInfoCallback implements HttpTaskRunner.TaskEventListener {

    final RecentProductAdapter adapter;

    final IepRecent.Body item;

    RecentProductInfoCallback(RecentProductAdapter recentproductadapter, IepRecent.Body body) {
        adapter = recentproductadapter;
        item = body;
    }

    @Override
    public final void onFinished(Message message) {
        // The finished request arrives as the message object, and its mIepGetProduct holds the
        // reply read below.
        TBoGetProductInfo request = (TBoGetProductInfo) message.obj;
        IepGetProduct product = request.mIepGetProduct;
        if (!request.responseSuccess()) {
            BaseActivity activity = adapter.activity;
            activity.showMsg(activity.getString(R.string.jd_browse_history_get_product_info_failed));
        } else if (product != null && product.body != null) {
            // The entry is changed in place; setting price is what moves its row out of the
            // loading state on the next bind.
            item.name = product.body.name;
            item.imgurl = product.body.imgurl;
            item.price = product.body.price;
            adapter.pendingRequests.remove(request);
            adapter.notifyDataSetChanged();
        }
    }
}
