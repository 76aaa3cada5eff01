/*
 * Receives the HTTP result of a product lookup for one chat message. On success it copies name,
 * display price and image url into a new IepGetProduct.Body, attaches it to the message, saves it
 * through ChatMessageDao, then posts a ProductViewUpdateRunnable to the UI thread to fill the
 * bound holder. onResult and onException only log; the four-argument onSuccess does nothing.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.utils.Logger;

/**
 * * 商品结构化信息的回调
 */
class ProductInfoCallback implements HttpTaskRunner.HttpResultListener {

    final ChatMessageAdapter adapter;

    final ChatMessage message;
    final RecyclerView.ViewHolder holder;

    ProductInfoCallback(ChatMessageAdapter adapter, ChatMessage message, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.message = message;
        this.holder = holder;
    }

    @Override
    public final void onResult(int state, String errorMessage, String encryptParams) {
        Logger.e("getProductInfo() >>> onResult is ", String.valueOf(state));
    }

    @Override
    public final void onSuccess(Object entityResponse) {
        IepGetProduct response = (IepGetProduct)entityResponse;
        if (response != null && response.result != null) {
            IepGetProduct.Body body = new IepGetProduct.Body();
            body.name = response.result.name;
            // A non-empty price3 is used as is; otherwise price2 gets a ¥ prefix, so an empty
            // price3 with price2 "12.50" is stored as "¥12.50".
            if (!TextUtils.isEmpty(response.result.price3)) {
                body.price2 = response.result.price3;
            } else {
                body.price2 = "¥" + response.result.price2;
            }
            body.imgurl = response.result.imgurl;
            message.mgProductBody = body;
            ChatMessageDao.getInst().updateChatMsgProduct(message.id, message);

            // The database write comes before this check, so the product is saved even when no
            // activity is there to show it.
            if (adapter.mChatActivity != null) {
                adapter.mChatActivity.runOnUiThread(new ProductViewUpdateRunnable(this, response));
            }
        }
    }

    @Override
    public final void onSuccess(Object entityResponse, int arg1, String arg2, String arg3) {
    }

    @Override
    public final void onException(Exception exception) {
        Logger.e("getProductInfo() >>> exception is ", exception.toString());
    }
}
