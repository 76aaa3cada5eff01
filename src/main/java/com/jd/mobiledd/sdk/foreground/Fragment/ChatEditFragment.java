/*
 * Shows the recent chat history with one waiter, where messages can be selected and deleted, and
 * keeps the waiter's online icon current. onCreateView reads the waiter pin and flags from the
 * host intent and registers packetReceiver for the SDK packet broadcasts with this fragment as
 * listener. It then sets the title and icon and loads the last ten stored messages into the
 * adapter. For a pop waiter, a Handler polls the waiter's status: message 200 sends a status
 * request and reposts itself every 60 seconds, and each status reply pushes the next poll back to
 * 60 seconds. onResume and onPause report orders 44 and 45 to the chat service, and onDestroy
 * removes the polling message and the packet receiver.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.SdkPrefs;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.foreground.adapter.ChatEditMessageAdapter;
import com.jd.mobiledd.sdk.foreground.audio.Player;
import com.jd.mobiledd.sdk.foreground.audio.Recorder;
import com.jd.mobiledd.sdk.foreground.view.GestureDetectView;
import com.jd.mobiledd.sdk.foreground.view.ViewByWatchConnectivity;
import com.jd.mobiledd.sdk.cache.BitmapDownloader;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.message.receive.TcpDownWaiterStatus;
import com.jd.mobiledd.sdk.message.request.TcpUpWaiterStatus;
import com.jd.mobiledd.sdk.utils.ActivityTransitionUtils;
import com.jd.mobiledd.sdk.utils.DialogUtils;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.VibratorUtil;
import com.jd.mobiledd.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatEditFragment extends BaseFragment implements View.OnClickListener,
		PacketListener, GestureDetectView.GestureListener {
	
	private ForegroundPacketListenerBroadcast packetReceiver = new ForegroundPacketListenerBroadcast();
	
	private ViewByWatchConnectivity connectivityView;
	public String waiterPin ;

	private ImageView statusIcon;
	private TextView titleText;
	private View backButton;
	private TextView backLabel;

	private RelativeLayout bottomBar;
	private ImageView deleteButton;
	private View topView;
	private View emptyView;
	private TextView emptyText;
	private SharedPreferences preferences;
	private boolean popWaiter = false;
	
	
	int waiterStatus = 0;
	int unusedCount = 0;
	private boolean isResumed = true;
	private boolean isActive = true;
	private boolean keepAlive = false;
	public  String userId;
	private int waiterState;
	private HashMap<String, Object> cache = new HashMap<String, Object>();
	ForegroundAppSetting foregroundManager;

	// 当前聊天对象的pin
	private static String currentPin;

	/**
	 * Drives status polling for a pop waiter: what 200 sends one status request and reposts itself
	 * 60 seconds later, so polling continues until message 200 is removed, as onDestroy does.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:
				sendWaiterStatus();
				handler.sendEmptyMessageDelayed(200, 60000);
				break;

			default:
				break;
			}
		}
	};


	PullToRefreshListView	listView;
	ChatEditMessageAdapter adapter;
	List<Object> messages;
	int refreshMsgNum = 0;
	int systemMsgNum = 0;
	private BitmapDownloader dataLoader = new BitmapDownloader(
			getActivity(), new SmileyResultHandler(this));

	static int waitDelay = 1000;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d("ChatEditFragment","ChatEditFragment->onCreate() ------>");
		View rootView  = inflater.inflate(R.layout.chat_edit_fragment, container, false);
		Logger.d("ChatEditFragment","initView() ------>");
		
        preferences = getActivity().getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
        foregroundManager = ForegroundAppSetting.getInstance();
        userId = foregroundManager.userPin;
        
		connectivityView = (ViewByWatchConnectivity) rootView.findViewById(R.id.connectivity_view);
		//没网时显示图片
		boolean connectStatus  = isNetworkConnected(getActivity());
		if(connectStatus){
			connectivityView.setVisibility(View.GONE);
		}else{
			connectivityView.setVisibility(View.VISIBLE);
		}

		topView = rootView.findViewById(R.id.top_bar);
		backButton = rootView.findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		// The back arrow is hidden and the back label takes its place; onClick handles both the
		// same way.
		backButton.setVisibility(View.GONE);
		//增加点击&返回 标记
		backLabel = (TextView) rootView.findViewById(R.id.back_label);
	    backLabel.setVisibility(View.VISIBLE);
		backLabel.setOnClickListener(this);
        
		titleText = (TextView) rootView.findViewById(R.id.title_text);
		statusIcon = (ImageView) rootView.findViewById(R.id.status_icon);
		statusIcon.setVisibility(View.VISIBLE);

		listView = (PullToRefreshListView) rootView.findViewById(R.id.message_list);
		listView.setOnRefreshListener(new ChatEditRefreshListener(this, rootView));
		
		emptyView = rootView.findViewById(R.id.empty_view);
		emptyText = (TextView) rootView.findViewById(R.id.empty_text);
		
		bottomBar = (RelativeLayout) rootView.findViewById(R.id.bottom_bar);
		deleteButton = (ImageView) rootView.findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(this);
		
		Logger.d("ChatEditFragment", "ChatEditFragment: initFrist() ---------->");
		            // waiterPin comes from the mPopWaiterPin extra and is copied into
		            // foregroundManager.name, which the title, the status polling and the
		            // incoming-message checks read later.
		            Intent intent = getActivity().getIntent();
		            popWaiter = intent.getBooleanExtra("waiterIsPop", false);
		            waiterState = intent.getIntExtra("waiterState", 1);
		            waiterPin = intent.getStringExtra("mPopWaiterPin");
		            foregroundManager.name = waiterPin;
		        //注册广播
		        try {
		            IntentFilter filter = new IntentFilter();
		            filter.addAction("jd.im.sdk.packet.receive_aura");
		            filter.addAction("jd.im.sdk.packet.send_aura");
		            //注册广播
		            getActivity().registerReceiver(packetReceiver, filter);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		        //注册监听器
				packetReceiver.registerListener(this); 
		        
		        Logger.i("ChatEditFragment", "ChatEditFragment,PopWaiterStatus:"
		                + mainFragment.waiterState);
		        //加载状态刷新
		        if ("jdserver.com".equals(waiterPin)) {//队列待分配，特殊设置
		        	// For this pin the icon follows DateUtils.isServiceTime rather than
		        	// mainFragment.waiterState.
		        	statusIcon.setImageResource(DateUtils.isServiceTime() ? R.drawable.waiter_online
							: R.drawable.waiter_offline);
		        }else {
		        	statusIcon.setImageResource(mainFragment.waiterState == 0 ? R.drawable.waiter_offline
		                : R.drawable.waiter_online);
		        }
		        getActivity().getWindow().setSoftInputMode(
		                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
		                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		        
		        if(messages == null){
		        	messages = new ArrayList<Object>();
		        }
		        Logger.d("ChatEditFragment", "ChatEditFragment: initData() ---------->");
		        // selectedMessages is the same list later handed to the delete confirmation, so
		        // the adapter and the delete action share one set of selections.
		        adapter = new ChatEditMessageAdapter(getActivity(), this,
		        		listView.getRefreshableView(), messages, packetReceiver, selectedMessages, mainFragment.waiterIsPop);
		        listView.setAdapter(adapter);
		        //设置标题
		        if (mainFragment.waiterIsPop) {
					// Vendor and brand names carry a trailing bar and are put before the alias, or
					// before the name when the alias is empty; the vendor wins over the brand. For
					// example, vendor "ShopA" with alias "Amy" gives "ShopA|Amy", and with neither
					// vendor nor brand the title is just "Amy".
					String vendor = "";
					String proName = "";
					if (!TextUtils.isEmpty(mainFragment.popWaiterVenderName)) {
						vendor = mainFragment.popWaiterVenderName + "|";
					}
					if (!TextUtils.isEmpty(mainFragment.popWaiterBrandName)) {
						proName = mainFragment.popWaiterBrandName + "|";
					}
					if (TextUtils.isEmpty(vendor) && TextUtils.isEmpty(proName)) {// 商家和商品名均为空
						if (TextUtils.isEmpty(foregroundManager.alias)) {
							String waiterName = foregroundManager.name == null ? "" : foregroundManager.name;
							titleText.setText(waiterName);
						} else {
							String waiterName = foregroundManager.alias == null ? "" : foregroundManager.alias;
							titleText.setText(waiterName);
						}
					} else {
						if (TextUtils.isEmpty(foregroundManager.alias)) {
							String waiterName = foregroundManager.name == null ? "" : foregroundManager.name;
							// 优先显示商家
							if (!TextUtils.isEmpty(vendor)) {
								titleText.setText(vendor + waiterName);
							} else {								
								titleText.setText(proName + waiterName);
							}
						} else {
							String waiterName = foregroundManager.alias == null ? "" : foregroundManager.alias;
							// 优先显示商家
							if (!TextUtils.isEmpty(vendor)) {
								titleText.setText(vendor + waiterName);
							} else {
								titleText.setText(proName + waiterName);
							}
						}
					}
					
					// Sends the first status request at once and starts the handler loop one
					// second later.
					sendWaiterStatus();
					handler.sendEmptyMessageDelayed(200, 1000L);
				} else {
					titleText.setText("在线客服");
					statusIcon.setImageResource(DateUtils.isServiceTime() ? R.drawable.waiter_online
							: R.drawable.waiter_offline);
				}
		        
				// Non-pop chats use the fixed queue pin; the chosen pin is also stored in the
				// static currentPin for the incoming-message check.
				String waiterPin;
				if (mainFragment.waiterIsPop) {
					waiterPin = this.waiterPin;
				} else {
					waiterPin = "jdserver.com";
				}
				currentPin = waiterPin;

				// 设置当前聊天人
				foregroundManager.getUserStore().markChatMsgSendFailed(userId,
						waiterPin);
				
				// The history query uses foregroundManager.name, which onCreateView set from the
				// same intent extra.
				if (mainFragment.waiterIsPop) {
					waiterPin = foregroundManager.name;
				} else {
					waiterPin = "jdserver.com";
				}
				if (messages != null && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(waiterPin)) {
						messages.clear();
						int dbMsgCount = foregroundManager.getUserStore().getChatMsgCountWithUser(foregroundManager.userPin, waiterPin);
						Logger.d("ChatEditFragment", "ChatEditFragment: initData() dbMsgCount: " + dbMsgCount);
						// 只加载最近的10条
						int offset = dbMsgCount - 10;
						if (offset < 0) {
							offset = 0;
						}
						messages = foregroundManager
								.getUserStore().getChatMsgLimitExcludingKind(userId, waiterPin, offset, dbMsgCount - offset, "8");

					if (messages != null && messages.size() > 0 && adapter != null) {
						// 设置到界面里面
						adapter.setMessages(messages);
						// When the query returns null or an empty list, setMessages is skipped and
						// the adapter keeps the original list, which was just cleared.
						listView.getRefreshableView().setSelection(adapter.getCount()-1);
					}
				
				}
				
				// Dismisses the host's loading dialog once the view is built; onDestroy dismisses
				// it again only if it is still showing.
				mainFragment.loadingDialog.dismiss();
		return rootView;
	}

	@Override
	public void onDestroy() {
		Logger.d("ChatEditFragment", "ChatEditFragment: onDestroy --->");
		try {
			// Stops the status polling first, so no further request is queued while the receivers
			// are torn down.
			handler.removeMessages(200);
			try {
				getActivity().unregisterReceiver(packetReceiver);
			} catch (Exception e) {
			}
			packetReceiver.unregisterListener(this);
			
			
		} catch (Exception e) {
			Logger.i("ChatEditFragment: onDestroy -", e + "");
		}

		if (mainFragment.loadingDialog.isShowing()) {
			mainFragment.loadingDialog.dismiss();
		}

		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		try {
			ForegroundAppSetting settings = ForegroundAppSetting.getInstance();
            // Falls back to a new ServiceManager on the application context when the settings hold
            // none; order 44 here pairs with order 45 in onPause.
            ServiceManager reporter = settings.getChatManager();
            if (reporter == null) {
                reporter = new ServiceManager(getActivity().getApplicationContext());
            }
            reporter.sendOrder(44);
			// Clears any chat notification while this screen is in front.
			new Notifier(getActivity()).cancelNotification();
			
			isResumed = true;
		} catch (Exception e) {
		}
	
	
		super.onResume();
	}
	@Override
	public void onPause() {
		Logger.d("ChatEditFragment", "ChatEditFragment: onPause --->");
		try {
			// keepAlive starts false and nothing here sets it, so normally order 45 is sent and
			// isResumed is cleared, which mutes vibration and sound for incoming answers.
			if (!keepAlive) {
				ForegroundAppSetting settings = ForegroundAppSetting.getInstance();
				ServiceManager reporter = settings.getChatManager();
				if (reporter == null) {
					reporter = new ServiceManager(getActivity().getApplicationContext());
				}
				reporter.sendOrder(45);
				isResumed = false;
			}
			
			isActive = false;
			
		} catch (Exception e) {
		}
		
		super.onPause();
	}
	

	@Override
	public void onStop() {
		Logger.d("ChatEditFragment", "ChatActivity: onStop --->" + userId
				);
		
			// Resets any voice recording or playback when the fragment stops.
			Recorder.resetRecording();
			Player.resetPlayback();
		super.onStop();
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		int id = v.getId();
		List<String> selectedMessages = this.selectedMessages;
		// Finishes the host activity, then runs the exit transition on mainFragment.
		if (id == R.id.back_button || id == R.id.back_label) {
			getActivity().finish();
            ActivityTransitionUtils.exitTransition(mainFragment, v);
		} else if (id == R.id.delete_button) {
			FragmentActivity activity = getActivity();
			// Builds a confirmation dialog: the confirm button gets DeleteConfirmClickListener
			// with the current selection list, and the cancel button gets
			// ChatEditDismissClickListener.
			Dialog dialog = DialogUtils.createDialog(activity, R.layout.confirm_dialog);
			dialog.setCanceledOnTouchOutside(true);
			final Dialog dialog2 = dialog;
			TextView messageText = (TextView) dialog.findViewById(R.id.dialog_message);
			messageText.setText("确认删除选中的聊天记录？");

			Button confirmButton = (Button) dialog.findViewById(R.id.dialog_confirm);
			Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel);

			confirmButton.setOnClickListener(new DeleteConfirmClickListener(this, dialog2,
					selectedMessages));
			cancelButton.setOnClickListener(new ChatEditDismissClickListener(this, dialog2));
			dialog.show();
		}
	}


	private ArrayList<String> selectedMessages = new ArrayList<String>();

	@Override
	public void onHandlePacketMsg(BaseMessage msg) {
		if (msg != null) {
			try {
				// Only pushed answers trigger alerts, each one gated separately by its preference
				// being 1 and by isResumed.
				if (msg.type.equals("m_answer") || msg.type.equals("m_answer_seller")) { // 推送的消息
					
					if (SdkPrefs.getVibrationMode(getActivity(),foregroundManager.userPin) == 1
							&& isResumed) {

						// No alert for messages from the current chat partner, matched against
						// foregroundManager.name, or against currentPin when name is null.
						if (!msg.from
								.equals(foregroundManager.name != null ? foregroundManager.name
										: currentPin)) {
							VibratorUtil.vibrate(getActivity());
						}
					}
					if (SdkPrefs.getSoundMode(getActivity(),foregroundManager.userPin) == 1
							&& isResumed) {
						if (!msg.from
								.equals(foregroundManager.name != null ? foregroundManager.name
										: currentPin)) {
							foregroundManager.playMessageSound();
						}
					}
					
				}else if (msg.type.equals("m_waiter_status") && msg instanceof TcpDownWaiterStatus) {
					TcpDownWaiterStatus receivedMessage = (TcpDownWaiterStatus) msg;
					if (receivedMessage != null && receivedMessage.data !=null && receivedMessage.data.size()>0) {
						// Only the entry whose pin equals foregroundManager.name is applied:
						// status 0 shows offline, any other value shows online, and the stored
						// conversation status is updated; the loop stops at the first match.
						for(TcpDownWaiterStatus.Body bd:receivedMessage.data){
							//pin相同时替换
							
							if (bd.pin.equals(foregroundManager.name)) {
								if(bd.status==0){
									statusIcon.setImageResource(R.drawable.waiter_offline);
								}else{
									statusIcon.setImageResource(R.drawable.waiter_online);
								}
								//变更数据库状态
								IepChatList.Body ic = new IepChatList.Body();
								ic.id=bd.pin;
								ic.status = bd.status;
								foregroundManager.getUserStore().updateConversationItemStatus(ForegroundAppSetting.getInstance().userPin,ic);
								break;
							}
						}
					}
					// Any status reply restarts the 60-second countdown, so a pushed status delays
					// the next poll instead of adding a second one.
					handler.removeMessages(200);
				
					handler.sendEmptyMessageDelayed(200, 60000);
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	final void sendWaiterStatus() {
		String pin = foregroundManager.name;
		// Nothing is sent when no waiter pin is set; with no network the user gets a toast instead
		// of a request.
		if (!TextUtils.isEmpty(pin)) {
			try {
				TcpUpWaiterStatus mPopTcpUpWaiterStatus = (TcpUpWaiterStatus) MessageFactory
						.creatWaiterStatus(pin);
				if (!BaseApplication.isNetworkAvailable(getActivity())) {
					this.showToast("网络连接不可用，请稍候再试...");
				} else {
					foregroundManager.getChatManager().sendMessage(mPopTcpUpWaiterStatus);
				}
			} catch (NullPointerException e) {
				// A NullPointerException while building or sending removes status messages already
				// queued on the handler.
				handler.removeMessages(200);
			}
		}
	}

	@Override
	public final void onSwipeRight() {

	}

	@Override
	public final void onSwipeLeft(View mainLayout) {

	}

	@Override
	public final void onSwipeUp(View mainLayout) {

	}

	@Override
	public final void onSwipeDown(View mainLayout) {

	}

	@Override
	public final void onTap(View v) {
	}

	@Override
	public final void onNetworkConnected() {
		// Shows or hides the no-network banner set up in onCreateView.
		connectivityView.setVisibility(View.GONE);
	}

	@Override
	public final void onNetworkDisconnected() {
		connectivityView.setVisibility(View.VISIBLE);
	}

}
