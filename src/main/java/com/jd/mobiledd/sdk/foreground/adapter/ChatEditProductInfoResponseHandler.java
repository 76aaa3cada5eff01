/*
 * Handles the HTTP reply to a product-info request made for one chat row. When the task finishes
 * with CODE_OK and a TBoGetProductInfo result, a successful response copies the product into the
 * message's UI data and writes the message back through the user store. It then swaps the row's
 * loading layout for the product layout filled by showProduct. An unsuccessful response turns the
 * loading text into a retry prompt, and the constructor's arguments are kept so the retry can
 * repeat the same request.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.os.Message;
import android.view.View;

import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoGetProductInfo;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.VerForDBorUi;

final class ChatEditProductInfoResponseHandler implements HttpTaskRunner.TaskEventListener{
	
	private String lastId;
	
	final ChatEditMessageAdapter adapter;
	
	final ChatEditMessageAdapter.ViewHolder holder;
	
	final String itemId;
	
	final VerForDBorUi verInfo;
	
	final BaseMessage message;
	
	final TBoGetProductInfo productInfo;
	
	/**
	 * 构造函数
	 * 用于处理TBO响应
	 * @param adapter
	 * @param itemId
	 * @param productInfo
	 * @param verInfo
	 * @param message
	 * @param holder
	 */
	ChatEditProductInfoResponseHandler(ChatEditMessageAdapter adapter, String itemId, TBoGetProductInfo productInfo, VerForDBorUi verInfo, BaseMessage message, ChatEditMessageAdapter.ViewHolder holder){
		this.adapter = adapter;
		this.itemId = itemId;
		this.productInfo = productInfo;
		this.verInfo = verInfo;
		this.message = message;
		this.holder = holder;
		lastId = itemId;
	}

	@Override
	public final void onFinished(final Message msg) {
		// Any exception in the body is caught and dropped, so a failed store write or view update
		// can leave the row partly updated with no error shown.
		try{
			// Only a CODE_OK result carrying a TBoGetProductInfo is handled; other results
			// leave the loading view as is.
			if (msg.what == HttpTaskRunner.CODE_OK && msg.obj != null 
					&& msg.obj instanceof TBoGetProductInfo) {
				// Success is judged from the TBoGetProductInfo given to the constructor, not from
				// msg.obj.
				if (productInfo.responseSuccess()) {
					verInfo.iepGetProduct = productInfo.mIepGetProduct;
                    // 更新对应的message的商品信息
                    ForegroundAppSetting.getInstance().getUserStore().updateChatMsg(message.msg_id, message);
					holder.productLoadingLayout.setVisibility(View.GONE);
					holder.productInfoLayout.setVisibility(View.VISIBLE);
					ChatEditMessageAdapter.showProduct(adapter, holder, productInfo.mIepGetProduct);
				} else {
					// On failure the spinner is hidden and the text becomes a retry prompt; its
					// RetryLoadClickListener reuses this handler's itemId, holder, verInfo and
					// message.
					String error_info = productInfo.mErrorInfo;
					holder.productLoadingBar.setVisibility(View.GONE);
					holder.productLoadingText.setText("加载信息失败,点击重新加载");
					holder.productLoadingText.setOnClickListener(new RetryLoadClickListener(this));
				}
			}
		}catch(Exception e){}
	}
}
