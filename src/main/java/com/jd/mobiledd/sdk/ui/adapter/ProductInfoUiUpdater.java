/*
 * Fills the product card of a text message row on the UI thread from a product lookup result. It
 * does nothing when the activity is null or destroyed. It picks the received or sent text holder
 * by type and sets name, price and image by the same rules for either, and any other holder type
 * is left alone.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.utils.ImageLoader;
import com.jd.mobiledd.sdk.utils.Logger;

final class ProductInfoUiUpdater implements Runnable {
    final ProductInfoCallback2 callback;
    final IepGetProduct product;

    ProductInfoUiUpdater(ProductInfoCallback2 callback, IepGetProduct iepGetProduct) {
        this.callback = callback;
        this.product = iepGetProduct;
    }

    @Override
    public final void run() {
        // This check runs on the UI thread just before any view is touched, after the network
        // result has arrived, so a screen that closed in the meantime is skipped.
        if (this.callback.adapter.activity != null && !this.callback.adapter.activity.checkDestroyed()) {
            if (this.callback.holder instanceof MessageAdapter.LeftTextViewHolder) {
                MessageAdapter.LeftTextViewHolder leftTextViewHolder = (MessageAdapter.LeftTextViewHolder) this.callback.holder;
                // product.result is read without a null check here; ProductInfoCallback2 posts
                // this runnable only after checking that result is non-null.
                leftTextViewHolder.productName.setText(this.product.result.name);
                try {
                    // Price choice: price3 as it is if non-empty, else "¥" + price2 if price2 is
                    // non-empty, else the no-price string. For example, price3 "" with price2
                    // "12.5" shows "¥12.5".
                    if (!TextUtils.isEmpty(this.product.result.price3)) {
                        leftTextViewHolder.productPrice.setText(this.product.result.price3);
                    } else if (!TextUtils.isEmpty(this.product.result.price2)) {
                        leftTextViewHolder.productPrice.setText("¥" + this.product.result.price2);
                    } else {
                        leftTextViewHolder.productPrice.setText(this.callback.adapter.activity.getString(R.string.jd_browse_product_no_price));
                    }
                } catch (Exception e) {
                    Logger.d(MessageAdapter.TAG, e.toString());
                    leftTextViewHolder.productPrice.setText(this.callback.adapter.activity.getString(R.string.jd_browse_product_no_price));
                }
                // An empty image url keeps whatever the image view already shows; otherwise the
                // image loads with the default download icon as placeholder.
                if (!TextUtils.isEmpty(this.product.result.imgurl)) {
                    ImageLoader.loadWithPlaceholder(this.callback.adapter.activity, this.product.result.imgurl, leftTextViewHolder.productImage, R.drawable.jd_dongdong_sdk_default_download_icon);
                }
            } else if (this.callback.holder instanceof MessageAdapter.RightTextViewHolder) {
                MessageAdapter.RightTextViewHolder rightTextViewHolder = (MessageAdapter.RightTextViewHolder) this.callback.holder;
                rightTextViewHolder.productName.setText(this.product.result.name);
                try {
                    if (!TextUtils.isEmpty(this.product.result.price3)) {
                        rightTextViewHolder.productPrice.setText(this.product.result.price3);
                    } else if (!TextUtils.isEmpty(this.product.result.price2)) {
                        rightTextViewHolder.productPrice.setText("¥" + this.product.result.price2);
                    } else {
                        rightTextViewHolder.productPrice.setText(this.callback.adapter.activity.getString(R.string.jd_browse_product_no_price));
                    }
                } catch (Exception e2) {
                    Logger.d(MessageAdapter.TAG, e2.toString());
                    rightTextViewHolder.productPrice.setText(this.callback.adapter.activity.getString(R.string.jd_browse_product_no_price));
                }
                if (!TextUtils.isEmpty(this.product.result.imgurl)) {
                    ImageLoader.loadWithPlaceholder(this.callback.adapter.activity, this.product.result.imgurl, rightTextViewHolder.productImage, R.drawable.jd_dongdong_sdk_default_download_icon);
                }
            }
        }
    }
}
