/*
 * Receives the product lookup result for a chat message. On success with a result, it builds a
 * product body with name, display price and image url, stores it on the message, persists it
 * through ChatMessageDao, and posts ProductInfoUiUpdater to fill the row's views. The other
 * callbacks only log, and the four-argument onSuccess does nothing.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.utils.Logger;

final class ProductInfoCallback2 implements HttpTaskRunner.HttpResultListener {
    final MessageAdapter adapter;
    final ChatMessage message;
    final RecyclerView.ViewHolder holder;

    ProductInfoCallback2(MessageAdapter adapter, ChatMessage message, RecyclerView.ViewHolder holder) {
        this.adapter = adapter;
        this.message = message;
        this.holder = holder;
    }

    @Override
    public final void onSuccess(Object obj) {
        IepGetProduct iepGetProduct = (IepGetProduct) obj;
        // A null response or null result skips all the work, leaving the message's product body
        // and the row unchanged.
        if (iepGetProduct != null && iepGetProduct.result != null) {
            IepGetProduct.Body body = new IepGetProduct.Body();
            body.name = iepGetProduct.result.name;
            // price3 is used as it is when present; otherwise price2 is prefixed with the ¥ sign,
            // so "99.00" becomes "¥99.00".
            if (!TextUtils.isEmpty(iepGetProduct.result.price3)) {
                body.price2 = iepGetProduct.result.price3;
            } else {
                body.price2 = "¥" + iepGetProduct.result.price2;
            }
            body.imgurl = iepGetProduct.result.imgurl;
            this.message.mgProductBody = body;
            // The database is updated before the UI post, so the stored body is saved even when
            // the activity is null and no UI update follows.
            ChatMessageDao.getInst().updateChatMsgProduct(this.message.id, this.message);
            if (this.adapter.activity != null) {
                this.adapter.activity.runOnUiThread(new ProductInfoUiUpdater(this, iepGetProduct));
            }
        }
    }

    @Override
    public final void onSuccess(Object obj, int i, String str, String str2) {
    }

    @Override
    public final void onException(Exception exc) {
        Logger.d("getProductInfo() >>> exception is ", exc.toString());
    }

    @Override
    public final void onResult(int i, String str, String str2) {
        Logger.d("getProductInfo() >>> onResult is ", String.valueOf(i));
    }
}
