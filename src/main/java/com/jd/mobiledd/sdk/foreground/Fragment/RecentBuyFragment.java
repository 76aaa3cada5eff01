/*
 * Lists the user's recent purchases one page at a time so one of them can be sent into chat. The
 * list is a pull-to-refresh ListView: pulling from the top reloads page 1, and pulling from the
 * end asks for the next page. Each load goes through the shared TBoRecentBuy request, whose answer
 * goes to RecentBuyResponseHandler. Picking a row turns it into an IepGetProduct.Body on
 * ForegroundAppSetting, sets the host's action to the recent-buy action and switches to the chat
 * page. Packet broadcasts, the 40 and 41 orders, and sound and vibration follow the same onResume
 * and onPause pattern as the order list page.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.content.DialogInterface;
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.mobiledd.sdk.SdkPrefs;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.foreground.adapter.RecentBuyAdapter;
import com.jd.mobiledd.sdk.foreground.view.ViewByWatchConnectivity;
import com.jd.mobiledd.sdk.http.protocol.TBoRecentBuy;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.message.iep.receive.IepRecentBuy;
import com.jd.mobiledd.sdk.utils.VibratorUtil;

/**
 * RecentBuyFragment-最近购买列表
 */

public class RecentBuyFragment extends BaseFragment implements
		DialogInterface.OnCancelListener, View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		PacketListener {
	PullToRefreshListView listView;
	RecentBuyAdapter adapter;
	RelativeLayout contentLayout;
	private View closeView;
	private TextView titleText;
	private Button retryButton;
	private ViewByWatchConnectivity watchConnectivityView;

	TBoRecentBuy recentBuyRequest = new TBoRecentBuy();
	private ForegroundAppSetting foregroundState;

	private String tag = "RecentBuyFragment";

	/**
	 * True between onResume and onPause; onHandlePacketMsg alerts only in that window.
	 */
	private boolean resumed = true;

	private ForegroundPacketListenerBroadcast packetListener = new ForegroundPacketListenerBroadcast();
	/**
	 * Page number sent as pageIdx. onRefresh resets it or moves it forward, and a retry sends the
	 * current value again.
	 */
	int pageIndex = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(tag, "OrderListFragment.onCreateView() ------>");
		View contentView = inflater.inflate(R.layout.recent_buy_fragment,
				container, false);
		Log.d(tag, "OrderListFragment.initView() ------>");

		foregroundState = ForegroundAppSetting.getInstance();

		closeView = contentView.findViewById(R.id.title_back);
		closeView.setOnClickListener(this);

		listView = (PullToRefreshListView) contentView.findViewById(R.id.recent_buy_list);
		listView.setOnItemClickListener(this);
		// This fragment handles both pull directions in onRefresh.
		listView.setOnRefreshListener(this);

		adapter = new RecentBuyAdapter(this.getActivity());
		listView.setAdapter(adapter);

		watchConnectivityView = (ViewByWatchConnectivity) contentView
				.findViewById(R.id.connectivity_tip);

		titleText = (TextView) contentView.findViewById(R.id.title_text);
		titleText.setText("选择最近购买商品");

		contentLayout = (RelativeLayout) contentView
				.findViewById(R.id.reload_layout);
		retryButton = (Button) contentView.findViewById(R.id.reload_button);
		retryButton.setOnClickListener(this);

		if (isNetworkConnected(this.getActivity())) {
			watchConnectivityView.setVisibility(View.GONE);
		} else {
			watchConnectivityView.setVisibility(View.VISIBLE);
		}

		requestRecentBuys();
		
		RecentBuyResponseHandler recentBuyListener = new RecentBuyResponseHandler(this);
		recentBuyRequest.setOnEventListener(recentBuyListener);

		return contentView;
	}

	private void requestRecentBuys() {
		contentLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		try {
			// Cancels any pending load on the shared request object before reusing it with the new
			// pageIdx.
			recentBuyRequest.cancel();
			recentBuyRequest.uid = ForegroundAppSetting.getInstance().userPin;
			recentBuyRequest.aid = ForegroundAppSetting.getInstance().userAid;
			recentBuyRequest.pageIdx = pageIndex;

			recentBuyRequest.execute();
		} catch (Exception ex) {
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// 下拉刷新从第一页开始，上拉加载下一页
		if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView.getCurrentMode()) {
			pageIndex = 1;
		} else {
			pageIndex++;
		}

		requestRecentBuys();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.title_back) {
			getActivity().finish();
		} else if (id == R.id.reload_button) {
			// Retries the page in pageIndex without resetting it to 1.
			requestRecentBuys();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		IepRecentBuy.Body recentBuy = (IepRecentBuy.Body) parent
				.getItemAtPosition(position);

		// Only id, name, url, imgurl and price are copied into the product body; its other fields
		// keep their defaults.
		IepGetProduct.Body product = new IepGetProduct.Body();
		product.id = recentBuy.id;
		product.name = recentBuy.name;
		product.url = recentBuy.url;
		product.imgurl = recentBuy.imgurl;
		product.price = recentBuy.price;

		mainFragment.action = "com.jd.start.dd.recent.buy";
		// Replaces whatever productBody readIntent took from the "product" extra.
		ForegroundAppSetting.getInstance().productBody = product;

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

		// Falls back to a new ServiceManager on the application context when ForegroundAppSetting
		// holds none.
		ServiceManager reporter = ForegroundAppSetting.getInstance().getChatManager();
		if(reporter == null){
			reporter = new ServiceManager(getActivity().getApplicationContext());
		}
		reporter.sendOrder(40);

		new Notifier(getActivity()).cancelNotification();

		super.onResume();
	}

	@Override
	public void onPause() {
		try {
			resumed = false;
			ServiceManager reporter = ForegroundAppSetting.getInstance().getChatManager();
			if(reporter == null){
				reporter = new ServiceManager(getActivity().getApplicationContext());
			}
			reporter.sendOrder(41);
			// Unregistered here; the repeat in onDestroy is wrapped in a try because unregistering
			// twice throws.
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

		packetListener.unregisterListener(this);

		if (mainFragment.loadingDialog.isShowing()) {
			mainFragment.loadingDialog.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public void onHandlePacketMsg(BaseMessage msg) {
		// Only "m_answer" and "m_answer_seller" messages alert, each only when its per-user mode
		// is 1 and the fragment is resumed.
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

	@Override
	public void onCancel(DialogInterface dialog) {
		// Stops the pending load and ends the pull-to-refresh indicator, so the list is not left
		// in its refreshing state when the dialog is cancelled.
		recentBuyRequest.cancel();
		listView.onRefreshComplete();
	}

}
