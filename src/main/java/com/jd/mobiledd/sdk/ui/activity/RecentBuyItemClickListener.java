/*
 * Turns a tapped order row into the activity's result. It copies the first non-null product's pid,
 * name, url and image url, plus the order's price, into an IepGetProduct.Body. It then packs these
 * into a Bundle under "mProduct" and finishes ActivityRecentBuy with RESULT_OK.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.ui.adapter.OrderListAdapter;

import java.util.ArrayList;

class RecentBuyItemClickListener implements OrderListAdapter.OnItemClickListener {
    final ActivityRecentBuy activity;

    RecentBuyItemClickListener(ActivityRecentBuy activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(View view, int position) {
        IepOrderList.Body order = activity.mAdapter.getItem4(position);
        IepGetProduct.Body product = new IepGetProduct.Body();
        // If the order or its product list is null, or every product is null, the body fields stay
        // null and the result is still returned.
        if (order != null) {
            ArrayList<IepOrderList.Products> products = order.products;
            if (products != null) {
                for (IepOrderList.Products orderProduct : products) {
                    if (orderProduct != null) {
                        product.pid = orderProduct.pid;
                        product.name = orderProduct.name;
                        product.url = orderProduct.url;
                        product.imgurl = orderProduct.imageUrl;
                        // The price comes from the order, not the product, so an order with
                        // several products returns the whole order's price.
                        product.price2 = order.orderPrice;
                        break;
                    }
                }
            }
        }

        Intent returnIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putString("pid", product.pid);
        // The "url" value is built from pid alone; the product's own url field is not used here.
        mBundle.putString("url", "http://item.store.example/" + product.pid + ".html");
        mBundle.putString("mProductName", product.name);
        mBundle.putString("mProductPrice", product.price2);
        mBundle.putString("mProductUrl", product.imgurl);
        returnIntent.putExtra("mProduct", mBundle);
        activity.setResult(Activity.RESULT_OK, returnIntent);
        activity.finish();
    }

    /**
     * Long clicks are ignored.
     */
    @Override
    public void onItemLongClick(View view, int position) {
    }
}
