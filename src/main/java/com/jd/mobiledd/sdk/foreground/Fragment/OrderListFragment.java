/*
 * Shows the user's orders in a list so one can be picked to talk about. onCreateView wires the
 * views and starts a TBoOrderList request through requestOrderList; the answer goes to
 * OrderListCallback. Picking a row stores the order on ForegroundAppSetting and its id in
 * SdkPrefs, then calls the host's switchToFragment to open the chat page. Between onResume and
 * onPause the fragment receives packet broadcasts through packetListener and, for answer messages,
 * plays a sound or vibrates as the user's settings say. onResume sends 40 and onPause sends 41
 * through a ServiceManager.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.SdkPrefs;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.foreground.adapter.OrderListAdapter;
import com.jd.mobiledd.sdk.foreground.view.ViewByWatchConnectivity;
import com.jd.mobiledd.sdk.http.protocol.TBoOrderList;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.utils.VibratorUtil;

import java.util.ArrayList;

/**
 * OrderListFragment-订单列表
 */

public class OrderListFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PacketListener {
	ListView listView;
	OrderListAdapter adapter;
	ArrayList<IepOrderList.Body> orders = new ArrayList<IepOrderList.Body>();
	RelativeLayout contentLayout;
	private View closeView;
	private TextView titleText;
	private Button retryButton;
	private ViewByWatchConnectivity watchConnectivityView;

	/**
	 * A single request object is reused for every load, so requestOrderList cancels it before
	 * setting the user fields and executing it again.
	 */
	TBoOrderList orderListRequest = new TBoOrderList();
	private ForegroundAppSetting foregroundState;

	private String tag = "OrderListFragment";

	/**
	 * Gates sound and vibration in onHandlePacketMsg; onResume sets it true and onPause sets it
	 * false.
	 */
	private boolean resumed = true;

	/**
	 * Registered on every onResume and unregistered in onPause.
	 */
	private ForegroundPacketListenerBroadcast packetListener = new ForegroundPacketListenerBroadcast();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(tag, "OrderListFragment.onCreateView() ------>");

		View contentView = inflater.inflate(
				R.layout.order_list_fragment,
				container, false);

		Log.d(tag, "OrderListFragment.initView() ------>");
		foregroundState = ForegroundAppSetting.getInstance();

		closeView = contentView.findViewById(R.id.title_back);
		closeView.setOnClickListener(this);

		listView = (ListView) contentView.findViewById(R.id.order_list);
		listView.setOnItemClickListener(this);

		watchConnectivityView = (ViewByWatchConnectivity) contentView
				.findViewById(R.id.connectivity_tip);

		titleText = (TextView) contentView.findViewById(R.id.title_text);
		titleText.setText("选择订单");

		contentLayout = (RelativeLayout) contentView
				.findViewById(R.id.reload_layout);
		retryButton = (Button) contentView.findViewById(R.id.reload_button);
		retryButton.setOnClickListener(this);

		// Shows or hides the offline tip at once, before any onNetworkConnected or
		// onNetworkDisconnected call updates it.
		if (isNetworkConnected(this.getActivity())) {
			watchConnectivityView.setVisibility(View.GONE);
		} else {
			watchConnectivityView.setVisibility(View.VISIBLE);
		}

		Log.d(tag, "OrderListFragment.initData() ------>");
		adapter = new OrderListAdapter(this.getActivity(), orders);
		listView.setAdapter(adapter);

		// 让ListView滚动到最开始
		listView.setSelection(0);

		// The listener is set before requestOrderList, so the first answer reaches
		// OrderListCallback.
		OrderListCallback orderListListener = new OrderListCallback(this);
		orderListRequest.setOnEventListener(orderListListener);
		requestOrderList();

		return contentView;
	}

	private void requestOrderList() {
		// Hides the reload panel and shows the list again before each load, including a retry.
		contentLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		try {
			orderListRequest.cancel();
			orderListRequest.uid = ForegroundAppSetting.getInstance().userPin;
			orderListRequest.aid = ForegroundAppSetting.getInstance().userAid;
			mainFragment.loadingDialog.show();
			orderListRequest.execute();
		} catch (Exception ex) {
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.title_back) {
			getActivity().finish();
		} else if (id == R.id.reload_button) {

			mainFragment.loadingDialog.show();
			requestOrderList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		IepOrderList.Body order = (IepOrderList.Body) parent.getItemAtPosition(position);
		// Stored in orderBody, the same shared field that MainFragment.readIntent fills from the
		// "order" extra.
		ForegroundAppSetting.getInstance().orderBody = order;

		SdkPrefs.setOrderId(getActivity(), order.orderid);

		mainFragment.switchToFragment("ChatDialog");
	}

	/**
	 * 网络连接
	 */
	@Override
	public final void onNetworkConnected() {
		watchConnectivityView.setVisibility(View.GONE);
	}

	/**
	 * 网络断开
	 */
	@Override
	public final void onNetworkDisconnected() {
		watchConnectivityView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		try {
			IntentFilter packetFilter = new IntentFilter();
			packetFilter
					.addAction("jd.im.sdk.packet.send_aura");
			packetFilter
					.addAction("jd.im.sdk.packet.receive_aura");
			getActivity().registerReceiver(packetListener, packetFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		packetListener.registerListener(this);
		resumed = true;

		// Uses the chat manager held by ForegroundAppSetting, or a new ServiceManager on the
		// application context when none is held, so the call is made in both cases.
		ServiceManager reporter = ForegroundAppSetting.getInstance().getChatManager();
		if(reporter == null) {
			reporter = new ServiceManager(getActivity().getApplicationContext());
		}
		// Paired with 41 in onPause.
		reporter.sendOrder(40);

		new Notifier(getActivity()).cancelNotification();

		super.onResume();
	}

	@Override
	public void onPause() {
		try {
			// packetListener keeps this fragment as its listener until onDestroy, so this flag is
			// what silences messages after onPause.
			resumed = false;

			ServiceManager reporter = ForegroundAppSetting.getInstance().getChatManager();
			if(reporter == null) {
				reporter = new ServiceManager(getActivity().getApplicationContext());
			}
			reporter.sendOrder(41);
			// Unregistered here. onDestroy tries again inside its own try, because unregistering a
			// receiver that is not registered throws IllegalArgumentException.
			getActivity().unregisterReceiver(packetListener);

		} catch (Exception ex) {
		}

		super.onPause();
	}

	@Override
	public void onDestroy() {
		try {
			getActivity().unregisterReceiver(packetListener);
		} catch (Exception ex) {
		}

		// Removes this fragment from packetListener, which ends its packet callbacks.
		packetListener.unregisterListener(this);

		// Dismisses a loading dialog that a pending request has left showing.
		if (mainFragment.loadingDialog.isShowing()) {
			mainFragment.loadingDialog.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public void onHandlePacketMsg(BaseMessage msg) {
		// Only the answer types "m_answer" and "m_answer_seller" alert. A sound or vibration mode
		// of 1 for the current userPin turns that alert on; any other value leaves it off.
		if ((msg != null)
				&& (msg.type.equals("m_answer") || msg.type
						.equals("m_answer_seller"))) {

			int count = SdkPrefs.getSoundMode(getActivity(),
					this.foregroundState.userPin);
			if (count == 1 && this.resumed) {
				this.foregroundState.playMessageSound();
			}

			count = SdkPrefs.getVibrationMode(getActivity(),
					this.foregroundState.userPin);
			if (count == 1 && this.resumed) {
				VibratorUtil.vibrate(getActivity());
			}
		}
	}

}
