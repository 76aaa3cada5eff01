/*
 * Handles the finished order-list HTTP request for OrderListFragment. A successful response with
 * orders fills the adapter's list and scrolls to the top; a successful response with a missing or
 * empty body switches the main fragment to "ChatDialog"; any failure shows the content layout in
 * place of the list. Each branch dismisses the loading dialog.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.os.Message;
import android.view.View;

import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoOrderList;


final class OrderListCallback implements HttpTaskRunner.TaskEventListener
{
	final OrderListFragment fragment;
	
	OrderListCallback(OrderListFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final void onFinished(Message msg)
	{
		// Only CODE_OK with a payload is parsed. Anything else shows the error view.
		if (msg.what == HttpTaskRunner.CODE_OK && msg.obj != null)
		{
			
			// An exception in here is caught and dropped, leaving the views as far as the code
			// got.
			try
			{
				// msg.obj only gates by type; the orders are read from fragment.orderListRequest.
				if (msg.obj instanceof TBoOrderList)
				{
					if (fragment.orderListRequest.responseSuccess())
					{

						if (fragment.orderListRequest.mIepOrderList!=null&&fragment.orderListRequest.mIepOrderList.body!=null) 
						{
							if (fragment.orderListRequest.mIepOrderList.body.size()==0) 
							{
								fragment.mainFragment.switchToFragment("ChatDialog");
								fragment.mainFragment.loadingDialog.dismiss();
							}else
							{
								fragment.mainFragment.loadingDialog.dismiss();
								// The adapter's list gets a copy of the orders, not the protocol's own list.
								fragment.orders.clear();
								fragment.orders.addAll(fragment.orderListRequest.mIepOrderList.body);
								fragment.listView.setSelection(0);
								fragment.adapter.notifyDataSetChanged();
							}
						}else {
							fragment.mainFragment.switchToFragment("ChatDialog");
							fragment.mainFragment.loadingDialog.dismiss();
						}
						
					
					}else {
						// A false responseSuccess gets the same error view as a failed request.
						fragment.mainFragment.loadingDialog.dismiss();
						fragment.contentLayout.setVisibility(View.VISIBLE);
						fragment.listView.setVisibility(View.GONE);
					}
				}else {
					fragment.mainFragment.loadingDialog.dismiss();
					fragment.contentLayout.setVisibility(View.VISIBLE);
					fragment.listView.setVisibility(View.GONE);
				}
			} catch (Exception e)
			{
			}
		}else {
			fragment.mainFragment.loadingDialog.dismiss();
			fragment.contentLayout.setVisibility(View.VISIBLE);
			fragment.listView.setVisibility(View.GONE);
		}
		
	}
	
	
	
}
