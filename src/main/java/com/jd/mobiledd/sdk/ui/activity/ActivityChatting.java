/*
 * Runs one chat session between the signed-in user (UserSession pin) and a single vender, whose id
 * is in mVenderId. History comes from ChatMessageDao in pages of INCREMENTAL rows into
 * mChatDataArrays, which ChatMessageAdapter shows in the RecyclerView. Outgoing text, files and
 * products go through the adapter or ServiceManager on background executors. Server packets arrive
 * in onServiceReceivedPacket and are routed by their type string, and auth and scroll events
 * arrive in onEventMainThread. Background work hands UI updates back through the main-thread
 * mHandler, using what codes for scrolling, auth, send timeouts, waiter-status polling and rating
 * updates. mVenderId, mWaiterAppId and mGroupId are shared by all of these, and vender-info,
 * transfer and shunt replies can change them during the session.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.ThreadPool.ActivityTaskExecutor;
import com.jd.mobiledd.sdk.ThreadPool.DBTaskExecutor;
import com.jd.mobiledd.sdk.ThreadPool.ImageTaskExecutor;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.listener.EndlessScrollListener;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.db.ProtocolConvertBeanUtils;
import com.jd.mobiledd.sdk.db.bean.ChatListItemSummaryEntry;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.http.base.BaseEntry;
import com.jd.mobiledd.sdk.http.base.BaseHttpUtil;
import com.jd.mobiledd.sdk.http.base.HttpTaskExecutor;
import com.jd.mobiledd.sdk.http.protocol.TBoGetForm;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.BaseUpMessage;
import com.jd.mobiledd.sdk.message.EnumLastMessageType;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetForm;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatEvaluate;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatGuide;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatInviteEvaluateLabel;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatMessageResult;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatVenderInfo;
import com.jd.mobiledd.sdk.message.receive.TcpDownFailure;
import com.jd.mobiledd.sdk.message.receive.TcpDownSystemInfo;
import com.jd.mobiledd.sdk.message.receive.TcpDownWaiterStatus;
import com.jd.mobiledd.sdk.message.receive.TcpDownWaiterSwitch;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.message.request.TcpUpChatEvaluate;
import com.jd.mobiledd.sdk.message.request.TcpUpChatVenderInfo;
import com.jd.mobiledd.sdk.message.request.TcpUpWaiterStatus;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.ui.Fragment.FragmentChatBottom;
import com.jd.mobiledd.sdk.ui.Fragment.FragmentEvaluate;
import com.jd.mobiledd.sdk.ui.adapter.ChatMessageAdapter;
import com.jd.mobiledd.sdk.ui.audio.AudioPlayer2;
import com.jd.mobiledd.sdk.ui.audio.AudioRecorderManager;
import com.jd.mobiledd.sdk.ui.ChatNavigator;
import com.jd.mobiledd.sdk.ui.entity.IpcTransferObject;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.FileUtils;
import com.jd.mobiledd.sdk.utils.FileUtils2;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.MtaTracker;
import com.jd.mobiledd.sdk.utils.NetworkUtil;
import com.jd.mobiledd.sdk.utils.PreferenceUtil;
import com.jd.mobiledd.sdk.utils.ScreenUtils;
import com.jd.mobiledd.sdk.utils.ToastUtil;
import com.jd.mobiledd.sdk.utils.ViewUtils;
import com.weltetia.common.deeplinkhelper.DeepLinkJShopHomeHelper;
import com.weltetia.common.deeplinkhelper.imhelper.DeeplinkJimiHelper;
import com.weltetia.common.entity.SourceEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Listens to clicks on the back, title and shop buttons, and receives ratings submitted from the
 * FragmentEvaluate dialog through onSendEvaluate.
 */
public class ActivityChatting extends BaseActivity implements View.OnClickListener,FragmentEvaluate.OnEvaluateSendListener {
	static final String TAG = ActivityChatting.class.getSimpleName();
	/** 入口来源 */
	public String mEntry;

	/**
	 * Launch action taken from the IpcTransferObject. handleAction and the
	 * MSG_STOP_AUTH_PROGRESSBAR branch compare it with the global-ask and entry-ask action
	 * strings.
	 */
	public String mFrom;

	/** venderID */
	public String mVenderId;
	
	/**
	 * Group sent with rating packets; a 183 shunt result can replace it.
	 */
	public String mGroupId;
	/** waiter app id */
	public String mWaiterAppId;
	
	/**
	 * Product id; set from the product body or from activity results, cleared on a shunt, and
	 * passed as "sku" when the jimi helper is opened.
	 */
	public String mPid;
	/** 默认发送的内容 */
	public String mContent;
	
	/**
	 * Shop id and flag both come from the vender-info reply; mShop makes the shop button visible
	 * and mShopId is passed to the shop-home deep link.
	 */
	public String mShopId;
	
	public boolean mShop;
	
	/**
	 * 商家头像
	 * */
	public String mAvatar;
	/**
	 * vender type
	 */
	public int mVenderType;
	/** vender name */
	public String mVenderName;

	/** 400电话 */
	public String mP400;

	private static final int MAX_TIME_INTERVAL = 60;
	/** 回调 客服服务信息 返回码 */
	public static final int OPEN_POP_INFO_CODE = 0x03;
	/** 回调 订单信息 返回码 */
	public static final int OPEN_MY_ORDER_CODE = 0x04;

	/** 回调 浏览历史 返回码 */
	public static final int OPEN_RECENT_VIEW_CODE = 0x05;

	
	/** 回调 打开摄像机 返回码 */
	public static final int OPEN_CAMERA_VIEW_CODE = 0x06;
	
	/** 回调 订单列表 返回码 */
	public static final int OPEN_ORDER_LIST_CODE = 0x08;

	/** 回调 最近购买 返回码 */
	public static final int OPEN_RECENT_BUY_CODE = 0x09;
	
	/** 去历史聊天记录编辑 返回码 */
	public static final int GO_EDIT_CHAT = 0x07;
	
	/**
	 * What codes for messages posted to mHandler; the switch in its callback handles each one, and
	 * some of them (MSG_GET_FORM, MSG_STOP_LOADING) do nothing there.
	 */
	private static final int MSG_REQUEST_AUTH_STATUS = 0x11;
	private static final int MSG_STOP_AUTH_PROGRESSBAR = 0x10;
	private static final int MSG_AUTO_DATA_CHANGE_SCROLL_SCREEN = 0x14;
	private static final int MSG_STOP_LOADING = 0x12;
	private static final int MSG_AUTO_SCROLL_SCREEN = 0x13;
	private static final int MSG_GET_FORM = 0x16;
	private static final int MSG_COUNT_GET_UNREDAD = 0x15;
	private static final int MSG_SEND_TIMEOUT_WHAT = 0x17;
	private static final int MSG_UPDATE_EVA_MSG = 0x19;
	private static final int MSG_NETWORK_CONNECT_STATUS = 0x20;
	private static final int WAITER_STATUS_MESSAGE_WHAT = 0x18;
	/**
	 * Page size for history loading, and also the minimum list length before the load-more
	 * placeholder row is inserted.
	 */
	private static final int INCREMENTAL = 10;
	
	/** 消息发送超时 */
    private static final int MSG_SEND_TIMEOUT_INTERVAL = 30000;
    
    /**
     * Delay of 60 s between waiter-status polls; the next poll is scheduled each time a status
     * reply arrives, not when a request is sent.
     */
    private static final int WAITER_STATUS_MESSAGE_INTERVAL = 60000;
	
	/**
	 * These request codes have no case in this class's onActivityResult switch; the results reach
	 * FragmentChatBottom through the fragment loop at the end of that method.
	 */
	public static final int OPEN_CAMERA_REQUEST_CODE = 0x02;
	
	public static final int OPEN_GALLERY_REQUEST_CODE = 0x01;
	public static final int OPEN_AUDIO_REQUEST_CODE = 0x0A;
	public static final int CLICK_MSG_GET_WRITE_EXTERNAL_STORAGE = 0x00;
	
	/**
	 * Static flag; when onResume finds it true, history is reloaded from the database by
	 * initChatEditData. It is cleared in onPause and at the start of that reload.
	 */
	public static boolean mFromEditChat = false;
	
	ChatMessageAdapter mChatAdapter;
	RecyclerView mChatListView;
	public FragmentChatBottom mFragmentChatBottom;
	private TextView mCenterTitlebarTextView; // 标题栏
	private TextView mTypeName; // 标题栏
	private ImageView mIsOnline; // 在线标识
	ImageView mToChatList;
	private View mViewTitleBar;
	private ImageView mToShop;
	private View mJumpChatlistRl;
	TextView mChatNewMsgTv;
	View mAuthProgressView;
	RelativeLayout mRecordIndicatorRl;
	TextView mRecordTv;
	ImageView mRecordMiddleIv;
	TextView mRecordTimeTv;
	PopupWindow mPopupwindow;
	private LinearLayout mFormLin;
	private LinearLayoutManager mLayoutManager;
	private ImageView mLeftTitlebarButton;

	
	/** 聊天信息 */
	public ChatMessage mTransferMessage;
	
	/** 订单 */
	public String mOrderId;

	public IepGetProduct.Body mProductBody;
	public IepOrderList.Body mAskOrderInfo;
	
	/**
	 * Backing list shared with the adapter. Index 0 may hold null as the load-more placeholder,
	 * and initChatMsg replaces the whole list object with the DAO result.
	 */
	List<Object> mChatDataArrays = new ArrayList<Object>();
	
	/**
	 * Count of local tip messages (order, product, transfer) added by initSysMsg; subtracted from
	 * the adapter count so that paging counts only database rows.
	 */
	int mSystemMsgNum = 0;
	
	/**
	 * Number of database-backed messages on screen, recomputed on each load-more pass.
	 */
	private int mRefreshMsgNum = 0;
	
	/**
	 * Unread count shown on the badge that leads back to the chat list; any value above 9 is shown
	 * as "9+".
	 */
	int mUnReadMsgNum = 0;

	/**
	 * Star value of the last rating passed to sendChatEvaluate.
	 */
	String mStar;

	/**
	 * True between onResume and onPause; while it is false, incoming answers for this vender are
	 * not saved here and no read report is sent.
	 */
	boolean mIsUnRead = true;

	/**
	 * True while the null placeholder sits at index 0 of mChatDataArrays.
	 */
	private boolean isLoadMore = false;

	/**
	 * Auth state from the last auth event; onResume uses it to choose between stopping the spinner
	 * and asking for vender info again.
	 */
	boolean mIsAuth = false;
	
	/** 加载更多后列表的滚动偏移 */
	int mLastOffset;
	/** 滑动监听器 */
	EndlessScrollListener mEndlessRecyclerOnScrollListener2;
	
	/** 网络连接状态 */
	int network_connection_status = -1;
	
	/** 是否是分流消息 */
	private boolean mIsShunt = false;
	/** 是否是转接消息 */
	private boolean mIsSwitch = false;
	/**
	 * Makes sure the quick-reply form is requested at most once per activity instance.
	 */
	boolean mIsGetForm = false;
	/**
	 * Gates the first-start work in MSG_STOP_AUTH_PROGRESSBAR: status poll, label fetch and the
	 * default question.
	 */
	boolean isFirstStart = false;
	/**
	 * Form request object, created on first use and reused for later requests.
	 */
	private TBoGetForm mTBoGetForm;
	/**
	 * Waiter status from the launch bundle; 0 selects the offline icon and any other value the
	 * online icon.
	 */
	public int mPopWaiterStatus;
    /**
     * Counter behind generateViewId, for devices without View.generateViewId.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContainer(R.layout.jd_dongdong_sdk_chat_layout);
		isFirstStart = true;
		Intent intent = getIntent();
		if (intent != null) {
			try {
				Bundle bundle = intent.getBundleExtra("bundle");
				if (bundle != null) {
					// Session identity (action, default content, group, vender, order, product)
					// comes from the parcelable; vender display data and any attached order or
					// product come from plain bundle keys.
					IpcTransferObject openEntity = (IpcTransferObject) bundle.getParcelable("mIpcTransferObject");
					if (openEntity != null) {
						mFrom = openEntity.from;
						IpcTransferObject.UnifiedEntry unifiedEntry = openEntity.unifiedEntry;
						if (unifiedEntry != null) {
							mContent = unifiedEntry.content;
							mEntry = unifiedEntry.entry;
							mGroupId = unifiedEntry.groupId;
							mVenderId = unifiedEntry.venderId;
							mOrderId = unifiedEntry.orderId;
							mPid = unifiedEntry.pid;
						}
					}
					mVenderName = bundle.getString("venderName");
					mPopWaiterStatus = bundle.getInt("msgStatus");
					mVenderType = bundle.getInt("venderType");
					mWaiterAppId = bundle.getString("venderApp");					
					mAvatar = bundle.getString("venderAvatar");
					mAskOrderInfo = (IepOrderList.Body) bundle.getSerializable("mAskOrderInfo");
					mProductBody = (IepGetProduct.Body) bundle.getSerializable("mProductBody");
				}
			} catch (Exception e) {
				Logger.eWithThrowable(TAG, "onCreate(): ", e);
			}
		}
		// initView must run first, because initFirst uses mIsOnline, mChatListView and
		// mChatNewMsgTv, which initView looks up.
		initView();
		initFirst();
		MtaTracker.sendPvData(BaseApplication.getInstance().getApplicationContext(), TAG, getString(R.string.pv_session),mEntry);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		Intent i2 = getIntent();
		if (i2 != null) {
			final Bundle bundle = i2.getBundleExtra("bundle");
			if (bundle != null) {
				IpcTransferObject openEntity = (IpcTransferObject) bundle.getParcelable("mIpcTransferObject");
				if (openEntity != null) {
					mFrom = openEntity.from;
					IpcTransferObject.UnifiedEntry unifiedEntry = openEntity.unifiedEntry;
					if (unifiedEntry != null) {
						mContent = unifiedEntry.content;
						mEntry = unifiedEntry.entry; 
						mGroupId = unifiedEntry.groupId;
						mVenderId = unifiedEntry.venderId;
						mOrderId = unifiedEntry.orderId;
						mPid = unifiedEntry.pid;
					}
				}
				mVenderName = bundle.getString("venderName");
				mPopWaiterStatus = bundle.getInt("msgStatus");
				mVenderType = bundle.getInt("venderType");
				mWaiterAppId = bundle.getString("venderApp");				
				mAskOrderInfo = (IepOrderList.Body) bundle.getSerializable("mAskOrderInfo");
				mProductBody = (IepGetProduct.Body) bundle.getSerializable("mProductBody");
			}
		}
		initView();
		initFirst();
	}
	
	/** 用一个静态计数器保持每个组件的ID的唯一性 */
    public static int generateViewId() {
        while (true) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF)
                newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
    
