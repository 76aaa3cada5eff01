/*
 * Retry click that ProductInfoResponseHandler sets after a failed product load. It shows the
 * spinner and loading text again, then asks the adapter to load the same productId into the same
 * holder, message and baseMessage.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

final class RetryLoadProductClickListener implements View.OnClickListener {
    final ProductInfoResponseHandler parent;

    RetryLoadProductClickListener(ProductInfoResponseHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        this.parent.holder.productLoadingProgress.setVisibility(View.VISIBLE);
        this.parent.holder.loadingText.setText("正在加载，请稍后.....");
        this.parent.adapter.loadProductInfo(this.parent.productId, this.parent.holder, this.parent.message, this.parent.baseMessage);
    }
}
