/*
 * Retry handler installed by ProductInfoCallback after a failed load. It shows the spinner and
 * loading text again, then asks the adapter to refetch with that callback's tag, holder, message
 * and data.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

final class ProductRetryClickListener implements View.OnClickListener {
    final ProductInfoCallback callback;

    ProductRetryClickListener(ProductInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.holder.productLoadingBar.setVisibility(View.VISIBLE);
        callback.holder.productLoadingText.setText("正在加载，请稍后.....");
        callback.adapter.fetchProduct(callback.tag, callback.holder, callback.message,
                callback.data);
    }
}
