package com.jd.mobiledd.sdk.foreground.Fragment;

import android.os.Message;
import android.view.View;

import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoOrderList;

import java.util.ArrayList;

/**
 * Handles the order list response: it shows orders, opens ChatDialog when there are none, or shows
 * the error view.
 */
final class OrderListCallback implements HttpTaskRunner.ResponseCallback
{
	final OrderListFragment fragment;
	
	OrderListCallback(OrderListFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final void onFinished(Message msg)
	{
		// Only what == 0 with a payload is handled. Anything else leaves the screen as it is.
		if (msg.what == 0 && msg.obj != null)
		{
			
			try
			{
				if (msg.obj instanceof TBoOrderList)
				{
					if (fragment.orderListProtocol.responseSuccess())
					{

						if (fragment.orderListProtocol.mIepOrderList!=null&&fragment.orderListProtocol.mIepOrderList.body!=null) 
						{
							// An empty order list goes straight to ChatDialog.
							if (fragment.orderListProtocol.mIepOrderList.body.size()==0) 
							{
								fragment.parentActivity.showFragment("ChatDialog");
								fragment.parentActivity.progressDialog.dismiss();
							}else
							{
								fragment.parentActivity.progressDialog.dismiss();
								// The adapter gets a new list, not the protocol's own.
								ArrayList isCheckOrder =new ArrayList();
								isCheckOrder.addAll(fragment.orderListProtocol.mIepOrderList.body);
								fragment.orderAdapter.setOrders(isCheckOrder);
								fragment.orderListView.setSelection(0);
								fragment.orderAdapter.notifyOrdersChanged();
							}
						}else {
							fragment.parentActivity.showFragment("ChatDialog");
						}
						
					
					}else {
						// A failed response or an unexpected payload type shows the error view and
						// hides the list.
						fragment.parentActivity.progressDialog.dismiss();
						fragment.errorView.setVisibility(View.VISIBLE);
						fragment.orderListView.setVisibility(View.GONE);
					}
				}else {
					fragment.parentActivity.progressDialog.dismiss();
					fragment.errorView.setVisibility(View.VISIBLE);
					fragment.orderListView.setVisibility(View.GONE);
				}
			} catch (Exception e)
			{
			}
		}
		
	}
	
	
	
}
