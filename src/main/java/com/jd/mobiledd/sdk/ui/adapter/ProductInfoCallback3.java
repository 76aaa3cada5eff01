/*
 * HTTP result listener for a product-info request tied to one chat message and one view holder. On
 * success it builds a product body from the response, stores it on the message and in the message
 * table, and then posts a ProductInfoUpdater to the UI thread to fill the holder's views.
 * Exceptions and results are only logged, and the four-argument success variant does nothing.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.utils.Logger;

final class ProductInfoCallback3 implements HttpTaskRunner.HttpResultListener {
    final ChatMessage message;
    final RecyclerView.ViewHolder holder;
    final ChatAdapter chatAdapter;

     ProductInfoCallback3(ChatAdapter chatadapter, ChatMessage chatmessage, RecyclerView.ViewHolder viewholder) {        
        chatAdapter = chatadapter;
        message = chatmessage;
        holder = viewholder;
    }

    @Override
    public final void onSuccess(Object obj) {
        IepGetProduct iepgetproduct = (IepGetProduct) obj;
        // A null response or a null result leaves the message, the stored row and the views
        // untouched.
        if (null != iepgetproduct && null != iepgetproduct.result) {
            IepGetProduct.Body body = new IepGetProduct.Body();
            body.name = iepgetproduct.result.name;
            // A non-empty price3 is kept as is. Otherwise price2 gets a yen sign (U+FFE5) in
            // front, so "99.00" becomes "￥99.00" and a null price2 becomes "￥null".
            if (!TextUtils.isEmpty(iepgetproduct.result.price3)) {
                body.price2 = iepgetproduct.result.price3;
            } else {
                body.price2 = "\uFFE5" + iepgetproduct.result.price2;
            }
            body.imgurl = iepgetproduct.result.imgurl;
            message.mgProductBody = body;
            ChatMessageDao.getInst().updateChatMsgProduct(message.id, message);
            if (null != chatAdapter.activity) {
                // View updates are posted to the main thread because this callback may run on a
                // worker thread; nothing is posted once the activity reference is null.
                chatAdapter.activity.runOnUiThread(new ProductInfoUpdater(this, iepgetproduct));
            }
        }
    }

    @Override
    public final void onSuccess(Object obj, int i, String s, String s1) {
    }

    @Override
    public final void onException(Exception exception) {
        Logger.d("getProductInfo() >>> exception is ", String.valueOf(exception.toString()));
    }

    @Override
    public final void onResult(int i, String s, String s1) {
        Logger.d("getProductInfo() >>> onResult is ", String.valueOf(i));
    }
}