    /**
     * Uses the platform id generator on API 17 and above, and the class counter below that, so
     * each form button gets a distinct id.
     */
    private void setGenerateViewId(View view) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			view.setId(View.generateViewId());
		} else {
			view.setId(generateViewId());
		}
    }
    
	/**
	 * Looks up the title bar, the jump-to-list badge, the list and the recording indicator; only
	 * the badge container gets this activity as its click listener here.
	 */
	public void initView() {
		Logger.d(TAG, "initView() ------>");
		initTitleBar();
		mJumpChatlistRl = findViewById(R.id.dd_activity_chat_jump_chat_list_rl);
		mJumpChatlistRl.setOnClickListener(this);
		mChatNewMsgTv = (TextView)findViewById(R.id.dd_activity_chat_new_msg_tv);
		initChatListView();
		initBottomUi();
		Logger.d(TAG, "initView() <------");
	}

	/**
	 * The back and title clicks go to onClick. The right image opens the chat list and finishes
	 * this screen, and the shop image stays hidden until a vender-info reply reports a shop.
	 */
	private void initTitleBar() {
		Logger.d(TAG, "initTitleBar() ------>");
		mViewTitleBar = findViewById(R.id.centerChat);
		mViewTitleBar.setVisibility(View.VISIBLE);
		mLeftTitlebarButton = (ImageView) findViewById(R.id.leftImage);
		mLeftTitlebarButton.setVisibility(View.VISIBLE);
		mLeftTitlebarButton.setImageResource(R.drawable.jd_dongdong_sdk_titlebar_btn_back_seletor);
		mLeftTitlebarButton.setOnClickListener(this);
		mCenterTitlebarTextView = (TextView)findViewById(R.id.jd_dongdong_sdk_title_text);
		mCenterTitlebarTextView.setOnClickListener(this);
		mTypeName = (TextView)findViewById(R.id.jd_dongdong_sdk_title_typename);
		mIsOnline = (ImageView) findViewById(R.id.jd_dongdong_sdk_title_online_status);
		mToChatList =  (ImageView) findViewById(R.id.firstRightImage);
		mToChatList.setImageResource(R.drawable.jd_dongdong_sdk_titlebar_right_btn_seletor);
		mToChatList.setVisibility(View.VISIBLE);
		mToChatList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChatNavigator.showChatList2(ActivityChatting.this);
				finish();
				MtaTracker.sendClickData(BaseApplication.getInstance().getApplicationContext(), getString(R.string.session_messagelist),TAG,getString(R.string.page_id_session),mEntry);
			}
		});
		mToShop =  (ImageView) findViewById(R.id.shopRightImage);
		
		mToShop.setOnClickListener(this);
		Logger.d(TAG, "initTitleBar() <------");
	}



	private void initChatListView() {
		Logger.d(TAG, "initChatListView() ------>");
		mAuthProgressView = findViewById(R.id.jd_dongdong_sdk_loading_pb);
		mChatListView = (RecyclerView) findViewById(R.id.jd_dongdong_sdk_lv_chat);
		mChatListView.setHasFixedSize(true); // 元素变化不改变recyclerview的大小
		mChatListView.setItemAnimator(new DefaultItemAnimator());
		Logger.d(TAG, "initChatListView() <------");
	}

	private void initBottomUi() {
		Logger.d(TAG, "initBottomUi() ------>");
		mRecordIndicatorRl = (RelativeLayout) findViewById(R.id.jd_dongdong_sdk_audio_record_rl);
		mRecordTv = (TextView) findViewById(R.id.jd_dongdong_sdk_audio_record_tv);
		mRecordMiddleIv = (ImageView) findViewById(R.id.jd_dongdong_sdk_audio_record_middle_iv);
		mRecordTimeTv = (TextView) findViewById(R.id.jd_dongdong_sdk_audio_record_time_tv);
		Logger.d(TAG, "initBottomUi() <------");
	}
	
	/**
	 * Adds one text button per form entry to form_lin. Tapping any button sends that entry's name
	 * as text, with its id as the third sendText argument, and then hides and empties the whole
	 * row.
	 */
	final void initFormView(ArrayList<IepGetForm.Data> list) {
		Logger.i(TAG, "initFormView() , ------>");
		mFormLin =(LinearLayout) findViewById(R.id.form_lin);
		mFormLin.setVisibility(View.VISIBLE);
		for (final IepGetForm.Data data : list) {
			TextView textView = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.jd_dongdong_sdk_form_text, mFormLin, false);
			textView.setText(data.name);
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					sendText("text", data.name, data.id, null, null);
					mFormLin.setVisibility(View.GONE);
					mFormLin.removeAllViews();
				}
			});
			mFormLin.addView(textView);
			setGenerateViewId(textView);
			Logger.d(TAG, "initFormView() , <------");
		}
	}

	/**
	 * Builds a new adapter over the current list, lets handleAction fill it, marks this vender's
	 * rows read on the DB executor, then attaches the layout manager and the endless-scroll
	 * listener.
	 */
	private void initFirst() {
		Logger.d(TAG, "initFirst() ------>");
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mIsOnline.setImageResource(mPopWaiterStatus == 0 ? R.drawable.jd_dongdong_sdk_offline : R.drawable.jd_dongdong_sdk_online);
		mChatAdapter = new ChatMessageAdapter(ActivityChatting.this,mChatListView,mChatDataArrays);
		mChatAdapter.enableLoadMore();
		mChatListView.setAdapter(mChatAdapter);
		handleAction();
		DBTaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					ChatMessageDao.getInst().updateChatMsgUnreadStatetoReadState(UserSession.getInstance().pin, mVenderId);
					LastMessageDao.getInst().clearChatListRedMsgView(UserSession.getInstance().pin, mVenderId);
				} catch (Exception e) {
					Logger.e("ActivityChatting.onClick:", "Exception- " + e.toString());
				}
			}
		});
		mChatNewMsgTv.setVisibility(View.GONE);
		
		//LinearLayoutManager的布局为垂直
		mLayoutManager = new LinearLayoutManager(this);
		// The position is requested before the manager is attached, so it is applied at the first
		// layout and the list opens at its newest message.
		mLayoutManager.scrollToPosition(mChatAdapter.getMessageCount() - 1);
		mLayoutManager.setOrientation(RecyclerView.VERTICAL);
		//设置LayoutManager
		mChatListView.setLayoutManager(mLayoutManager);
		// initFirst also runs from onNewIntent, so the old scroll listener is removed first;
		// otherwise each re-entry would add another listener and trigger more than one load per
		// scroll.
		if (mEndlessRecyclerOnScrollListener2 != null) {
			mChatListView.removeOnScrollListener(mEndlessRecyclerOnScrollListener2);
		}
		mEndlessRecyclerOnScrollListener2 = new EndlessScrollListener(mLayoutManager) {
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
			
			@Override
			public void onLoadMore(int currentPage) {
				// Saves the difference between the list size and the adapter's message count,
				// which removeLoadMoreProgressBar later passes as the offset to
				// scrollToPositionWithOffset.
				mLastOffset = mChatDataArrays.size() - mChatAdapter.getMessageCount();
				// Only inserts the placeholder; in this class the older page is read when the
				// MSG_AUTO_SCROLL_SCREEN handler calls removeLoadMoreProgressBar.
				addLoadMoreProgressBar();
			}
		};
		mChatListView.addOnScrollListener(mEndlessRecyclerOnScrollListener2);
		Logger.d(TAG, "initFirst() <------");
	}

	/**
	 * For a global ask, history and tips are loaded at once, the title is filled from the launch
	 * data, and vender info is requested. For an entry ask, only the loading view is shown;
	 * history is loaded when the vender-info reply arrives.
	 */
	private void handleAction() {
		Logger.d(TAG, "handleAction() ------>");
		String action = mFrom;
		if ("com.jd.start.dd.globalask".equals(action)) {
			Logger.d(TAG, "handleAction() ------,  ACTION_BROADCAST_GLOBAL_ASK");
			// 加载历史聊天记录
			initChatMsg();
			// 调用系统提示发送的方法
			initSysMsg();
			String typeName = "";
			// Types 1 and 7 show the shop badge, 2 the brand badge and 3 the official badge; any
			// other value hides the badge view.
			switch (mVenderType) {
			case 1:
			case 7:
				typeName = getString(R.string.shop);
				mTypeName.setBackgroundResource(R.drawable.jd_dongdong_sdk_shop_background_selector);
				break;
			case 2:
				typeName = getString(R.string.brand);
				mTypeName.setBackgroundResource(R.drawable.jd_dongdong_sdk_brand_background_selector);
				break;
			case 3:
				typeName = getString(R.string.official);
				mTypeName.setBackgroundResource(R.drawable.jd_dongdong_sdk_jd_background_selector);
				break;
			default:
				mTypeName.setVisibility(View.GONE);
				break;
			}
			mTypeName.setText(typeName);
			// Falls back to the vender id when no display name was passed in.
			String venderName = TextUtils.isEmpty(mVenderName) ? mVenderId : mVenderName;
			mCenterTitlebarTextView.setText(venderName);
			requestWaiterInfo();
		} else if ("com.jd.start.dd.entryask".equals(action)) {
			Logger.d(TAG, "handleAction() ------,  ACTION_BROADCAST_ENTRY_ASK");
			showLoading();
		}
	}

	/**
	 * 添加加载更多的进度条
	 */
	final void addLoadMoreProgressBar() {
		Logger.d(TAG, "addLoadMoreProgressBar() ------>");
		
		if (mChatDataArrays != null && mChatDataArrays.size() >= INCREMENTAL && mChatDataArrays.get(0) != null) {
			isLoadMore = true;
			mChatDataArrays.add(0, null);
			mChatAdapter.notifyItemInserted(0);
		}
		Logger.d(TAG, "addLoadMoreProgressBar() <------");
	}

	/**
	 * 移除加载更多的进度条
	 */
	final void removeLoadMoreProgressBar() {
		Logger.d(TAG, "removeLoadMoreProgressBar() ------>");
		
		if (isLoadMore) {
			if (mChatDataArrays != null && !mChatDataArrays.isEmpty() && mChatDataArrays.get(0) == null) {
				mChatDataArrays.remove(0);
				mChatAdapter.notifyItemRemoved(0);
			}
			isLoadMore = false;
		}
		int dbMsgCount = ChatMessageDao.getInst().getChatMsgNumber(UserSession.getInstance().pin, mVenderId);
		// Rows shown that came from the database are the adapter count minus the local tips, so
		// tips never shift the database offsets.
		mRefreshMsgNum = mChatAdapter.getMessageCount()-mSystemMsgNum;
		if (mRefreshMsgNum + INCREMENTAL <= dbMsgCount) {
			ArrayList<Object> loadDatas = ChatMessageDao.getInst().getChatMsgLimit(UserSession.getInstance().pin, mVenderId, dbMsgCount - mRefreshMsgNum - INCREMENTAL, INCREMENTAL, false);
			if (loadDatas != null) {
				mChatDataArrays.addAll(0, loadDatas);
			}
		} else {
			if (mRefreshMsgNum < dbMsgCount) {
				ArrayList<Object> loadDatas = ChatMessageDao.getInst().getChatMsgLimit(UserSession.getInstance().pin, mVenderId, 0, dbMsgCount-mRefreshMsgNum, false);
				if (loadDatas != null) {
					mChatDataArrays.addAll(0, loadDatas);
				}
			}
		}
		mChatAdapter.notifyDataSetChanged();
		// The target index works out to the number of rows just prepended, so the row that was at
		// the top before the load stays in place, shifted by mLastOffset.
		mLayoutManager.scrollToPositionWithOffset(mChatAdapter.getMessageCount() - mRefreshMsgNum - mSystemMsgNum, mLastOffset);
		Logger.d(TAG, "removeLoadMoreProgressBar() <------");
	}

	/**
	 * 初始化本地聊天记录
	 */
	public void initChatMsg() {
		Logger.d(TAG, "initChatMsg() ------>");	
		if (mChatDataArrays != null && !TextUtils.isEmpty(UserSession.getInstance().pin) && !TextUtils.isEmpty(mVenderId)) {
			mChatDataArrays.clear();
			int dbMsgCount = ChatMessageDao.getInst().getChatMsgNumber(UserSession.getInstance().pin, mVenderId);
			Logger.d(TAG, "initChatMsg()-dbMsgCount: " + dbMsgCount);
			int offset = dbMsgCount - INCREMENTAL;
			if (offset < 0) {
				offset = 0;
			}
			mChatDataArrays = ChatMessageDao.getInst().getChatMsgLimit(UserSession.getInstance().pin, mVenderId, offset, dbMsgCount - offset, false);
			if (mChatDataArrays != null && mChatAdapter != null) {
				mChatAdapter.setMessages(mChatDataArrays);
			}
		}
		Logger.d(TAG, "initChatMsg() <------");
	}

	/**
	 * 根据服务的跳转显示相应的系统提示消息
	 */
	public void initSysMsg() {
		Logger.d(TAG, "initSysMsg() ------>");
		if (mAskOrderInfo!=null) {
			TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) MessageFactory.buildDownAnswer("common", getString(R.string.sysmsg_order), null, mVenderId);
			ChatMessage chatMessage = ProtocolConvertBeanUtils.convertTcpDownAnswer2ChatMessage(tcpDownAnswer);
			chatMessage.mIepOrderListBody = mAskOrderInfo;
			chatMessage.messageReadStatus = EnumMessageReadStatus.READ;
			mChatAdapter.addMessage(chatMessage);
			mSystemMsgNum++;
			mHandler.sendEmptyMessage(MSG_AUTO_SCROLL_SCREEN);
			mAskOrderInfo = null;
		} else if (mProductBody != null) {
			// The attached product also becomes the session's product id.
			mPid = mProductBody.pid;
			TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) MessageFactory.buildDownAnswer("common", getString(R.string.sysmsg_product), null, mVenderId);
			ChatMessage chatMessage = ProtocolConvertBeanUtils.convertTcpDownAnswer2ChatMessage(tcpDownAnswer);
			chatMessage.mgProductBody = mProductBody;
			if (!TextUtils.isEmpty(chatMessage.mgProductBody.imgurl)) {
				// Precomputes the local cache file name for the product image so the adapter can
				// find it.
				String md5name = FileUtils2.getLocalFileName((chatMessage.mgProductBody.imgurl));
				chatMessage.mgProductBody.imgLocalPath = md5name;
			}
			chatMessage.messageReadStatus = EnumMessageReadStatus.READ;
			mChatAdapter.addMessage(chatMessage);
			mHandler.sendEmptyMessage(MSG_AUTO_SCROLL_SCREEN);
			mSystemMsgNum++;
			mProductBody = null;
		}

		if (mTransferMessage!=null) {
			mChatAdapter.addMessage(mTransferMessage);
			mHandler.sendEmptyMessage(MSG_AUTO_SCROLL_SCREEN);
			mSystemMsgNum++;
			mTransferMessage = null;
		}
		
		Logger.d(TAG, "initSysMsg() <------");
	}

	/**
	 * 初始化本地聊天记录
	 */
	public void initChatEditData() {
		Logger.d(TAG, "initChatEditData() ------>");
		DBTaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				// The flag is cleared first, so a later onResume does not start this reload a
				// second time.
				mFromEditChat = false;
				Logger.d(TAG, "initChatEditData()-onServiceReceivedPacket: " );
				List<Object> lastMsg = ChatMessageDao.getInst().getChatMsgNewEst(UserSession.getInstance().pin, mVenderId);
				if (lastMsg == null) {
					lastMsg = new ArrayList<Object>();
					lastMsg.clear();
					lastMsg = ChatMessageDao.getInst().getChatMsgLimit(UserSession.getInstance().pin, mVenderId, 0, 10, false);
				}
				if (lastMsg != null) {
					mChatDataArrays.clear();
					mChatDataArrays.addAll(lastMsg);
					if (mChatAdapter != null) {					
						mChatAdapter.setMessages(mChatDataArrays);
					}
				}
				Logger.d(TAG, "initChatEditData()-dbMsgCount: " );
			}
		});
		Logger.d(TAG, "initChatEditData() <------");
	}

	@Override
	public void onStart() {
		Logger.d(TAG, "onStart() ------>");
		super.onStart();
		Logger.d(TAG, "onStart() <------");
	}

	@Override
	public void onResume() {
		Logger.d(TAG, "onResume() ------>");
		super.onResume();
		mIsUnRead = true;
		setUnReadMsgNum();
		try {
			new Notifier(this).cancelNotification();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ServiceManager.getInstance();
			ServiceManager.sendOrder2(257);
		} catch (Exception e) {
			Logger.eWithThrowable(TAG,"exception: ", e);
		}
		if (mIsAuth) {
			Logger.d(TAG,"onResume() ------, mIsAuth == true");
			mHandler.sendEmptyMessage(MSG_STOP_AUTH_PROGRESSBAR);
		} else {
			Logger.d(TAG,"onResume() ------,  mIsAuth == false");
			mHandler.sendEmptyMessage(MSG_REQUEST_AUTH_STATUS);
		}
		
		// First-start work is skipped only when the connection status is 2 and auth has succeeded;
		// any other combination lets the next MSG_STOP_AUTH_PROGRESSBAR poll status and send the
		// default question again.
		if (2 == network_connection_status && mIsAuth) {
			isFirstStart = false;
		} else {
			isFirstStart = true;
		}
		if (mFromEditChat) {
			// The list is about to be replaced, so the endless listener's item count is reset to 0
			// and it can trigger paging again.
			mEndlessRecyclerOnScrollListener2.initPreviousTotal(0);
			initChatEditData();
		}
		// The bottom fragment is looked up on every resume and given the current session and a new
		// listener, so vender changes made while paused reach it.
		mFragmentChatBottom = (FragmentChatBottom) getSupportFragmentManager().findFragmentById(R.id.jd_dongdong_sdk_bottom_bar);
		if (mFragmentChatBottom == null) {
			Logger.d(TAG,"fragmentChatBottom == null ------");
		} else {
			if (!TextUtils.isEmpty(mVenderId)) {
				mFragmentChatBottom.setSessionInfo(mVenderId, mEntry);
			}
			mFragmentChatBottom.setStateListener(new FragmentChatBottom.OnChatBottomStateListener() {
				@Override
				public void onRecordIndicatorStat(Object data) {
					// The Long carries the recording state; at and above RECORD_AUDIO_RECORDING it
					// also carries the elapsed time, shown as enterType minus
					// RECORD_AUDIO_RECORDING. FINISH and TIME_OUT are tested after that branch, so
					// they match only when their values are below RECORDING.
					long enterType = ((Long) data).longValue();
					if (enterType == FragmentChatBottom.RECORD_AUDIO_POPPING_UP) { // 弹出窗口
						Logger.d(TAG, "onRecordIndicatorStat poping up");
						mRecordIndicatorRl.setVisibility(View.VISIBLE);
						mRecordIndicatorRl.setBackgroundResource(R.drawable.jd_dongdong_sdk_chat_toast_bg_normal);
						mRecordTv.setVisibility(View.VISIBLE);
						mRecordTv.setText(R.string.hold_record_audio_hint);
						mRecordMiddleIv.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_mic_1);
						mRecordMiddleIv.setVisibility(View.VISIBLE);
						mRecordTimeTv.setVisibility(View.GONE);
					} else if (enterType == FragmentChatBottom.RECORD_AUDIO_PREPARING_TO_SEND) { // 松开暂停
						Logger.d(TAG, "onRecordIndicatorStat preparing to send");
						mRecordIndicatorRl.setBackgroundResource(R.drawable.jd_dongdong_sdk_chat_toast_bg_normal);
						mRecordTv.setVisibility(View.VISIBLE);
						mRecordTv.setText(R.string.prepare_to_send_record_audio_hint);
						mRecordMiddleIv.setVisibility(View.VISIBLE);
						if (mRecordMiddleIv.getDrawable() instanceof AnimationDrawable) {
							stopFrameAnim(mRecordMiddleIv);
						}
						mRecordMiddleIv.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_mic_1);
						mRecordTimeTv.setVisibility(View.GONE);
					} else if (enterType == FragmentChatBottom.RECORD_AUDIO_DISCARDING) {
						Logger.d(TAG, "onRecordIndicatorStat discarding");
						mRecordIndicatorRl.setBackgroundResource(R.drawable.jd_dongdong_sdk_chat_toast_bg_normal);
						mRecordTv.setVisibility(View.VISIBLE);
						mRecordTv.setText(R.string.send_record_audio_hint);
						mRecordMiddleIv.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_cancel);
						mRecordMiddleIv.setVisibility(View.VISIBLE);
						mRecordTimeTv.setVisibility(View.GONE);
					} else if (enterType == FragmentChatBottom.RECORD_AUDIO_ERROR) {
						Logger.d(TAG, "onRecordIndicatorStat discarding");
						mRecordIndicatorRl.setBackgroundResource(R.drawable.jd_dongdong_sdk_chat_toast_bg_error);
						mRecordTv.setVisibility(View.VISIBLE);
						mRecordTv.setText(R.string.error_record_audio_hint);
						mRecordMiddleIv.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_cancel);
						mRecordMiddleIv.setVisibility(View.GONE);
						mRecordTimeTv.setVisibility(View.GONE);
						// Errors and too-short recordings show a red indicator that hides itself
						// after DELAY_DIS_MISS; the other states stay visible until the next state
						// change.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mRecordIndicatorRl.setVisibility(View.GONE);
							}
						}, FragmentChatBottom.DELAY_DIS_MISS);
					} else if (enterType == FragmentChatBottom.RECORD_AUDIO_TOO_SHORT) {
						Logger.d(TAG, "onRecordIndicatorStat record too short");
						mRecordIndicatorRl.setBackgroundResource(R.drawable.jd_dongdong_sdk_chat_toast_bg_error);
						mRecordTv.setVisibility(View.VISIBLE);
						mRecordTv.setText(R.string.audio_input_too_short);
						mRecordMiddleIv.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_cancel);
						mRecordMiddleIv.setVisibility(View.GONE);
						mRecordTimeTv.setVisibility(View.GONE);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mRecordIndicatorRl.setVisibility(View.GONE);
							}
						}, FragmentChatBottom.DELAY_DIS_MISS);
					} else if (enterType >= FragmentChatBottom.RECORD_AUDIO_RECORDING) {
						if (mRecordMiddleIv.getDrawable() instanceof AnimationDrawable) {
							stopFrameAnim(mRecordMiddleIv);
						}
						mRecordIndicatorRl.setVisibility(View.VISIBLE);
						mRecordIndicatorRl.setBackgroundResource(R.drawable.jd_dongdong_sdk_chat_toast_bg_normal);
						mRecordTv.setVisibility(View.GONE);
						mRecordMiddleIv.setVisibility(View.GONE);
						mRecordTimeTv.setVisibility(View.VISIBLE);
						mRecordTimeTv.setText(DateUtils.audioTime(enterType - FragmentChatBottom.RECORD_AUDIO_RECORDING));
					} else if (enterType == FragmentChatBottom.RECORD_AUDIO_FINISH) {
						Logger.d(TAG, "垃圾");
						mRecordIndicatorRl.setVisibility(View.GONE);
					} else if (enterType == FragmentChatBottom.RECORD_AUDIO_TIME_OUT) {
						mRecordIndicatorRl.setBackgroundResource(R.drawable.jd_dongdong_sdk_chat_toast_bg_normal);
						mRecordTv.setVisibility(View.VISIBLE);
						mRecordTv.setText(R.string.send_record_audio_hint);
						mRecordMiddleIv.setVisibility(View.VISIBLE);
						if (mRecordMiddleIv.getDrawable() instanceof AnimationDrawable) {
							stopFrameAnim(mRecordMiddleIv);
						}
						mRecordMiddleIv.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_mic_1);
						mRecordTimeTv.setVisibility(View.GONE);
					}
				}

				@Override
				public void onRecordVoiceVolumUpdated(Object data) {
					// Halves the volume level to pick a mic frame: steps 0 and 1 show mic_1, and
					// steps 2 to 6 show mic_2 to mic_6. For example, level 9 gives step 4 and
					// mic_4; levels of 14 or more give step 7 or more, which leaves the image
					// unchanged.
					int step = ((Integer) data).intValue() / 2;
					switch (step) {
					case 0:
						mRecordMiddleIv.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_mic_1);
						break;
					case 1:
						mRecordMiddleIv.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_mic_1);
						break;
					case 2:
						mRecordMiddleIv.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_mic_2);
						break;
					case 3:
						mRecordMiddleIv.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_mic_3);
						break;
					case 4:
						mRecordMiddleIv.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_mic_4);
						break;
					case 5:
						mRecordMiddleIv.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_mic_5);
						break;
					case 6:
						mRecordMiddleIv.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_mic_6);
						break;
					default:
						break;
					}
				}

				@Override
				public void onMessageBarEmptyStatus(Object data) {
				}

				// Smiley-panel and audio-mode changes can change row rendering, so the whole
				// adapter is refreshed.
				@Override
				public void onSmileyStatusChanged(Object data) {
					if (mChatAdapter != null) {
						mChatAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onRecordAudioStatusChanged(Object data) {
					if (mChatAdapter != null) {
						mChatAdapter.notifyDataSetChanged();
					}
				}
			});
		}
		Logger.d(TAG, "onResume() <------");
	}

	@Override
	public void onPause() {
		Logger.d(TAG, "onPause() ------>");
        isFirstStart = false;
		mFromEditChat = false;
		// Until onResume, incoming answers for this vender are not saved or marked read by this
		// activity.
		mIsUnRead = false;
		DBTaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				LastMessageDao.getInst().clearChatListRedMsgView(UserSession.getInstance().pin, mVenderId);
			}
		});
		super.onPause();
		Logger.d(TAG, "onPause() <------");
	}

	@Override
	public void onStop() {
		Logger.d(TAG, "onStop() ------>");
		AudioRecorderManager.release();
		AudioPlayer2.reset();
		super.onStop();
		Logger.d(TAG, "onStop() <------");
	}

	@Override
	public void onDestroy() {
		Logger.d(TAG, "onDestroy() ------>");
		try {
			dismissLoading();
			// 清除聊天
			ChatMessageDao.getInst().deleteChatMsgByKind("jimi");
			PreferenceUtil.remove("noticeToJimi" + mVenderId);
			// 清除请求数据
			HttpTaskExecutor.getInstance().clearInstance();
			DBTaskExecutor.getInstance().clearInstance();
			ImageTaskExecutor.getInstance().clearInstance();
			ActivityTaskExecutor.getInstance().clearInstance();
			mHandler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
			Logger.eWithThrowable(TAG, ": onDestroy ------", e);
		}
		super.onDestroy();
		Logger.d(TAG, "onDestroy() <------");
	}

    /**
     * On the DB executor, asks the adapter to build and send the text. If the adapter returns
     * null, nothing more happens; otherwise it schedules a scroll and a 30 s timeout toast, which
     * handleMsgSendtatus cancels when a result or guide reply arrives.
     */
    public void sendText(final String extra, final String content, final String extra2, final String chat2, final String chintGuiId) {
    	Logger.d(TAG, "sendText() ------>");
    	DBTaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				ChatMessage chatMessage = mChatAdapter.sendText(content,extra,extra2,chat2,chintGuiId);
				if (chatMessage == null) {
					return;
				}
				mHandler.sendEmptyMessage(MSG_AUTO_SCROLL_SCREEN);
				mHandler.sendEmptyMessageDelayed(MSG_SEND_TIMEOUT_WHAT, MSG_SEND_TIMEOUT_INTERVAL);
			}
		});
    	Logger.d(TAG, "sendText() <------");
    }
    
    

    /**
     * Same flow as sendText for files; sendImage calls it with kind 0 and the name "image".
     */
    public void sendFile(final int kind, final String filename, final String fullname, final boolean isRecordAudio) {
    	Logger.d(TAG, "sendFile() ------>");
    	DBTaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				ChatMessage chatMessage = mChatAdapter.sendFile(kind, filename, fullname, isRecordAudio);
				if (chatMessage == null) {
					return;
				}
				mHandler.sendEmptyMessage(MSG_AUTO_SCROLL_SCREEN);
				mHandler.sendEmptyMessageDelayed(MSG_SEND_TIMEOUT_WHAT, MSG_SEND_TIMEOUT_INTERVAL);
			}
		});
    	Logger.d(TAG, "sendFile() <------");
    }
    
    
	/**
	 * 发送图片
	 * 
	 * @param fullname
	 *            图像路径
	 */
	public void sendImage(String fullname, boolean isSystemData) {
		Logger.d(TAG, "sendImage() ------>");
		if (!TextUtils.isEmpty(fullname)) {
			String cuttedFilename = FileUtils.getFileExtension(fullname);
			boolean res = FileUtils.isImageExtension(cuttedFilename);
			if (!res) {
				ToastUtil.showShort(R.string.not_image_file);
				return;
			} else {
				File file = new File(fullname);
				String path = file.getName();
				if (path.length() > 100) {
					ToastUtil.showShort(R.string.image_file_beyond);
					return;
				}
				
				final boolean exist = file.exists();
				if (exist) {
					sendFile(0, "image", fullname, isSystemData);
				} else {
					ToastUtil.showShort(R.string.image_file_notfound);
				}
			}
		} else {
			ToastUtil.showShort(R.string.image_file_location_notfound);
		}
		Logger.d(TAG, "sendImage() <------");
	}
    
    /**
     * 显示系统消息
     * @param content 消息内容
     */
    public void senSysMsg(final String content) {
    	Logger.d(TAG, "senSysMsg() ------>");
    	ActivityTaskExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) MessageFactory.buildDownAnswer("common", content, null, mVenderId);
				ChatMessage chatMessage = ProtocolConvertBeanUtils.convertTcpDownAnswer2ChatMessage(tcpDownAnswer);
				chatMessage.messageReadStatus = EnumMessageReadStatus.READ;
				mHandler.sendEmptyMessage(MSG_AUTO_SCROLL_SCREEN);
				if (mChatAdapter != null) {
					mChatAdapter.addMessage(chatMessage);
				}
			}
		});
    	Logger.d(TAG, "senSysMsg() <------");
    }
	
	/**
	 * 发送商品信息
	 * @param url 商品url
	 */
	public void sendProductMsg(final String pid, final String url, final IepGetProduct.Body productEntry) {
		Logger.d(TAG, "sendProductMsg() ------>");
		DBTaskExecutor.getInstance().execute(new Runnable() {
				
			@Override
			public void run() {
				
				TcpUpAsk mTcpUpAsk = (TcpUpAsk) MessageFactory.buildUpAskFull(1, "", "", url, null, productEntry, mVenderId, null, null, pid, mWaiterAppId, null, null, null);
				ChatMessage chatMessage = ProtocolConvertBeanUtils.convertTcpUpAsk2ChatMessage(mTcpUpAsk);
				try {
					ChatMessageDao.getInst().saveChatMsg(UserSession.getInstance().pin, chatMessage, TAG + ".sendProductMsg()");
				} catch (Exception e) {
					MobTrack.putTrack(TAG + ".sendProductMsg","",2,e.toString(),"saveChatMsg失败",1);
				}
				mChatAdapter.addMessage(chatMessage);
				mHandler.sendEmptyMessage(MSG_AUTO_SCROLL_SCREEN);
				mHandler.sendEmptyMessageDelayed(MSG_SEND_TIMEOUT_WHAT,MSG_SEND_TIMEOUT_INTERVAL);
				ServiceManager.getInstance();
				ServiceManager.sendMessage4(mTcpUpAsk);
			}
		});
		Logger.d(TAG, "sendProductMsg() <------");
	}
	
	/** 更新服务状态 */
    final void sendWaiterStatusMsg (final String waiterAppId) {
    	Logger.d(TAG, "sendWaiterStatusMsg() ------>");
    	if (TextUtils.isEmpty(mVenderId)) {
    		return;
    	}
            try {
				TcpUpWaiterStatus tcpUpWaiterStatus = (TcpUpWaiterStatus) MessageFactory.buildWaiterStatus(mVenderId, waiterAppId);
		        if (NetworkUtil.isNetworkAvailable()) {
		            ServiceManager.getInstance();
		            ServiceManager.sendMessage4(tcpUpWaiterStatus);
		        }
            } catch (NullPointerException e) {
                mHandler.removeMessages(WAITER_STATUS_MESSAGE_WHAT);
            }
        Logger.d(TAG, "sendWaiterStatusMsg() <------");
    }
    
	/**
	 * Variant with explicit ids, used for entry-ask launches, where the vender and app ids may
	 * still be empty strings.
	 */
	final void requestWaiterInfo(String venderid, String groupId, String waiterId, String p400, String goBack) {
		Logger.d(TAG, "requestWaiterInfo() ------>");
		TcpUpChatVenderInfo tcpUpChatVenderInfo = (TcpUpChatVenderInfo) MessageFactory.buildVenderInfo(UserSession.getInstance().pin, groupId, venderid, waiterId, p400, goBack);
		if (NetworkUtil.isNetworkAvailable()) {
			ServiceManager.getInstance();
			ServiceManager.sendMessage4(tcpUpChatVenderInfo);
		}
		Logger.d(TAG, "requestWaiterInfo() <------");
	}
    
    /**
     * Asks for vender info using only the pin and mVenderId; the reply is handled in the
     * chat_vender_info branch of onServiceReceivedPacket.
     */
    private void requestWaiterInfo() {
        Logger.d(TAG, "requestWaiterInfo() ------>");
        TcpUpChatVenderInfo tcpUpChatVenderInfo = (TcpUpChatVenderInfo) MessageFactory.buildVenderInfo(
        		UserSession.getInstance().pin, null, mVenderId, null, null, null);
        if (NetworkUtil.isNetworkAvailable()) {
            ServiceManager.getInstance();
            ServiceManager.sendMessage4(tcpUpChatVenderInfo);
        }
        Logger.d(TAG, "requestWaiterInfo() <------");
    } 
    
    /**
     * Fetches quick-reply form entries for the app id over HTTP. The listener is replaced on each
     * call, and the buttons are built only when retCode equals RESULT_SUCCESS and the data list is
     * non-empty.
     */
    private void requestForm(String appId) {
    	Logger.i(TAG, "requestForm() , ------>");
    	if (null == mTBoGetForm) {
    		mTBoGetForm = new TBoGetForm(IepGetForm.class);
    	}
    	mTBoGetForm.appId = appId;
    	try {
    		mTBoGetForm.setOnEventListener(new BaseHttpUtil.OnEventListener() {
    			
    			@Override
    			public void onProcessEntry(BaseHttpUtil task, Parcelable result) {
    				if (result != null) {
    					@SuppressWarnings("unchecked")
						BaseEntry<IepGetForm> iepGetForm = (BaseEntry<IepGetForm>) result;
    					IepGetForm form = iepGetForm.getObj();
    					if (form != null) {
    						if(ToastUtil.RESULT_SUCCESS.equals(form.retCode) && form.body != null) {
    							ArrayList<IepGetForm.Data> list = form.body.data;
    							if (list != null && !list.isEmpty()) {
    								initFormView(list);
    							}
    						}
    					}
    				}
    			}
    		});
    		HttpTaskExecutor.getInstance().execute(mTBoGetForm);
    	} catch (Exception e) {
    		Logger.eWithThrowable(TAG, "requestForm.Exception: ", e);
    	}
    	Logger.i(TAG, "requestForm() , <------");
    }
    
    /**
     * Sends a rating packet from the user pin to mWaiterAppId with a new message id. mStar is
     * recorded even when the packet is not sent because no network is available.
     */
    public void sendChatEvaluate(String number, String[] chestList, String idea) {
    	Logger.d(TAG, "sendChatEvaluate() ------>");
    	if (TextUtils.isEmpty(mVenderId)) {
    		return;
    	}
        mStar = number;

        String from = UserSession.getInstance().pin;
        final String to = mWaiterAppId;
        String groupId = mGroupId;
        String venderId = mVenderId;
        TcpUpChatEvaluate.Body body = new TcpUpChatEvaluate.Body(groupId, venderId, number, chestList, null, null, idea);
        TcpUpChatEvaluate tcpUpChatEvaluate = new TcpUpChatEvaluate(MessageFactory.generateMessageId(), from, to, body);

        if (NetworkUtil.isNetworkAvailable()) {
            ServiceManager.getInstance();
			ServiceManager.sendMessage4(tcpUpChatEvaluate);
        }
        Logger.d(TAG, "sendChatEvaluate() <------");
    }
    
    /**
     * Created on the main thread, so every case runs there; the callback returns true for every
     * what code, which marks each message as handled.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
        	Logger.d(TAG, "handleMessage() ------>");
        	switch (msg.what) {
    		case MSG_COUNT_GET_UNREDAD:
                setUnReadMsgNum();
                Logger.i(TAG, "MSG_COUNT_GET_UNREDAD " + msg.arg1);
				break;
			// Scrolls only when the event's bundle names the vender on screen and the activity is
			// resumed.
			case MSG_AUTO_DATA_CHANGE_SCROLL_SCREEN:
				Bundle bundle = (Bundle) msg.obj;
				String venderId = "";
				if (null != bundle) {
					venderId = bundle.getString("venderId");
				}
				if (venderId.equals(mVenderId) && mIsUnRead) {
					mHandler.sendEmptyMessage(MSG_AUTO_SCROLL_SCREEN);					
				}
				break;

    		case MSG_GET_FORM:
    			break;
			// Order matters: finish any pending page load, report reads to the server, refresh the
			// badge, then scroll to the newest row.
			case MSG_AUTO_SCROLL_SCREEN:
				removeLoadMoreProgressBar();
				handleUnReadMsg();
				setUnReadMsgNum();
				scrollToEnd();
				break;
			case MSG_STOP_LOADING:
				break;
			// Hides the auth spinner. On first start it polls waiter status and fetches rating
			// labels when both ids are known. A global ask then sends the default question once,
			// and an entry ask requests vender info with empty strings in place of missing ids.
			case MSG_STOP_AUTH_PROGRESSBAR:
                mAuthProgressView.setVisibility(View.GONE);
                if (isFirstStart) {
					if (!TextUtils.isEmpty(mVenderId) && !TextUtils.isEmpty(mWaiterAppId)) {
						// 获取商家的接待状态
						sendWaiterStatusMsg(mWaiterAppId);
						// 评价标签
						handleChatEvaLabel(mVenderId, mWaiterAppId);
					}
					if ("com.jd.start.dd.globalask".equals(mFrom)) {
						final String content = mContent;
						// 发送提问，只能提问一次
						if (!TextUtils.isEmpty(mVenderId) && !TextUtils.isEmpty(mWaiterAppId) && !TextUtils.isEmpty(content)) {
							handleDefContent(content);
						}
					} else if ("com.jd.start.dd.entryask".equals(mFrom)) {
						String finalMids = !TextUtils.isEmpty(mVenderId) ? mVenderId : "";
						String finalAppid = !TextUtils.isEmpty(mWaiterAppId) ? mWaiterAppId : "";
						requestWaiterInfo(finalMids, "", finalAppid, "", "");
					}                    
                }
                break;
			case MSG_REQUEST_AUTH_STATUS:
				requestWaiterInfo();
				break;
			case MSG_SEND_TIMEOUT_WHAT:
				ToastUtil.showLong(R.string.timeout);
				break;
			// Sends the next status request; the poll after that is scheduled when the reply
			// arrives.
			case WAITER_STATUS_MESSAGE_WHAT:
				if (!TextUtils.isEmpty(mWaiterAppId)) {
					sendWaiterStatusMsg(mWaiterAppId);
				}
				break;
			// Finds the row by the id derived from the server mid and stores its rating result, on
			// the main thread, for rows changed by a chat_evaluate packet.
			case MSG_UPDATE_EVA_MSG:
				Bundle bundle2 = (Bundle) msg.obj;
				if (null != bundle2) {
					String mid = bundle2.getString("mid", "");
					int evaLevel = bundle2.getInt("evaLevel", 0);
					if (mChatAdapter != null) {
						Object object = mChatAdapter.findPositionMessage(MessageFactory.getReallyMessageId(mid));
						if (object != null) {
							if (object instanceof ChatMessage) {
								((ChatMessage) object).msgSystemDialogResult = evaLevel;
							}
						}
						mChatAdapter.notifyDataSetChanged();
					}
				}
				break;
			// Redraws the online icon from mPopWaiterStatus, 100 ms after an auth event.
			case MSG_NETWORK_CONNECT_STATUS:
				mIsOnline.setImageResource(mPopWaiterStatus == 0 ? R.drawable.jd_dongdong_sdk_offline : R.drawable.jd_dongdong_sdk_online);
				break;
			default:
				break;
			}
        	Logger.d(TAG, "handleMessage() <------");
            return true;
        }
    });
	
    @Override
    public void onClick(View view) {
    	Logger.d(TAG, "onClick() ------>");
        if (this == null) {
        	return;
        }
        int viewId = view.getId();
        if (viewId == R.id.leftImage) {
            // 返回按钮的处理事件
            finish();
            ViewUtils.hideSoftInput(this, view);
        } else if (viewId == R.id.jd_dongdong_sdk_title_text) {
            // 进入客服服务信息详情页面
            Intent i = new Intent(this, ActivityServiceInformation.class);
            i.putExtra("venderId", mVenderId);
            i.putExtra("venderName", mVenderName);
            i.putExtra("p400", mP400);
            i.putExtra("avatar", mAvatar);
            i.putExtra("shop", mShop);
			i.putExtra("shopId", mShopId);
            i.putExtra("entry", mEntry);
            this.startActivityForResult(i, OPEN_POP_INFO_CODE);
        }else if (viewId == R.id.jd_dongdong_sdk_tool_comment_btn) {
            // 弹出评价框
        	FragmentEvaluate fragmentEvaluate = FragmentEvaluate.newInstance2();
        	fragmentEvaluate.initData2(mVenderId,mVenderType,null);
				fragmentEvaluate.show(getSupportFragmentManager()
						.beginTransaction(), FragmentEvaluate.class.getName());
				MtaTracker.sendClickData(BaseApplication.getInstance().getApplicationContext(), getString(R.string.session_input_satisfaction),
						TAG, getString(R.string.page_id_session), mEntry);
        } else if (viewId == R.id.dd_activity_chat_jump_chat_list_rl) {
            ChatNavigator.showChatList2(this);
            finish();
			MtaTracker.sendClickData(BaseApplication.getInstance().getApplicationContext(), getString(R.string.session_messagelist),
					TAG, getString(R.string.page_id_session), mEntry);
        } else if (viewId == R.id.shopRightImage) {
			try {
				DeepLinkJShopHomeHelper.gotoJShopHome(getApplicationContext(), String.valueOf(mShopId), null, null, null, new SourceEntity("im_dongodng", ""));
				MtaTracker.sendClickData(BaseApplication.getInstance().getApplicationContext(), getString(R.string.session_plugin_shop),
						TAG, getString(R.string.page_id_session), mEntry);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        Logger.d(TAG, "onClick() <------");
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Logger.d(TAG, "onActivityResult() ------>");
    	if (this == null) {
    		Logger.d(TAG, "onActivityResult() == null <------");
    		return;
    	}
        switch (resultCode){
            case RESULT_OK:
                switch (requestCode) {
                    case OPEN_POP_INFO_CODE:
                        // 清空聊天记录
                    	mChatDataArrays.clear();
                    	mChatAdapter.clearMessages();
                    	break;
                    // 订单信息
                    case OPEN_MY_ORDER_CODE:
                        // 这里获取到内容,直接发送
                        if (data != null) {
                        	// The order is sent as plain text, and its id is kept in mOrderId.
                        	mOrderId = data.getStringExtra("orderId");
                        	String content = data.getStringExtra("order");
                        	sendText("text", content, null, null, null);
                        } else {
                        	return;
                        }
                    	break;
                    // Rebuilds a product from the "mProduct" bundle fields and sends it as a
                    // product card.
                    case OPEN_RECENT_VIEW_CODE:
                        // 这里获取到内容,直接发送
                        if (data != null) {
                            mPid = data.getStringExtra("pid");
                        	Bundle bundle = data.getBundleExtra("mProduct");
                        	IepGetProduct.Body product = new IepGetProduct.Body();
                        	product.name = bundle.getString("mProductName");
                        	product.price2 = bundle.getString("mProductPrice");
                        	product.imgurl = bundle.getString("mProductUrl");
                        	String url = bundle.getString("url");
                        	sendProductMsg(mPid, url, product);
                        } else {
                        	return;
                        }
                    	break;
					// Sends the order text when present; otherwise, if a group id came back, the
					// adapter sends a consult ask for that group.
					case OPEN_ORDER_LIST_CODE:
						if (data != null) {
							mOrderId = data.getStringExtra("orderId");
							String content = data.getStringExtra("order");
							if (!TextUtils.isEmpty(content)) {
								sendText("text", content, null, null, null);
							} else {
								if (data.getBundleExtra("bundle") != null) {
									String mGroupId = data.getBundleExtra("bundle").getString("groupId");
									if (!TextUtils.isEmpty(mGroupId)) {
										mChatAdapter.sendConsultAsk(mGroupId);
									}
								}
							}

						} else {
							return;
						}
						break;
                    // Sends a product card when a product bundle came back; otherwise falls back
                    // to a group consult ask, as the order-list case does.
                    case OPEN_RECENT_BUY_CODE:
						// 这里获取到内容,直接发送
						if (data != null) {
							mPid = data.getStringExtra("pid");
							if(data.getBundleExtra("mProduct")!=null){
								Bundle bundle1 = data.getBundleExtra("mProduct");
								IepGetProduct.Body product1 = new IepGetProduct.Body();
								product1.name = bundle1.getString("mProductName");
								product1.price2 = bundle1.getString("mProductPrice");
								product1.imgurl = bundle1.getString("mProductUrl");
								sendProductMsg(mPid, bundle1.getString("url"), product1);
							}else{
								if (data.getBundleExtra("bundle") != null) {
									String mGroupId = data.getBundleExtra("bundle").getString("groupId");
									if (!TextUtils.isEmpty(mGroupId)) {
										mChatAdapter.sendConsultAsk(mGroupId);
									}
								}
							}
						} else {
							return;
						}
						break;
					default:
						break;
                }
                break;
            default:
                break;
        }
        // 向所有的fragment派发onActivityResult
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (null != fragments) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof FragmentChatBottom) {
					FragmentChatBottom fragmentChatBottom2 = (FragmentChatBottom) fragment;
					if (fragmentChatBottom2 != null) {
						fragmentChatBottom2.onActivityResult(requestCode, resultCode, data);
					}
				}
			}
        }
        super.onActivityResult(requestCode, resultCode, data);
		Logger.d(TAG, "onActivityResult() <------");
    }
    
    @Override
    public void onServiceSendPacket(final BaseUpMessage messagePacket) {
    	Logger.d(TAG, "onServiceSendPacket() ------>");
		if (messagePacket == null || this == null) {
			Logger.d(TAG, "onServiceSendPacket() ,packet is null <------");
			return;
		}
		if (messagePacket.messageSendStatus != EnumMessageSendStatus.MSG_FAILED) {
			Logger.d(TAG, "onServiceSendPacket() ,messageSendStatus is MSG_FAILED <------");
			return;
		}
        if (messagePacket instanceof TcpUpAsk) {
        	List<Object> data = mChatAdapter.getMessages();
        	if (data != null && data.size() > 0) {
        		for (Object message : data) {
        			if (message instanceof ChatMessage) {
        				ChatMessage chatMessage = (ChatMessage) message;
        				if (chatMessage.id.equals(((TcpUpAsk) messagePacket).id)) {
        					Logger.d(TAG, "onServiceSendPacket() ,更新状态成功 ------");
                            chatMessage.messageSendStatus = messagePacket.messageSendStatus; // 更新消息发送状态
                            Logger.d(TAG, "onServiceSendPacket() ,notifyDataSetChanged() ------");
							mChatAdapter.notifyDataSetChanged();
        				}
        			}
        		}
        	}
        }
        Logger.d(TAG, "onServiceSendPacket() <------");
    }

    @Override
    public void onServiceReceivedPacket(final BaseMessage message) {
    	Logger.d(TAG, "onServiceReceivedPacket() ------>");
        if(message == null || this == null) {
        	return;
        }
        try {
			if (message.type.equals("auth_result")) {
				Logger.d(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_AUTH ------ ");
				mHandler.sendEmptyMessage(MSG_STOP_AUTH_PROGRESSBAR);
			} else if (message.type.equals("chat_message") && message instanceof TcpDownAnswer) {
				Logger.d(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_ANSWER ------ ");
				// 处理服务器反馈消息
				final TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) message;
				// Drops answers without a body, chat info, vender id or type, or with neither
				// content nor url.
				if (tcpDownAnswer.body == null || tcpDownAnswer.body.chatinfo == null || TextUtils.isEmpty(tcpDownAnswer.body.chatinfo.venderId) || TextUtils.isEmpty(tcpDownAnswer.body.type) || (TextUtils.isEmpty(tcpDownAnswer.body.content) && TextUtils.isEmpty(tcpDownAnswer.body.url))) {
					return;
				}
				// 收到消息后，把消息存储到数据库
				if (tcpDownAnswer.body.chatinfo.venderId.equals(mVenderId) && mIsUnRead) { // 现在在聊天窗口上
					mIsOnline.setImageResource(R.drawable.jd_dongdong_sdk_online);
					DBTaskExecutor.getInstance().execute(new Runnable() {
						
						@Override
						public void run() {
							ChatMessage chatMessage = ProtocolConvertBeanUtils.convertTcpDownAnswer2ChatMessage(tcpDownAnswer);
				            // 保存到数据库
				            try {
								ChatMessageDao.getInst().saveChatMsg(UserSession.getInstance().pin, chatMessage, TAG);
							} catch (Exception e) {
								MobTrack.putTrack(TAG + ".MESSAGE_DOWN_ANSWER","",2,e.toString(),"saveChatMsg失败",1);
							}
						}
					});
				}
				// 收到不是当前对话窗口的消息，更新未读数
				if (!tcpDownAnswer.body.chatinfo.venderId.equals(mVenderId)) {
					mUnReadMsgNum ++;
					mChatNewMsgTv.setVisibility(View.VISIBLE);
					if (mUnReadMsgNum > 0 && mUnReadMsgNum <= 9) {
						mChatNewMsgTv.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatlist_recent_newmessage_small);
						mChatNewMsgTv.setText("" + mUnReadMsgNum);
					} else if (mUnReadMsgNum > 9) {
						mChatNewMsgTv.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatlist_recent_newmessage_big);
						mChatNewMsgTv.setText("9+");
					} else if (mUnReadMsgNum <= 0) {
						mChatNewMsgTv.setVisibility(View.GONE);
					}
					return;
				}
				// Answers for this vender are added to the list even while paused; the read report
				// below is sent only while resumed.
				ActivityTaskExecutor.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						ChatMessage chatMessage = ProtocolConvertBeanUtils.convertTcpDownAnswer2ChatMessage(tcpDownAnswer);
						// 收到消息后添加到聊天列表里
						if (chatMessage == null) {
						    return;
						}
						mHandler.sendEmptyMessage(MSG_AUTO_SCROLL_SCREEN);
						mChatAdapter.addMessage(chatMessage);
					}
				});
				if (mIsUnRead) {
					handleUnReadMsg();
				}
			} else if (message.type.equals("chat_guide")) {
				Logger.d(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_GUIDE ------ ");
				handleMsgSendtatus(message, EnumMessageSendStatus.MSG_SUCCESS.value());
				ActivityTaskExecutor.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						ChatMessage chatMessage = ProtocolConvertBeanUtils.convertTcpDownChatGuide2ChatMessage((TcpDownChatGuide) message);
						mChatAdapter.addMessage(chatMessage);
					}
				});
			} else if (message.type.equals("chat_message_result")) {
				Logger.d(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_MESSAGE_RESULT ------ ");
				// 处理消息被接收状态的返回
				if (message instanceof TcpDownChatMessageResult) {
					final TcpDownChatMessageResult messageResult = (TcpDownChatMessageResult) message;
					if (messageResult.body.code == 191) {
	            		handleMsgSendtatus(message, EnumMessageSendStatus.MSG_FAILED.value());
					} else {
						handleMsgSendtatus(message, EnumMessageSendStatus.MSG_SUCCESS.value());
					}
					switch (messageResult.body.code) {
					case 1:
						// 更新消息状态
						if (!TextUtils.isEmpty(messageResult.body.mid)) {
							try {
								DBTaskExecutor.getInstance().execute(new Runnable() {
									
									@Override
									public void run() {
										ChatMessageDao.getInst().saveChatMsg(UserSession.getInstance().pin,
												messageResult.body.mid, EnumMessageSendStatus.MSG_SUCCESS.value(),TAG);
									}
								});
							} catch (Exception e) {
								Logger.e("onHandlePacket--->", "同步消息mid异常---" + e.toString());
							}
						}
						break;
					case 179:
						senSysMsg(messageResult.body.msg);
						break;
					case 180:
						senSysMsg(messageResult.body.msg);
						break;
					case 182:
						senSysMsg(messageResult.body.msg);
						break;
					// With a vender id, the session moves to that vender, drops the product and
					// order, and asks for vender info; mIsShunt makes that reply reload history
					// and tips. Without one but with a url, the jimi helper is started with a
					// bundle built from the session.
					case 183:
						// 分流到其他商家，或跳转JIMI
						if (message instanceof TcpDownChatMessageResult) {
							if (messageResult.body != null) {
								if (messageResult.body.data != null) {
									if(!TextUtils.isEmpty(messageResult.body.data.venderId)) {
										// 分流的情况
										mVenderId = messageResult.body.data.venderId;
										if(!TextUtils.isEmpty(messageResult.body.data.groupId)) {
											mGroupId = messageResult.body.data.groupId;
										}
										if(!TextUtils.isEmpty(messageResult.body.data.appId)) {
											mWaiterAppId = messageResult.body.data.appId;
										}
										mPid = null;
										mOrderId = null;
										mIsShunt = true;
										requestWaiterInfo();
									}else {
									if (!TextUtils.isEmpty(messageResult.body.data.url)) {
										try{
											Bundle newBundle = new Bundle();
											newBundle.putString("action", "com.jd.start.jd.jimi");
											newBundle.putString("pin",UserSession.getInstance().pin);
											if(!TextUtils.isEmpty(mPid)) {
												newBundle.putString("sku",mPid);
											}
											newBundle.putString("venderID", mVenderId);
											newBundle.putString("waiterID",mVenderId);
											newBundle.putString("source", "app_im");
											newBundle.putString("url", messageResult.body.data.url);
											DeeplinkJimiHelper.getInstance().startJimiActivity(ActivityChatting.this, newBundle);
										}catch (Exception e){
											Logger.eWithThrowable(TAG, "Exception: ",e);
										}
									}}
								}
							}
						}
						break;
					case 184:
						senSysMsg(messageResult.body.msg);
						break;
					case 185:
						ActivityTaskExecutor.getInstance().execute(new Runnable() {
							
							@Override
							public void run() {
								// 已进入排队队列
								String content = "";
								if (!TextUtils.isEmpty(messageResult.body.result)) {
									content = messageResult.body.result;
									// The server's line breaks become "<br>" because the tip text
									// is rendered as markup.
									content = content.replaceAll("\n", "<br>");
								} else {
									content = getString(R.string.queue_body_hint);
								}
								TcpDownAnswer queueAnswer = (TcpDownAnswer) MessageFactory.buildDownAnswer("common", content, null, mVenderId);
								final ChatMessage chatMessage2 = ProtocolConvertBeanUtils.convertTcpDownAnswer2ChatMessage(queueAnswer);
								// Queue tips keep the server's queue id and mid so they can be
								// matched to later updates.
								chatMessage2.msgKey = messageResult.body.queueId;
								chatMessage2.mid = (messageResult.body.mid);
								chatMessage2.messageReadStatus = EnumMessageReadStatus.READ;
								mChatAdapter.addMessage(chatMessage2);
								mHandler.sendEmptyMessage(MSG_AUTO_SCROLL_SCREEN);
							}
						});
						break;
					case 186:
                        ActivityTaskExecutor.getInstance().execute(new Runnable() {

                            @Override
                            public void run() {
								// 商家接待中
								TcpDownAnswer busyAnswer = (TcpDownAnswer) MessageFactory.buildDownAnswer("common", getString(R.string.busing_body_hint), null, mVenderId);
								final ChatMessage chatMessage2 = ProtocolConvertBeanUtils.convertTcpDownAnswer2ChatMessage(busyAnswer);
								chatMessage2.msgKey = messageResult.body.queueId;
								chatMessage2.mid = (messageResult.body.mid);
								chatMessage2.messageReadStatus = EnumMessageReadStatus.READ;
								mChatAdapter.addMessage(chatMessage2);
								mHandler.sendEmptyMessage(MSG_AUTO_SCROLL_SCREEN);
                            }
                        });
						break;
					case 187:
						ActivityTaskExecutor.getInstance().execute(new Runnable() {

							@Override
							public void run() {
								// 已离开排队队列
								TcpDownAnswer leaveAnswer = (TcpDownAnswer) MessageFactory.buildDownAnswer("common", getString(R.string.leave_queue_body_hint), null, mVenderId);
								final ChatMessage chatMessage2 = ProtocolConvertBeanUtils.convertTcpDownAnswer2ChatMessage(leaveAnswer);
								chatMessage2.msgKey = messageResult.body.queueId;
								chatMessage2.mid = (messageResult.body.mid);
								chatMessage2.messageReadStatus = EnumMessageReadStatus.READ;
								mChatAdapter.addMessage(chatMessage2);
								mHandler.sendEmptyMessage(MSG_AUTO_SCROLL_SCREEN);
							}
						});
						break;
					case 189 :
						senSysMsg(messageResult.body.msg);
						break;
					default:
						break;
					}
				}
			} else if (message.type.equals("chat_has_waiter_online")) {
				Logger.d(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_WAITER_SATUS ------ ");
				if (message instanceof TcpDownWaiterStatus) {
					handleVenderStatus((TcpDownWaiterStatus) message);
					mHandler.removeMessages(WAITER_STATUS_MESSAGE_WHAT);
					mHandler.sendEmptyMessageDelayed(WAITER_STATUS_MESSAGE_WHAT, WAITER_STATUS_MESSAGE_INTERVAL);
				}
			} else if (message.type.equals("chat_transfer_notice")) {
                Logger.d(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_WAITER_SWITCH ------ ");
				// 转接分流
				if (message instanceof TcpDownWaiterSwitch) {
					mIsSwitch = true;
					handleVenderSwitch((TcpDownWaiterSwitch) message);
				}
			} else if (message.type.equals("chat_vender_info")) {
				Logger.d(TAG, "onServiceReceivedPacket(),MESSAGE_DOWN_CHAT_VENDER_INFO ------ ");
				// 处理商家信息回馈
				if (message instanceof TcpDownChatVenderInfo) {
					dismissLoading();
					final TcpDownChatVenderInfo messagePacket = (TcpDownChatVenderInfo) message;
					if (messagePacket.body != null) {
						if (!TextUtils.isEmpty(messagePacket.body.appId)) {
							mWaiterAppId = messagePacket.body.appId;
							if (!mIsGetForm && messagePacket.body.type == EnumLastMessageType.SHOP.value()) {
								mIsGetForm = true;
								requestForm(mWaiterAppId);
							}
						}
						
						if(!TextUtils.isEmpty(messagePacket.body.venderId)) {
		                    mVenderId = messagePacket.body.venderId;
						if (mFragmentChatBottom != null) {
		                    mFragmentChatBottom.setSessionInfo(mVenderId,mEntry);
		                    }
		                    // A global ask already loaded history at launch, so it reloads only
		                    // after a transfer or shunt; any other launch loads here for the first
		                    // time.
		                    if ("com.jd.start.dd.globalask".equals(mFrom)) {
			                    if (mIsSwitch || mIsShunt) {
								// 加载历史聊天记录
								initChatMsg();
								// 调用系统提示发送的方法
								initSysMsg();
			                    }
		                    } else {
			                    // 加载历史聊天记录
			                    initChatMsg();
			                    // 调用系统提示发送的方法
			                    initSysMsg();
		                    }
		                }else {
		    				// With no vender id in the reply, a toast is shown, and the screen
		    				// closes only if it has no vender id of its own.
		    				ToastUtil.showShort(R.string.no_service);
		    				MobTrack.putTrack(TAG + ".onServiceReceivedPacket." + message.type, "tcp", 2, "venderId is null", "", 0);
		    				if (TextUtils.isEmpty(mVenderId)) {
								finish();
								return;
							}
		    			}
						if (!TextUtils.isEmpty(messagePacket.body.appId)) {
							mWaiterAppId = messagePacket.body.appId;
                            // 获取商家的接待状态
                            sendWaiterStatusMsg(mWaiterAppId);
                            // 评价标签
							handleChatEvaLabel(mVenderId, mWaiterAppId);
						} else {
							MobTrack.putTrack(TAG + ".onServiceReceivedPacket." + message.type, "tcp", 2, "appId is null", "", 0);
						}
						if(!TextUtils.isEmpty(messagePacket.body.venderId) 
								&&!TextUtils.isEmpty( messagePacket.body.appId) 
								&& !TextUtils.isEmpty(mContent)) {
							// Sends the default question once, since handleDefContent nulls
							// mContent afterwards.
							handleDefContent(mContent);
						}
						
						mVenderType = messagePacket.body.type;
						String typeName = "";
						// Type 0 leaves the badge as it was set at launch.
						if (mVenderType != 0) {
							switch (mVenderType) {
							case 1:
							case 7:
								typeName = getString(R.string.shop);
								mTypeName.setBackgroundResource(R.drawable.jd_dongdong_sdk_shop_background_selector);
								break;
							case 2:
								typeName = getString(R.string.brand);
								mTypeName.setBackgroundResource(R.drawable.jd_dongdong_sdk_brand_background_selector);
								break;
							case 3:
								typeName = getString(R.string.official);
								mTypeName.setBackgroundResource(R.drawable.jd_dongdong_sdk_jd_background_selector);
								break;
							default:
								mTypeName.setVisibility(View.GONE);
								break;
							}
							mTypeName.setText(typeName);
						}
						if (!TextUtils.isEmpty(messagePacket.body.venderName)) {
							mVenderName = messagePacket.body.venderName;
							mCenterTitlebarTextView.setText(messagePacket.body.venderName);
							// Caches the display name under the vender id in preferences.
							PreferenceUtil.putString(mVenderId, mVenderName);
						} else if (!TextUtils.isEmpty(messagePacket.body.venderId)) {
							mCenterTitlebarTextView.setText(messagePacket.body.venderId);
						}
						mP400 = messagePacket.body.p400;
						if (!TextUtils.isEmpty(messagePacket.body.avatar)) {
							mAvatar = messagePacket.body.avatar;
						}
						mShopId = messagePacket.body.shopId;
						mShop = messagePacket.body.mshop;

						// The shop button is made visible here and nowhere in this class hidden
						// again.
						if (mShop) {
							mToShop.setVisibility(View.VISIBLE);
						}
					}

					DBTaskExecutor.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							if (messagePacket.body == null) {
								return;
							}
							ChatListItemSummaryEntry entry = ProtocolConvertBeanUtils
									.convertChatVenderInfo2ChatListSummary(messagePacket.body.avatar,
											messagePacket.body.appId, messagePacket.body.appVersion,
											messagePacket.body.fgItemCache, messagePacket.body.p400,
											messagePacket.body.type, messagePacket.body.venderId,
											messagePacket.body.venderName);
							if (entry != null) {
								ChatMessageDao.getInst().saveChatSummary(UserSession.getInstance().pin, entry);
							}
						}
					});
				}
			} else if (message.type.equals("evaluate_label")) {
				if (message instanceof TcpDownChatInviteEvaluateLabel) {
					TcpDownChatInviteEvaluateLabel tcpDownChatInviteEvaluateLabel = (TcpDownChatInviteEvaluateLabel) message;
					final TcpDownChatInviteEvaluateLabel.Body body = tcpDownChatInviteEvaluateLabel.body;
					if (body != null) {
						PreferenceUtil.putString(mVenderId + "eva_label", DateUtils.getCurrentTime());
						DBTaskExecutor.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								ChatMessageDao.getInst().saveChatEvaLabel(UserSession.getInstance().pin, mVenderId, body);
							}
						});
					} else {
						Logger.d(TAG, "拉取评价标签失败！");
					}
				}
			} else if (message.type.equals("chat_evaluate")) {
				if (message instanceof TcpDownChatEvaluate) {
					TcpDownChatEvaluate tcpDownChatEvaluate = (TcpDownChatEvaluate) message;
					if (tcpDownChatEvaluate != null) {
						if (tcpDownChatEvaluate.body != null) {
							final String mvenderId = tcpDownChatEvaluate.body.venderid;
							final String mid = tcpDownChatEvaluate.id;
							final int evaLevel = tcpDownChatEvaluate.body.star;
							ActivityTaskExecutor.getInstance().execute(new Runnable() {

								@Override
								public void run() {
									ChatMessage chatMessage = ProtocolConvertBeanUtils.passData2ChatListItemColumn(mvenderId);
									if (chatMessage != null) {
										chatMessage.msgSystemDialogResult = evaLevel;
										try {
											ChatMessageDao.getInst().updateChatMsgEvaState(UserSession.getInstance().pin, mvenderId, evaLevel,
													mid);
										} catch (Exception e) {
										    Logger.e("ActivityChatting:", "Exception- " + e.toString());
										}
										Bundle bundle = new Bundle();
										bundle.putString("mid", mid);
										bundle.putInt("evaLevel", evaLevel);
										mHandler.obtainMessage(MSG_UPDATE_EVA_MSG, bundle).sendToTarget();
									}
								}
							});
						}
					}
				}
			} else if ("failure".equals(message.type)) {
				if (message instanceof TcpDownFailure) {
					final TcpDownFailure msg = (TcpDownFailure) message;
					if (msg != null) {
						if (msg.body != null) {
							if ("chat_vender_info".equals(msg.body.type)) {
								dismissLoading();
								if (!TextUtils.isEmpty(mVenderId) && !TextUtils.isEmpty(mWaiterAppId)) {
									// 评价标签
									handleChatEvaLabel(mVenderId, mWaiterAppId);
								}
							}
							MobTrack.putTrack(TAG + ".onServiceReceivedPacket." + msg.body.type, "tcp", 2,
									"异常码：" + msg.body.code + " 异常信息：" + msg.body.msg,
									"", 1);
						}
					}
				}
			} else if ("sys_msg".equals(message.type)) {
				if (message instanceof TcpDownSystemInfo) {
					TcpDownSystemInfo sysmsg = (TcpDownSystemInfo) message;
					if (sysmsg.body != null) {
						String waiterName = mVenderName;
						if (TextUtils.isEmpty(waiterName)) {
							waiterName = mVenderId;
						}
						switch (sysmsg.body.code) {
							case 100:
								if (!TextUtils.isEmpty(sysmsg.body.content)) {
									senSysMsg(sysmsg.body.content);
								} else {
									senSysMsg(getString(R.string.assign_success_tips, waiterName));
								}
								break;
							case 101:
								if (!TextUtils.isEmpty(sysmsg.body.content)) {
									senSysMsg(sysmsg.body.content);
								} else {
									senSysMsg(getString(R.string.leave_message_tips,  waiterName));
								}
								break;
							default:
								break;
							}
					}
				}
			}
        } catch (Exception e) {
        	e.printStackTrace();
        	Logger.eWithThrowable(TAG, "onServiceReceivedPacket(): exception: ------", e);
        }
        Logger.d(TAG, "onServiceReceivedPacket() <------");
    }

	/**
	 * Runs on the calling thread. It sends a read report for this vender, then acknowledges each
	 * unread ChatMessage row with its mid, its sender pin and the waiter app id, and finally marks
	 * the rows read and zeroes the chat-list unread count. No ack packet is sent when there are no
	 * unread rows.
	 */
	final void handleUnReadMsg() {
		try { // 告诉服务端数据已读
			ArrayList<String> senders = new ArrayList<String>();
			senders.add(mVenderId);
			BaseMessage tcpUpMeportReadPacket = MessageFactory.buildReadVenderMsg(senders, mVenderId);
			ServiceManager.getInstance();
			ServiceManager.sendMessage4(tcpUpMeportReadPacket);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArrayList<Object> readData = ChatMessageDao.getInst().getChatMsgUnRead(UserSession.getInstance().pin, mVenderId);// 个人聊天记录
		ArrayList<BaseMessage> builders = new ArrayList<BaseMessage>();
		if (readData != null && readData.size() > 0) {
			for (Object dbmessage : readData) {
				if (!(dbmessage instanceof ChatMessage)) {
					continue;
				}
				ChatMessage item = (ChatMessage) dbmessage;
				BaseMessage builder = new BaseMessage();
				builder.mid = item.mid;
				builder.from = new BaseMessage.From();
				builder.from.app = mWaiterAppId;
				builder.from.pin = item.from.pin;
				builders.add(builder);
			}
			ServiceManager.getInstance();
			ServiceManager.sendMessage4(MessageFactory.buildReadAck(builders, mVenderId));
		}
		ChatMessageDao.getInst().updateChatMsgUnreadStatetoReadState(UserSession.getInstance().pin, mVenderId);
		LastMessageDao.getInst().updateChatListItemUnReadMsg(UserSession.getInstance().pin, mVenderId, 0);
	}
    
	/**
	 * Marks this vender's rows read first, so the pin-wide unread count that follows only counts
	 * other venders. For example, 3 shows "3" on the small background, 12 shows "9+" on the large
	 * one, and 0 hides the badge.
	 */
	private void setUnReadMsgNum() {
		try {
			ChatMessageDao.getInst().updateChatMsgUnreadStatetoReadState(UserSession.getInstance().pin, mVenderId);
			mUnReadMsgNum = ChatMessageDao.getInst().getUnreadChatMsgNumber(UserSession.getInstance().pin);
			if (mUnReadMsgNum > 0) {
				mChatNewMsgTv.setVisibility(View.VISIBLE);
				if (mUnReadMsgNum > 0 && mUnReadMsgNum <= 9) {
					mChatNewMsgTv.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatlist_recent_newmessage_small);
					mChatNewMsgTv.setText("" + mUnReadMsgNum);
				} else if (mUnReadMsgNum > 9) {
					mChatNewMsgTv.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatlist_recent_newmessage_big);
					mChatNewMsgTv.setText("9+");
				}
			} else {
				mChatNewMsgTv.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.e(TAG, e.toString());
		}
	}
    
    /**
     * Removes every pending timeout toast, not just one, and then updates the adapter row and the
     * database row that share the reply's message id.
     */
    private void handleMsgSendtatus(final BaseMessage message, final int sendStatus) {
		mHandler.removeMessages(MSG_SEND_TIMEOUT_WHAT);
		mChatAdapter.updateMsgState(message.id, sendStatus);
		DBTaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					ChatMessageDao.getInst().updateChatMsgSendStatetoReadState(UserSession.getInstance().pin,
							message.id, sendStatus, TAG + ".handleMsgSendtatus");
				} catch (Exception e) {
					MobTrack.putTrack(TAG + ".handleMsgSendtatus", message.id, 2, e.toString(), "updateChatMsgSendStatetoReadState失败", 1);
				}
			}
		});
	}
    
	/**
	 * Asks for rating labels with the argument "6" when none were ever stored for the vender, or
	 * when the stored time is more than 24 h old. For example, a timestamp 25 h old triggers a
	 * request and one 3 h old does not.
	 */
	private void handleChatEvaLabel(String venderId, final String appId) {
		try {
			String lastEvaLabelTime = PreferenceUtil.getString(venderId + "eva_label", "");
			if (TextUtils.isEmpty(lastEvaLabelTime)) {
				BaseMessage evaluateLabel = MessageFactory.buildEvaluateLabel(UserSession.getInstance().pin,
						appId, venderId, "6");
				ServiceManager.getInstance();
				ServiceManager.sendMessage4(evaluateLabel);
			} else {
				if (DateUtils.getHoursSince(lastEvaLabelTime) > 24) {
					BaseMessage evaluateLabel = MessageFactory.buildEvaluateLabel(UserSession.getInstance().pin,
							appId, venderId, "6");
					ServiceManager.getInstance();
					ServiceManager.sendMessage4(evaluateLabel);
				}
			}
		} catch (Exception e) {
			Logger.e("---handleChatEvaLabel---", e.toString());
		}
	}
    
	/**
	 * Uses the first entry for this vender. If it is offline, the offline icon is shown and, at
	 * most once per 24 h per vender (tracked in "noticeToJimi" plus vender id), a local "jimi" ask
	 * with fixed text is saved and shown. If it is online, the online icon is shown.
	 */
	private void handleVenderStatus(final TcpDownWaiterStatus message) {
		Logger.d(TAG, "handleVenderStatus() ------>");
		
		if (message != null && message.body != null && message.body.size() > 0) {
			for (final TcpDownWaiterStatus.Body body : message.body) {
				if (body.venderId.equals(mVenderId)) {
					if (body.online == 0) {
						mIsOnline.setImageResource(R.drawable.jd_dongdong_sdk_offline);
						String huohouGuiKeTime = PreferenceUtil.getString("noticeToJimi" + mVenderId, "");
						if (TextUtils.isEmpty(huohouGuiKeTime)) {
							Logger.i(TAG, "jimiTime is null");
							TcpUpAsk mTcpUpAsk = (TcpUpAsk) MessageFactory.buildUpAskFull(0, "jimi", "\u5ba2\u670dMM\u6682\u65f6\u4e0d\u5728\u5462\uff0c\u4ec0\u4e48\u95ee\u9898\u4e5f\u53ef\u4ee5\u54a8\u8be2JIMI\u54e6", null, null, null, mVenderId, null, null, null, mWaiterAppId, null, null, null);
							PreferenceUtil.putString("noticeToJimi" + mVenderId, DateUtils.getCurrentTime());
							final ChatMessage chatMessage = ProtocolConvertBeanUtils.convertTcpUpAsk2ChatMessage(mTcpUpAsk);
							try {
								ChatMessageDao.getInst().saveChatMsg(UserSession.getInstance().pin, chatMessage,
										TAG + ".handleVenderStatus()");
							} catch (Exception e) {
								MobTrack.putTrack(TAG + ".handleVenderStatus.",
										"", 2, e.toString(), "saveChatMsg失败",
										1);
							}
							mChatAdapter.addMessage(chatMessage);
							scrollToEnd();
							// Sets the endless listener's count to 1 after the local row is added,
							// so the extra row does not start a page load by itself.
							mEndlessRecyclerOnScrollListener2.setPreviousTotal(1);
						} else {
							try {
								if (DateUtils.getHoursSince(huohouGuiKeTime) > 24) {
									Logger.i(TAG, "jimiTime is > 24");
									TcpUpAsk mTcpUpAsk = (TcpUpAsk) MessageFactory.buildUpAskFull(0, "jimi", "\u5ba2\u670dMM\u6682\u65f6\u4e0d\u5728\u5462\uff0c\u4ec0\u4e48\u95ee\u9898\u4e5f\u53ef\u4ee5\u54a8\u8be2JIMI\u54e6", null, null, null, mVenderId, null, null, null, mWaiterAppId, null, null, null);
									PreferenceUtil.putString("noticeToJimi" + mVenderId, DateUtils.getCurrentTime());
									final ChatMessage chatMessage = ProtocolConvertBeanUtils.convertTcpUpAsk2ChatMessage(mTcpUpAsk);
									try {
										ChatMessageDao.getInst().saveChatMsg(UserSession.getInstance().pin, chatMessage,
												TAG + ".sendProductMsg()");
									} catch (Exception e) {
										MobTrack.putTrack(TAG + ".handleVenderStatus.",
												"", 2, e.toString(),
												"saveChatMsg失败",
												1);
									}
									mChatAdapter.addMessage(chatMessage);
									scrollToEnd();
									mEndlessRecyclerOnScrollListener2.setPreviousTotal(1);
								}
							} catch (Exception e) {
								Logger.eWithThrowable(TAG, "handleVenderStatus(): exception: ------", e);
							}
						}
					} else {
						mIsOnline.setImageResource(R.drawable.jd_dongdong_sdk_online);
					}
					break;
				}
			}
		} else {
			Logger.d(TAG, "handleVenderStatus() == null <------");
			return;
		}
		Logger.d(TAG, "handleVenderStatus() <------");
	}

	/** 因转接/分流而切换了商家 */
	private void handleVenderSwitch(TcpDownWaiterSwitch message) {
		Logger.d(TAG, "handleVenderSwitch() ------>");
		if (message != null && message.body != null) {
			if (!TextUtils.isEmpty(message.body.venderId)) {
				mVenderId = message.body.venderId;
			}
			final TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) MessageFactory.buildDownAnswer("common", !TextUtils.isEmpty(message.body.msg) ? message.body.msg : getString(R.string.default_trans_tips), null, mVenderId);
			tcpDownAnswer.body.chatinfo.venderId = mVenderId;
			ChatMessage chatMessage = ProtocolConvertBeanUtils.convertTcpDownAnswer2ChatMessage(tcpDownAnswer);
			chatMessage.messageReadStatus = EnumMessageReadStatus.READ;
			mTransferMessage = chatMessage;
			requestWaiterInfo();
		}
		Logger.d(TAG, "handleVenderSwitch() <------");
	}
    
	/**
	 * 发送缺省内容
	 */
	private void handleDefContent(String content) {
		Logger.d(TAG, "handleDefContent() ------>");
		sendText("text", content, null, null, null);
		mContent = null;
		Logger.d(TAG, " handleDefContent() <------ ");
	}
    
    /**
	 * 列表滚动到底部
	 */
	final void scrollToEnd() {
		Logger.d(TAG, "scrollToEnd() ------>");
        if (mChatAdapter != null && mChatListView != null) {
            if (mChatAdapter.getMessageCount() > 1) {
    	    	Logger.d(TAG, "scrollToEnd()  ,smoothScrollToPosition() ------");
                mChatListView.smoothScrollToPosition(mChatAdapter.getMessageCount() - 1);
            }
	    	Logger.d(TAG, "scrollToEnd() ,notifyDataSetChanged() ------");
    		mChatAdapter.notifyDataSetChanged();
        }
        Logger.d(TAG, " scrollToEnd() <------");
    }
    
	/**
	 * An auth event stores the auth flag and connection status and redraws the online icon after
	 * 100 ms. For statuses -1 to 2 it asks for vender info again if not authed, or stops the
	 * spinner if authed; any other status just stops the spinner. A scroll event scrolls after 500
	 * ms.
	 */
	public void onEventMainThread(Intent intent) {
		Logger.i(TAG, "onEventMainThread() ------>");
		if (intent != null) {
			String tag = intent.getStringExtra("tag");
			if ("auth_status_tag".equals(tag)) {
				Bundle bundle = intent.getBundleExtra("bundle");
				if (bundle != null) {
					Logger.d(TAG, "onEventMainThread(), bundle: " + bundle.toString() + " ------");
					mIsAuth = bundle.getBoolean("auth_status_tag");
					network_connection_status = bundle.getInt("network_connection_status", -1);
					boolean auth = network_connection_status == -1 || network_connection_status == 0 || network_connection_status == 1 || network_connection_status == 2;
					mHandler.sendEmptyMessageDelayed(MSG_NETWORK_CONNECT_STATUS, 100);
					if (auth) {
						if (!mIsAuth) {
							mHandler.sendEmptyMessageDelayed(MSG_REQUEST_AUTH_STATUS, 100);
						} else {
							mHandler.sendEmptyMessage(MSG_STOP_AUTH_PROGRESSBAR); // 停止菊花
						}
					} else {
						// 不需要重新授权
						mHandler.sendEmptyMessage(MSG_STOP_AUTH_PROGRESSBAR); // 停止菊花
					}
				}
			} else if ("auto_scroll_screen_tag".equals(tag)) {
				Bundle bundle = intent.getBundleExtra("bundle");
				if (bundle != null) {
					Logger.d(TAG, "onEventMainThread(), bundle: " + bundle.toString() + " ------");
					boolean isAutoScrollScreen = bundle.getBoolean("auto_scroll_screen_tag");
					if (isAutoScrollScreen) {
						mHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL_SCREEN, 500);
					}
					Logger.d(TAG, "onEventMainThread(), isAutoScrollScreen: " + isAutoScrollScreen + " ------");
				}
			}
		}
		Logger.i(TAG, " onEventMainThread() <------");
	}

	@Override
	public void onSendEvaluate(String number, String[] chestList, String idea,
			final ChatMessage chatMessage) {
		if (chatMessage != null) {
			DBTaskExecutor.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					mChatAdapter.updateEvaluateState(chatMessage);
				}
			});
		}
		sendChatEvaluate(number, chestList, idea);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Logger.d(TAG, "dispatchTouchEvent(event:" + ev.getAction() + ") ------>");
		boolean result = super.dispatchTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			final float y = ev.getY();
			final int[] location = new int[2];
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			if (null != fragments) {
				for (Fragment fragment : fragments) {
					if (fragment != null && fragment instanceof FragmentChatBottom) {
						FragmentChatBottom fragmentChatBottom = (FragmentChatBottom) fragment;
						if (fragmentChatBottom.getView() != null) {
							Logger.d(TAG, "fragmentChatBottom.getView() != null ------");
							fragmentChatBottom.getView().getLocationInWindow(location);
							if (y < location[1]) {
								if (fragmentChatBottom.toolPanelShown) {
									fragmentChatBottom.hideToolPanel();
								}
								if (fragmentChatBottom.smileyShown) {
									fragmentChatBottom.hideSmileyPanel();
								}
								fragmentChatBottom.hideKeyBoard2(fragmentChatBottom.getActivity().getCurrentFocus());
							}
						} else {
							Logger.d(TAG, "fragmentChatBottom.getView() == null ------");
						}
					}
				}
			}
		}
		Logger.d(TAG, "dispatchTouchEvent.result: " + result + " ------");
		return false;
	}

	@Override
	public void onBackPressed() {
    	Logger.d(TAG, "onBackPressed() ------>");
		if (mFragmentChatBottom != null) {					
			if (mFragmentChatBottom.smileyShown) {
				mFragmentChatBottom.hideSmileyPanel();
			} else if (mFragmentChatBottom.toolPanelShown) {
				mFragmentChatBottom.hideToolPanel();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
    	Logger.d(TAG, "onBackPressed() <------");
    }
    
	/** 语音 播放时动画 */
	final void startFrameAnim(ImageView iv) {
		Logger.d(TAG, "startFrameAnim() ------>");
		iv.setImageResource(R.drawable.jd_dongdong_sdk_record_audio_play_anim);
		AnimationDrawable anim = (AnimationDrawable) iv.getDrawable();
		anim.start();
		Logger.d(TAG, " startFrameAnim() <------");
    }

	/**
	 * 停止帧动画
	 */
	final void stopFrameAnim(ImageView iv) {
		Logger.d(TAG, "stopFrameAnim() ------>");
		Drawable db = iv.getDrawable();
		if (db instanceof AnimationDrawable) {
			AnimationDrawable animationDrawable = (AnimationDrawable) db;
			animationDrawable.stop();
			iv.clearAnimation();
			iv.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_mic_1);
		}
		Logger.d(TAG, " stopFrameAnim() <------");
    }
    
    /**
     * Builds a 400 by 320 pixel popup with two entries that open the order and recent-view pages
     * for a result, handled in onActivityResult. The menu key, and any touch on the popup's
     * content, dismisses it.
     */
    public void initPopupWindowView() {
        View popupWindowView = getLayoutInflater().inflate(R.layout.jd_dongdong_sdk_dd_activity_chat_popwindow, null,false);
        // 创建PopupWindow实例
        mPopupwindow = new PopupWindow(popupWindowView, 400, 320);
        mPopupwindow.setOutsideTouchable(true);
        // 菜单键关闭
        popupWindowView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if((keyCode == KeyEvent.KEYCODE_MENU) && (mPopupwindow != null) && mPopupwindow.isShowing()){
                    mPopupwindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // 触控PopupWindow区域关闭
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if((mPopupwindow != null) && mPopupwindow.isShowing()){
                    // 获取当前界面可视部分
                    ActivityChatting.this.getWindow().getDecorView()
                            .getWindowVisibleDisplayFrame(new Rect());
                    // 使其聚集
                    mPopupwindow.setFocusable(true);
                    // 设置允许在外点击消失
                    mPopupwindow.setOutsideTouchable(true);
                    // 刷新状态
                    mPopupwindow.update();
                    mPopupwindow.dismiss();
                    return false;
                }
                return false;
            }
        });
        View contact = popupWindowView.findViewById(R.id.tv_my_order);
        View talk = popupWindowView.findViewById(R.id.tv_recent_browser);
        // 点击订单信息按钮跳到订单信息页面
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupwindow.dismiss();
                // 页面跳转(订单信息)
                Intent intent = new Intent(ActivityChatting.this,ActivityMyOrders.class);
                ActivityChatting.this.startActivityForResult(intent, OPEN_MY_ORDER_CODE);
            }
        });
        // 点击浏览历史按钮跳到浏览历史页面
        talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupwindow.dismiss();
                // 页面跳转(浏览历史)
                Intent intent = new Intent(ActivityChatting.this,ActivityRecentView.class);
                ActivityChatting.this.startActivityForResult(intent, OPEN_RECENT_VIEW_CODE);
            }
        });
    }

    /** 计算view在屏幕上的区域 */
    static RectF calcViewScreenLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Fixes the list at its current height with weight 0 so it does not resize while the keyboard
     * or a panel changes size; unlockContentHeightDelayed gives the weight back.
     */
    public void lockContentHeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mChatListView
                .getLayoutParams();
        int height = mChatListView.getHeight();
        params.height = height;
        params.weight = 0.0F;
    }

    /**
     * Restores weight 1 after 200 ms, once the input area has settled, so the list fills the
     * remaining space again.
     */
    public void unlockContentHeightDelayed(EditText editText) {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout.LayoutParams) mChatListView.getLayoutParams()).weight = 1.0F;
            }
        }, 200L);
    }
    
	@Deprecated
	public int getSoftInputHeight() {
		Rect r = new Rect();

		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		int screenHeight = getWindow().getDecorView().getRootView().getHeight();
		int softInputHeight = screenHeight - r.bottom;
		if (Build.VERSION.SDK_INT >= 20) {
			// 减去虚拟按键栏的高度
			softInputHeight = softInputHeight - getSoftBottonBarHeight();
		}
		if (softInputHeight <= 0) {
			Logger.d(TAG, "softInputHeight  is below zero");
			softInputHeight = 0;
		} else {
			PreferenceUtil.putInt("softInputHeight", softInputHeight);
		}
		return softInputHeight;
	}
	
	/**
	 * Same calculation, but based on ScreenUtils' screen height and with no navigation-bar
	 * subtraction.
	 */
	public int getSoftInputHeight2() {
		Rect r = new Rect();

		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		int screenHeight = ScreenUtils.getScreenHeight();
		int softInputHeight = screenHeight - r.bottom;
		if (softInputHeight <= 0) {
			Logger.d(TAG, "softInputHeight  is below zero");
			softInputHeight = 0;
		} else {
			PreferenceUtil.putInt("softInputHeight", softInputHeight);
		}
		return softInputHeight;
	}
	
	@TargetApi(17)
	public int getSoftBottonBarHeight() {
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int usableHeight = metrics.heightPixels;
	    getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
	    int realHeight = metrics.heightPixels;
	    if (realHeight > usableHeight)
	        return realHeight - usableHeight;
	    else
	        return 0;    
	}
	
}
