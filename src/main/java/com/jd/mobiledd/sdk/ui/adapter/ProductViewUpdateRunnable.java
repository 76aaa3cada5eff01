/*
 * Runs on the UI thread after a product lookup succeeds and writes the product's name, price and
 * image into the view holder captured by its ProductInfoCallback. It does nothing if the chat
 * activity is null or destroyed, or if the holder is neither a left nor a right text holder. Both
 * branches apply the same rules to their own holder type.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.utils.ImageLoader;
import com.jd.mobiledd.sdk.utils.Logger;

class ProductViewUpdateRunnable implements Runnable {
    final ProductInfoCallback callback;
    final IepGetProduct product;

    ProductViewUpdateRunnable(ProductInfoCallback callback, IepGetProduct product) {
        this.callback = callback;
        this.product = product;
    }

    @Override
    public final void run() {
        // Checked when the runnable executes, not when it was posted, since the activity may be
        // destroyed in between.
        if (callback.adapter.mChatActivity != null && !callback.adapter.mChatActivity.checkDestroyed()) {
            if (callback.holder instanceof ChatMessageAdapter.LeftTextViewHolder) {
                ChatMessageAdapter.LeftTextViewHolder holder = (ChatMessageAdapter.LeftTextViewHolder) callback.holder;
                holder.productName.setText(product.result.name);

                try {
                    // Non-empty price3 is shown as is, else non-empty price2 with a ¥ prefix, else
                    // the no-price string; for example an empty price3 and price2 "99" shows
                    // "¥99".
                    if (!TextUtils.isEmpty(product.result.price3)) {
                        holder.productPrice.setText(product.result.price3);
                    } else if (!TextUtils.isEmpty(product.result.price2)) {
                        holder.productPrice.setText("¥" + product.result.price2);
                    } else {
                        holder.productPrice.setText(callback.adapter.mChatActivity.getString(R.string.jd_browse_product_no_price));
                    }
                } catch (Exception exception) {
                    // Any exception while choosing the price falls back to the no-price string.
                    Logger.e(ChatMessageAdapter.TAG, exception.toString());
                    holder.productPrice.setText(callback.adapter.mChatActivity.getString(R.string.jd_browse_product_no_price));
                }

                // Without an image url productImage is left as it was; otherwise the image loads
                // with the default download icon as placeholder.
                if (!TextUtils.isEmpty(product.result.imgurl))
                    ImageLoader.loadWithPlaceholder(callback.adapter.mChatActivity, product.result.imgurl, holder.productImage, R.drawable.jd_dongdong_sdk_default_download_icon);
            } else if (callback.holder instanceof ChatMessageAdapter.RightTextViewHolder) {
                // Same name, price and image rules as the left branch, applied to the right-side
                // holder.
                ChatMessageAdapter.RightTextViewHolder holder = (ChatMessageAdapter.RightTextViewHolder) callback.holder;
                holder.productName.setText(product.result.name);

                try {
                    if (!TextUtils.isEmpty(product.result.price3)) {
                        holder.productPrice.setText(product.result.price3);
                    } else if (!TextUtils.isEmpty(product.result.price2)) {
                        holder.productPrice.setText("¥" + product.result.price2);
                    } else {
                        holder.productPrice.setText(callback.adapter.mChatActivity.getString(R.string.jd_browse_product_no_price));
                    }
                } catch (Exception exception) {
                    Logger.e(ChatMessageAdapter.TAG, exception.toString());
                    holder.productPrice.setText(callback.adapter.mChatActivity.getString(R.string.jd_browse_product_no_price));
                }

                if (!TextUtils.isEmpty(product.result.imgurl))
                    ImageLoader.loadWithPlaceholder(callback.adapter.mChatActivity, product.result.imgurl, holder.productImage, R.drawable.jd_dongdong_sdk_default_download_icon);
            }
        }
    }
}
