/*
 * Finishes one product-info request for a chat row. An OK reply with a successful body stores the
 * product on the message, saves the message through the user store, swaps the loading layout for
 * the info layout and binds the product. An unsuccessful body hides the spinner and turns the
 * loading text into a retry control that reloads through RetryLoadProductClickListener. The data
 * is read from the productInfo captured at construction; responseMessage.obj is only type-checked.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.os.Message;
import android.view.View;

import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoGetProductInfo;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.VerForDBorUi;

final class ProductInfoResponseHandler implements HttpTaskRunner.TaskEventListener {
    final String productId;
    final HistoryMessageAdapter adapter;
    final VerForDBorUi message;
    final BaseMessage baseMessage;
    final HistoryMessageAdapter.ViewHolder holder;
    final TBoGetProductInfo productInfo;

    ProductInfoResponseHandler(HistoryMessageAdapter adapter, TBoGetProductInfo productInfo, VerForDBorUi message,
                               BaseMessage baseMessage, HistoryMessageAdapter.ViewHolder holder, String productId) {
        this.adapter = adapter;
        this.productInfo = productInfo;
        this.message = message;
        this.baseMessage = baseMessage;
        this.holder = holder;
        this.productId = productId;
    }

    @Override
    public void onFinished(Message responseMessage) {
        try {
            // A reply with what other than CODE_OK, or without a TBoGetProductInfo in obj, changes
            // nothing, so the loading view stays.
            if (HttpTaskRunner.CODE_OK == responseMessage.what && null != responseMessage.obj && responseMessage.obj instanceof TBoGetProductInfo) {
                if (this.productInfo.responseSuccess()) {
                    this.message.iepGetProduct = this.productInfo.mIepGetProduct;

                    try {
                        // A failed save is ignored, and the row is still switched to the loaded
                        // layout.
                        ForegroundAppSetting.getInstance().getUserStore().updateChatMsg(this.baseMessage.msg_id, this.baseMessage);
                    } catch (Exception e) {
                    }

                    // The holder's views are changed directly here, so onFinished has to run on
                    // the UI thread.
                    this.holder.productLoadingLayout.setVisibility(View.GONE);
                    this.holder.productInfoLayout.setVisibility(View.VISIBLE);
                    this.adapter.bindProduct(this.holder, this.productInfo.mIepGetProduct);
                } else {
                    String error = this.productInfo.mErrorInfo;
                    this.holder.productLoadingProgress.setVisibility(View.GONE);
                    this.holder.loadingText.setText("加载信息失败,点击重新加载");
                    // This replaces any earlier click listener on loadingText.
                    this.holder.loadingText.setOnClickListener(new RetryLoadProductClickListener(this));
                }
            }
        } catch (Exception e) {
        }
    }
}
