/*
 * Runnable posted by ProductInfoCallback3 that writes fetched product details into a chat
 * message's text row. It does nothing if the adapter's activity is null or destroyed. For a left
 * or right text holder it sets the product name, picks a price string and starts an image load;
 * any other holder type is ignored. Both branches apply the same rules, each to its own holder
 * type.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.utils.ImageLoader;
import com.jd.mobiledd.sdk.utils.Logger;

 final class ProductInfoUpdater implements Runnable {
    final ProductInfoCallback3 callback;
    final IepGetProduct product;

     ProductInfoUpdater(ProductInfoCallback3 productinfocallback3, IepGetProduct iepgetproduct) {        
        callback = productinfocallback3;
        product = iepgetproduct;
    }

    @Override
    public final void run() {
        // The result can arrive after the screen has closed, so the destroyed check skips all view
        // and image-load work in that case.
        if (null != callback.chatAdapter.activity && !callback.chatAdapter.activity.checkDestroyed()) {
            if (callback.holder instanceof ChatAdapter.TextLeftViewHolder) {
                ChatAdapter.TextLeftViewHolder textleftviewholder1 = (ChatAdapter.TextLeftViewHolder) callback.holder;
                textleftviewholder1.productName.setText(product.result.name);
                try {
                    // Price order: price3 as given, then price2 with a yen sign, then the no-price
                    // string. For example, an empty price3 and a price2 of "12.50" show "￥12.50".
                    if (!TextUtils.isEmpty(product.result.price3)) {
                        textleftviewholder1.productPrice.setText(product.result.price3);
                    } else if (!TextUtils.isEmpty(product.result.price2)) {
                        textleftviewholder1.productPrice.setText("\uFFE5" + product.result.price2);
                    } else {
                        textleftviewholder1.productPrice.setText(callback.chatAdapter.activity.getString(R.string.jd_browse_product_no_price));
                    }
                } catch (Exception expetion) {
                    Logger.d(ChatAdapter.TAG, expetion.toString());
                    textleftviewholder1.productPrice.setText(callback.chatAdapter.activity.getString(R.string.jd_browse_product_no_price));
                }
                // An empty or null image URL skips loading, which leaves whatever image the view
                // already shows.
                if (!TextUtils.isEmpty(product.result.imgurl)) {
                    ImageLoader.loadWithPlaceholder(callback.chatAdapter.activity, product.result.imgurl, textleftviewholder1.productImage, R.drawable.jd_dongdong_sdk_default_download_icon);
                }
            } else if (callback.holder instanceof ChatAdapter.TextRightViewHolder) {
                ChatAdapter.TextRightViewHolder textrightviewholder1 = (ChatAdapter.TextRightViewHolder) callback.holder;
                textrightviewholder1.productName.setText(product.result.name);
                try {
                    if (!TextUtils.isEmpty(product.result.price3)) {
                        textrightviewholder1.productPrice.setText(product.result.price3);
                    } else if (!TextUtils.isEmpty(product.result.price2)) {
                        textrightviewholder1.productPrice.setText("\uFFE5" + product.result.price2);
                    } else {
                        textrightviewholder1.productPrice.setText(callback.chatAdapter.activity.getString(R.string.jd_browse_product_no_price));
                    }
                } catch (Exception exception) {
                    Logger.d(ChatAdapter.TAG, exception.toString());
                    textrightviewholder1.productPrice.setText(callback.chatAdapter.activity.getString(R.string.jd_browse_product_no_price));
                }
                if (!TextUtils.isEmpty(product.result.imgurl)) {
                    ImageLoader.loadWithPlaceholder(callback.chatAdapter.activity, product.result.imgurl, textrightviewholder1.productImage, R.drawable.jd_dongdong_sdk_default_download_icon);
                }

            }
        }
    }
}
