package com.jd.mobiledd.sdk.foreground.adapter;

import android.os.Message;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.activity.BaseActivity;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoGetProductInfo;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.message.iep.receive.IepRecent;

/**
 * Fills a recent-product row from the product-info response. message.obj must be the
 * TBoGetProductInfo that finished.
 */
final class RecentProductInfoCallback implements HttpTaskRunner.TaskEventListener {

    final RecentProductAdapter adapter;

    final IepRecent.Body item;

    RecentProductInfoCallback(RecentProductAdapter recentproductadapter, IepRecent.Body body) {
        adapter = recentproductadapter;
        item = body;
    }

    @Override
    public final void onFinished(Message message) {
        TBoGetProductInfo tbogetproductinfo = (TBoGetProductInfo) message.obj;
        IepGetProduct iepgetproduct = tbogetproductinfo.mIepGetProduct;
        boolean flag = tbogetproductinfo.responseSuccess();
        // On failure a message is shown, and the item and the pending list are left unchanged.
        if (!flag) {
            BaseActivity baseactivity = adapter.activity;
            int i = R.string.jd_browse_history_get_product_info_failed;
            String s = baseactivity.getString(i);
            baseactivity.showMsg(s);
        } else if (iepgetproduct != null && iepgetproduct.body != null) {
            String s = iepgetproduct.body.name;
            item.name = s;
            s = iepgetproduct.body.imgurl;
            item.imgurl = s;
            item.price = iepgetproduct.body.price;
            // The request leaves the pending list before the redraw. The item now has a price, so
            // the next bind shows it instead of fetching again.
            adapter.pendingRequests.remove(tbogetproductinfo);
            adapter.notifyDataSetChanged();
        }
    }
}
