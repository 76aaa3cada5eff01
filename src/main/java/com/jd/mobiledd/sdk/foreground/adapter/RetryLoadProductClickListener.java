package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

/**
 * Shows the spinner again and repeats loadProductInfo with the same product id, holder and
 * messages.
 */
final class RetryLoadProductClickListener implements View.OnClickListener {
    final ProductInfoResponseHandler parent;

    RetryLoadProductClickListener(ProductInfoResponseHandler parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        // Passing 0 here means View.VISIBLE.
        this.parent.holder.productLoadingProgress.setVisibility(0);
        this.parent.holder.loadingText.setText("正在加载，请稍后.....");
        this.parent.adapter.loadProductInfo(this.parent.productId, this.parent.holder, this.parent.message, this.parent.baseMessage);
    }
}
