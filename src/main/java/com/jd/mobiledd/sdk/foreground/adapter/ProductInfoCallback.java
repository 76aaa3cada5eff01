/*
 * Completion listener for one product-info HTTP task tied to one chat row. On a successful
 * response it stores the returned product on the message's VerForDBorUi and writes the message
 * back to the user store under its msg_id. It then swaps the row from the loading layout to the
 * product card and fills the card. On a failed response it hides the spinner and turns the loading
 * text into a retry link; ProductRetryClickListener then calls fetchProduct again with the tag,
 * holder, message and data kept here.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.os.Message;
import android.view.View;

import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoGetProductInfo;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.VerForDBorUi;

final class ProductInfoCallback implements HttpTaskRunner.TaskEventListener {
    final ChatMessageAdapter adapter;
    final String tag;
    final TBoGetProductInfo task;
    final VerForDBorUi message;
    final BaseMessage data;
    final ChatMessageAdapter.ViewHolder holder;
    private String cachedTag;

    ProductInfoCallback(ChatMessageAdapter adapter, String tag, TBoGetProductInfo task, VerForDBorUi message,
                        BaseMessage data, ChatMessageAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.tag = tag;
        this.task = task;
        this.message = message;
        this.data = data;
        this.holder = holder;
        cachedTag = tag;
    }

    @Override
    public void onFinished(Message msg) {
        try {
            // Only CODE_OK with a TBoGetProductInfo object is handled. Any other response leaves
            // the row unchanged.
            if (msg.what == HttpTaskRunner.CODE_OK) {
                // msg.obj is only type-checked here; the result itself is read from the task
                // captured at construction, not from msg.obj.
                if (msg.obj != null && msg.obj instanceof TBoGetProductInfo) {
                    // 请求成功
                    if (task.responseSuccess()) {
                        message.iepGetProduct = task.mIepGetProduct;
                        ForegroundAppSetting.getInstance().getUserStore().updateChatMsg(data.msg_id, data);
                        holder.productLoadingLayout.setVisibility(View.GONE);
                        holder.productInfoLayout.setVisibility(View.VISIBLE);
                        ChatMessageAdapter.showProductCard(adapter, holder, task.mIepGetProduct);
                    } else {
                        String errorInfo = task.mErrorInfo;
                        holder.productLoadingBar.setVisibility(View.GONE);
                        holder.productLoadingText.setText("加载信息失败,点击重新加载");
                        // Each failure installs a fresh retry listener bound to this callback, so
                        // a retry reuses the same tag, holder, message and data.
                        holder.productLoadingText.setOnClickListener(new ProductRetryClickListener(this));
                    }
                }
            }
        } catch (Exception e) {
            // do nothing
        }
    }
}
