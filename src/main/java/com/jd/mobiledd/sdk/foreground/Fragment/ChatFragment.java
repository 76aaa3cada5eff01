/*
 * Drives the customer-service chat screen: it builds the message list, input bar, smiley pager,
 * tool panel, comment dialog and slide-out conversation menu, and keeps them in step with the
 * shared ForegroundAppSetting singleton, the local user store and the long-connection packets
 * delivered through mForegroundPacketRecevieBroadcast. onCreateView runs initView, then initFrist,
 * which registers the packet listener, installs the single HTTP result listener in initTask,
 * builds the adapter and calls handleAction to pick the waiter flow. Request replies come back
 * through that listener into the process*Result methods, and incoming packets go through
 * onHandlePacketMsg. mHandler holds the timers: lineup polling, send timeout, waiter-status
 * polling, link-pop retries and chat-list retries. Another conversation is opened by starting a
 * new chat screen and finishing this one, and onDestroy writes mPendingWaiterPin back into the
 * setting.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.mobiledd.sdk.AppPreference;
import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.asyncloadbitmap.ImageLoader;
import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.config.Constant;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.foreground.ChatListTimerTask;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketBroadcastListener;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.activity.ActivityCameraReview;
import com.jd.mobiledd.sdk.foreground.activity.ActivityPictureGallery;
import com.jd.mobiledd.sdk.foreground.activity.BaseActivity;
import com.jd.mobiledd.sdk.foreground.activity.ChatListActivity;
import com.jd.mobiledd.sdk.foreground.activity.JDWaiterInfoActivity;
import com.jd.mobiledd.sdk.foreground.activity.MyOrderActivity;
import com.jd.mobiledd.sdk.foreground.activity.PopWaiterInforActivity;
import com.jd.mobiledd.sdk.foreground.activity.RecentViewActivity;
import com.jd.mobiledd.sdk.foreground.activity.SkillActivity;
import com.jd.mobiledd.sdk.foreground.adapter.ChatMessageAdapter;
import com.jd.mobiledd.sdk.foreground.adapter.CommentListAdapter;
import com.jd.mobiledd.sdk.foreground.adapter.SlideMenuChatListAdapter;
import com.jd.mobiledd.sdk.foreground.adapter.SmilyPageAdapter;
import com.jd.mobiledd.sdk.foreground.audio.AudioButton;
import com.jd.mobiledd.sdk.foreground.audio.Recorder;
import com.jd.mobiledd.sdk.foreground.audio.Player;
import com.jd.mobiledd.sdk.foreground.view.EditeTextWithPastSmily;
import com.jd.mobiledd.sdk.foreground.view.GestureDetectView;
import com.jd.mobiledd.sdk.foreground.view.ViewByWatchConnectivity;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoChatList;
import com.jd.mobiledd.sdk.http.protocol.TBoDownloadSmiley;
import com.jd.mobiledd.sdk.http.protocol.TBoEvaluate;
import com.jd.mobiledd.sdk.http.protocol.TBoGetProductInfo;
import com.jd.mobiledd.sdk.http.protocol.TBoLeaveLineUp;
import com.jd.mobiledd.sdk.http.protocol.TBoLineUp;
import com.jd.mobiledd.sdk.http.protocol.TBoLinkPop;
import com.jd.mobiledd.sdk.http.protocol.TBoRequestService;
import com.jd.mobiledd.sdk.http.protocol.TBoShowJd;
import com.jd.mobiledd.sdk.http.protocol.TBoWaiterInfo;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetSkillGroup;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.receive.TcpDownAskResult;
import com.jd.mobiledd.sdk.message.receive.TcpDownWaiterStatus;
import com.jd.mobiledd.sdk.message.receive.TcpDownWaiterSwitch;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.message.request.TcpUpWaiterStatus;
import com.jd.mobiledd.sdk.monitor.ActivityDebugMonitor;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.DialogFactory;
import com.jd.mobiledd.sdk.utils.FileType;
import com.jd.mobiledd.sdk.utils.StorageUtils;
import com.jd.mobiledd.sdk.utils.InputMethodUtils;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.SingleThreadPoolUtil;
import com.jd.mobiledd.sdk.utils.SingleThreadRunnerB;
import com.jd.mobiledd.sdk.utils.SmileyDownloader;
import com.jd.mobiledd.sdk.utils.SmileyParser;
import com.jd.mobiledd.sdk.utils.FileUploadTask;
import com.jd.mobiledd.sdk.utils.VibratorUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 与客服聊天界面
 * */
@SuppressLint("ResourceAsColor")
public class ChatFragment extends BaseFragment implements View.OnClickListener, ForegroundPacketBroadcastListener, AdapterView.OnItemClickListener, GestureDetectView.GestureListener {

	private static final String TAG = "ChatFragment";
	
	/**
	 * Pull-to-refresh message list; each pull prepends up to INCREMENTAL older rows from the
	 * store, and pulling is disabled once every stored row is shown.
	 */
	private PullToRefreshListView mChatListView;
	
	private View mViewTitleBar;
	private View mViewBottomBar;
	
	private View mLeftTitlebarButton;
	private TextView mCenterTitlebarTextView;
	private ImageView mRightTitlebarIv;
	
	//消息数显示栏
	private TextView mTiltleBarMsgNum;
	//Waiter在线状态
	private ImageView mTiltleBarWaiterOnlineBtn;
	
	/**
	 * Background of the slideOverlay view; its alpha is 255 while the slide menu is open and 0
	 * otherwise.
	 */
	private Drawable mOverlay;
	
	private GestureDetectView mGestureDetect;
	
	private View mChatSmilyLl;
	
	
	private Button mRightBottombarButton;
	
	private ChatMessageAdapter mChatAdapter;
	/**
	 * Rows shown by ChatMessageAdapter. initData replaces the field with the list read from the
	 * store and passes it to replaceMessages, and the refresh listener inserts older rows at index
	 * 0 of whatever list the field then holds.
	 */
	private List<Object> mChatDataArrays;
	
	private AudioButton mAudioButton;
	
	private ImageButton mBtnSmiley;
	
	private SmilyPageAdapter mSmilyPageAdapter;
	
	private ViewPager mSmilyPager;
	
	private ImageButton mBtnToolMenu;
	
	//录音
	private RelativeLayout mRecordIndicatorRl;//录音提示
	private TextView mRecordTv;//手指上滑取消发送tv
	private ImageView mRecordMiddleIv;//录音中间图标
	private TextView mRecordTimeTv;//显示时间
	
	
	private TextView mImageViewCamera;
	private TextView mImageViewPicture;
	private TextView mImageViewMic;
	private TextView mImageViewMyOrder;
	private TextView mImageViewRecentView;
	private TextView mImageViewComment;
	
	private LinearLayout mToolLl;
	
	private LinearLayout mBottomBarTexLl;
	private EditeTextWithPastSmily mEditTextContent;
	
	private ArrayList<ImageView> mSmilyTagList;
	private LinearLayout mSmilyTagLl;
	
	//Adapter中需要用到参数
	private ForegroundPacketListenerBroadcast mForegroundPacketRecevieBroadcast = new ForegroundPacketListenerBroadcast();
	
	/**
	 * Set only by onItemClick from the clicked menu position. The rest of the screen reads
	 * mainFragment.waiterIsPop instead.
	 */
	private boolean waiterIsPop = false;
	
	SmileyParser sp;
	
	private ForegroundAppSetting setting;
	
	private ViewByWatchConnectivity viewByWatchConnectivity;
	
	private RelativeLayout bottomBarCommonRl;/*点击出现聊天界面底部*/
	private RelativeLayout bottomBarAskRl;/*点击出现继续留言，重新咨询的画面*/
	private Button bottomBarAskBtn;/*重新咨询按钮*/
	
	private View mNetWorkBreakPromptView;//网络断开提示页面
	private TextView mNetworkStatuTextView;//网络断开提示文本
	
	private SlideMenuChatListAdapter chatListAdapter;
	
	private ListView chatlist;
	
	private LinearLayout slideLin;
	
	/**
	 * Static, so it outlives this instance: the current waiter pin, set in initFrist and after a
	 * successful link-pop. sendText and sendFile fall back to it when setting.name is null, and
	 * onItemClick compares the clicked id with it.
	 */
	private static String waiter;
	/*计算手势前后坐标位置*/
	private int startX = 0;
	private int currentX = 0;
	private int startY = 0;
	private int currentY = 0;
	
	//保存分配客服时相关
	private SharedPreferences mSharedPreferences;
	
	/**
	 * Pin of the conversation this screen hands over to (menu click or waiter switch). onDestroy
	 * copies it into setting.name; it stays null when no hand-over happened.
	 */
	private String mPendingWaiterPin;
	public String mPin;
	
	/**
	 * Milliseconds; used both as the pull-to-refresh completion delay and as the retry delay of
	 * linkPop while the aid is empty.
	 */
	private static int DELAY = 1000;
	/**
	 * In seconds; multiplied by 1000 when the next status query is scheduled after a status reply
	 * arrives.
	 */
	private final int MAX_TIME_INTERVAL = 60;
	public static final int INIT_POP_DATA_WATH = 700;
	/**
	 * Page size for pull-to-refresh paging.
	 */
	private static final int INCREMENTAL = 10;
	
	/**
	 * SharedPreferences key under which the camera output path is kept while the camera app runs.
	 */
	public static final String CAMERAPHOTOKEY = "photo";
	
	public static final int Request_ChatList_Key = 0x101;
	
	/**
	 * Both intervals are in milliseconds: 60 s between waiter-status queries and 10 min of silence
	 * before SYSTEM_MESSAGE fires.
	 */
	public static final int WAITER_STAUS_MESSAGE_INTERVAL = 60 * 1000;
	public static final int SYSTEM_MESSAGE_INTERVAL = 10 * 60 * 1000;
	public static final int SYSTEM_MESSAGE = 0xf;
	
	public static final int WAITER_STAUS_MESSAGE_WAHT = 0xc8;
	
	/**
	 * Only one timeout is pending at a time: sendText removes the old one before posting a new
	 * one, and any incoming answer cancels it.
	 */
	public static final int Msg_Send_Timeout_what = 5;//发送信息超时标记值
	public static final int Msg_Send_Timeout_Interval = 10 * 1000;//发送信息超时监听时间  
	
	//aid为空时延迟重试linkPop的handler消息
	private static final int LINK_POP_SELLER_HANDLER_MSG = 0x320;
	
	
	
	/**
	 * Number of notices added straight to the adapter (welcome, offline tip, order or product
	 * card, transfer notice, comment result) that do not come from the store. Paging subtracts it
	 * from the adapter count to learn how many stored rows are on screen.
	 */
	private int systemMsgNum = 0;//系统消息的数量
	
	//输入法
	private boolean isMicBtnShow = false;//语音按钮是否显示
	private boolean isToolShow = false;//工具栏按钮是否显示
	private boolean isSmilyShow = false;//表情按钮是否显示
	private boolean isKeyBoardShow = false;//键盘是否显示
	//评价
	private boolean isCommentDialogShow = false;//评价对话框是否显示
	/**
	 * Stored rows on screen before the latest pull; the refresh listener uses it to pick the next
	 * page and to keep the scroll position.
	 */
	private int refreshMsgNum = 0;
	public static final int OPEN_GALLERY_REQUEST_CODE = 3;
	public static final int OPEN_CAMERA_REQUEST_CODE = 4;
	public static final int OPEN_CAMERA_VIEW_CODE = 10;
	public static final int OPEN_POP_INFO_CODE = 7;
	public static final int OPEN_MY_ORDER_CODE = 8;
	public static final int OPEN_RECENT_VIEW_CODE = 9;
	
	/**
	 * Cleared by each echo of an own message and set by SYSTEM_MESSAGE, 10 minutes after the last
	 * echo or answer.
	 */
	private boolean bSendSystemMessage = false;//是否在后台发系统消息
	
	//未读消息数量
	private int unReadMsgNum = 0;
	/**
	 * True from onResume and set false in onPause unless isTransfer is set; both the sound and the
	 * vibration for incoming answers require it.
	 */
	private boolean shouldPlayingSound = true; //收到消息时是否播放声音
	
	
	/**
	 * True from creation until the first onPause; while it is true, answers from the current
	 * waiter are marked read in the store as they arrive.
	 */
	private boolean isUnRead = true;//用来记录当前chatfragment的处理
	private boolean isTransfer = false;//是否是转移窗口或者转移客服
	
	
	/**
	 * Shared retry budget: a failed request-service reply with code 3 and a failed chat-list
	 * request both draw on it, and the post-decrement test `times-- > 0` allows three retries in
	 * total across both paths.
	 */
	private int times =3;//请求失败时的重试次数




	
	/**
	 * Conversation id to IepChatList.Body, holding the same objects as list, so packet handlers
	 * can find a menu entry by sender pin.
	 */
	private HashMap<String,Object> map = new HashMap<String,Object>();
	private TBoChatList mTBoChatList = new TBoChatList();
	
	/**
	 * Items of the slide menu, all IepChatList.Body; packet handlers append new conversations to
	 * it.
	 */
	private ArrayList<Object> list;
	
	
	
	/*语音播放模式相关*/
	private LinearLayout speekModeLl;//语音播放模式显示标签
	private TextView speekModeTv;//显示语音播放模式
	private ImageView speekModeCloseIv;//关闭图片 
	
	/*评价相关*/
	private TextView commetOkBtn;//确认评价
	private TextView commetCancelBtn;//关闭评价
	private CommentListAdapter commetAdapter;//评价adapter
	private String commetContent;//评价内容
	private Dialog commentDialog;//评价对话框
	private ListView commetLv;//评价listView
	/**
	 * Index-aligned with commentScores, both read from resources in getCommentData; each score
	 * string is parsed with Integer.parseInt.
	 */
	private String[] commentContents;
	private String[] commentScores;//默认评价分数
	/**
	 * Score of the chosen comment item; commiteCommet falls back to the first default score when
	 * nothing has been chosen.
	 */
	private int commentScore;
	boolean isOn = false;
	TBoEvaluate mTBoEvaluate = new TBoEvaluate();
	/**
	 * Rows of the comment dialog, rebuilt by getCommentData on each initData run.
	 */
	private List<CommentListAdapter.CommentItem> commentList = new ArrayList<CommentListAdapter.CommentItem>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.i(TAG, "ChatFragment->onCreate() ------>");
		View view = inflater.inflate(R.layout.jd_dongdong_sdk_chat_layout, container, false);
		
		// initView must come first: it sets mSharedPreferences, setting and mPin, which initFrist
		// and the camera checks below read.
		initView(view);//初始化UI界面	
		
		initFrist();
		
		// A stored camera path whose file exists means a photo was taken while an earlier view was
		// gone: it is sent now and the key cleared. A stored path whose file is missing is only
		// cleared. In both cases the shared loading dialog is dismissed; with no stored path
		// nothing happens here.
		if(hasCameraPhotoCacheAndFileExists()){
			mainFragment.loadingDialog.dismiss();
		}else{
			Logger.i(TAG, "ChatFragment: requestService()");
			
			if(hasCameraPhotoCache()){
				//移除sharedPreference中保存数据
				removeCameraPhoto();
				mainFragment.loadingDialog.dismiss();
			}
		}
		
		return view;
	}
	
	/**
	 * 判断缓存有无照相地址
	 * @return
	 */
	private boolean hasCameraPhotoCache(){
		// A missing key yields null and an empty string counts as absent too.
		String strPhoto = mSharedPreferences.getString(CAMERAPHOTOKEY, null);
		if(!TextUtils.isEmpty(strPhoto)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 判断缓存有无照相地址,有无文件，如果有调用发送图片方法
	 * @return
	 */
	private boolean hasCameraPhotoCacheAndFileExists(){
		String strPhoto = mSharedPreferences.getString(CAMERAPHOTOKEY, null);
		
		Logger.i(TAG, "ChatFragment: sendCameraPhoto --->strPhoto is ->" + strPhoto);
		
		if(!TextUtils.isEmpty(strPhoto)){
			// Any exception during the check makes the method return false, and onCreateView then
			// removes the key through its hasCameraPhotoCache branch.
			try{
				File file = new File(strPhoto);
				if(file.exists()){
					Logger.i(TAG, "ChatFragment: onCreateView --->strPhoto is exists->");
					// sendImage runs before the key is removed, so the photo is sent at most once
					// per stored path.
					sendImage(strPhoto);
					//移除sharedPreference中保存数据
					removeCameraPhoto();
					return true;
				}else{
					return false;
				}
			}catch(Exception e){
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * 移除照相地址缓存
	 */
	private void removeCameraPhoto(){
		Logger.i(TAG, "ChatFragment: onCreateView --->remove()");
		// commit writes before returning, so a view created right after sees the key gone.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.remove(CAMERAPHOTOKEY);
    	editor.commit();
    	
	}
	
	/**
	 * 添加照相地址缓存，写入xml
	 */
	private void putCameraPhoto(String path){
		// An empty path is ignored and leaves any earlier value in place.
		if(!TextUtils.isEmpty(path)){
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(CAMERAPHOTOKEY, path);
			editor.commit();
		}
	}
	
	
	/**
	 * 移除分配的客服缓存
	 */
	private void removeWaiter(){
		Logger.i(TAG, "ChatFragment: onCreateView --->remove()");
		// Key "ask_skill_waiter" is shared with saveWaiter and getWaiter; it is cleared on every
		// request-service reply and on chat code 6.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.remove("ask_skill_waiter");
    	editor.commit();
    	
	}
	
	/**
	 * 保存分配的客服，写入xml
	 */
	private void saveWaiter(String waiter){
		// An empty name is ignored and leaves any earlier value in place.
		if(!TextUtils.isEmpty(waiter)){
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("ask_skill_waiter", waiter);
			editor.commit();
		}
	}
	
	/**
	 * 读取保存的客服
	 */
	private String getWaiter(){
		// Returns null when nothing was saved; initFrist copies the result into setting.extraText.
		return mSharedPreferences.getString("ask_skill_waiter", null); 
	}
	
	/**
	 * 发系统消息
	 */
	private void sendSystemMsg(){
		// Announces the user to the waiter with one message of type 3, sent to the pop waiter name
		// in pop mode and to the fixed platform service id otherwise; the order id is added to the
		// text when the preferences hold one.
		String msgString = null;
		String orderId = AppPreference.getOrderId(getActivity());
		Logger.i(TAG, "ChatFragment.sendSystemMsg: orderId=" + orderId);
		if(TextUtils.isEmpty(orderId)){
			msgString = String.format("顾客%s加入咨询", setting.userPin);
		}else{
			msgString = String.format("顾客%s加入咨询，订单号%s", setting.userPin,orderId);
		}
		Logger.i(TAG, "ChatFragment.sendSystemMsg: msgString=" + msgString);
		TcpUpAsk tcpUpAsk = (TcpUpAsk) MessageFactory.createTcpUpAsk(
				mainFragment.waiterIsPop ? setting.name : "jdserver.com", 0,
				3, msgString);
		// The send time is stored only when the network is available, so an offline attempt leaves
		// it empty and processSystemMsg, which sends only while the time is empty, would try
		// again.
		if (BaseApplication.isNetworkAvailable(getActivity())) {
			Logger.i(TAG, "ChatFragment.sendSystemMsg: sendMessage=" + msgString);
			AppPreference.setSystemMsgTime(getActivity(), AppPreference.getSystemTimeString());
			setting.getChatManager().sendMessage(tcpUpAsk);
		}
	}
	
	/**
	 * Fragemnt建立时的初始化。sp，在线离线状态，初始化编辑状态，长连接发包和接包绑定的broadcastreceiver
	 */
	private void initFrist(){
		Logger.i(TAG, "ChatFragment: initFrist() ---------->");
		
		//发包和截包绑定的Broadcast
		registPacketListener(this);
		
		sp = SmileyParser.getInstance();
		
		//从分配客服时缓存中获取参数
		setting.extraText = getWaiter(); 

		Logger.d(TAG,"ChatFragment,PopWaiterStatus:"+mainFragment.waiterState);
		
		// The platform service shows online by DateUtils.isServiceTime; a pop waiter shows offline
		// only when mainFragment.waiterState is 0.
		if("jdserver.com".equals(setting.name)){
			mTiltleBarWaiterOnlineBtn.setImageResource(DateUtils.isServiceTime() ? R.drawable.jd_dongdong_sdk_online :
			R.drawable.jd_dongdong_sdk_offline);
		}else{
			mTiltleBarWaiterOnlineBtn.setImageResource(mainFragment.waiterState == 0 ? R.drawable.jd_dongdong_sdk_offline :
				R.drawable.jd_dongdong_sdk_online);
		}
		
		// Must run before handleAction, which may execute link-pop or waiter-info requests whose
		// results arrive only through the listener installed here.
		initTask();
		
		/*设置软键盘属性*/
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		
		if(mChatDataArrays == null){
			mChatDataArrays = new ArrayList<Object>();
		}
		
		Logger.i(TAG, "ChatFragment: initData() ---------->");
		
		// The adapter is built before handleAction, because handleAction may already add a
		// transfer notice through it.
		mChatAdapter = new ChatMessageAdapter(getActivity(), this, mChatListView.getRefreshableView(),
				mChatDataArrays,mForegroundPacketRecevieBroadcast,speekModeLl,speekModeTv,mainFragment.waiterIsPop,mainFragment.waiterState);
		
		mChatListView.setAdapter(mChatAdapter);
		//处理进入聊天页面时的标题和状态
		handleAction();
		// After handleAction, the static waiter and setting.name are set to the pop waiter name or
		// to the fixed platform service id; the later store calls use this pin.
		String currentWaiter;
		if (mainFragment.waiterIsPop) {
			currentWaiter = setting.name;
		} else {
			currentWaiter = "jdserver.com";
		}
		waiter = currentWaiter;
		setting.name = currentWaiter;
		
		// The unread count is taken for the user pin after this conversation's rows were marked
		// read, so a positive value makes the title badge visible.
		setting.getUserStore().markChatMsgSendFailed(mPin, currentWaiter);
		setting.getUserStore().updateChatMsgUnreadToRead(mPin, currentWaiter);
		unReadMsgNum = setting.getUserStore().getUnreadChatMsgCount(mPin);
		mTiltleBarMsgNum.setVisibility(View.GONE);
		if(unReadMsgNum> 0){
			mTiltleBarMsgNum.setVisibility(View.VISIBLE);		
		}
		
		// For product and shop asks the waiter is not known yet; initData then runs from the
		// link-pop success branch in initTask after setting.name is filled.
		if ("com.jd.start.dd.productask".equals(mainFragment.action)
				|| "com.jd.start.dd.shopask".equals(mainFragment.action)) {
			//当聊天界面是分配商品顾问聊天界面时,不更新聊天记录列表界面
		} else {
			initData();
		}
		
		

		Logger.i(TAG, "ChatFragment: initFrist --->" + mPin);
		
	}
	
	@Override
	public void onDestroy() {
		
		Logger.i(TAG, "ChatFragment: onDestroy --->");
		
		try {
			// The lineup is left before leaveService, which removes every pending handler message,
			// including the 5-second lineup poll, and cancels the service, link-pop and lineup
			// requests.
			leaveLineup();
			leaveService();
			setting.extraText = null;
			setting.orderBody = null;
			// Hands the pin chosen in processItemClicked or processWaiterSwitch to the shared
			// setting; it is null when neither ran.
			setting.name = mPendingWaiterPin;
			setting.alias = null;
			
			mHandler.removeMessages(Msg_Send_Timeout_what);
			mHandler.removeMessages(WAITER_STAUS_MESSAGE_WAHT);
			mHandler.removeMessages(INIT_POP_DATA_WATH);
			mHandler.removeMessages(4);
			
			// Listeners are detached before the requests are cancelled, so a reply that still
			// arrives does not reach this destroyed fragment.
			mTBoRequestService.setOnEventListener(null);
			mTBoLinkPop.setOnEventListener(null);
			mTBoEvaluate.setOnEventListener(null);
			mTBoGetProductInfo.setOnEventListener(null);
			mTBoLineUp.setOnEventListener(null);
			mTBoChatList.setOnEventListener(null);
			
			mTBoRequestService.cancel();
			mTBoLinkPop.cancel();
			mTBoEvaluate.cancel();
			mTBoGetProductInfo.cancel();
			mTBoLineUp.cancel();
			mTBoChatList.cancel();
			
			mTBoWaiterInfo.setOnEventListener(null);
			
			mTBoWaiterInfo.cancel();
			
			mHandler.removeMessages(LINK_POP_SELLER_HANDLER_MSG);
			
			
			
			
			unregistPacketListener(this);
			
		} catch (Exception e) {
			Logger.d(TAG+": onDestroy -", e + "");
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		try {
			// Pairs with ORDER_CHAT_DIALOG_ONSTOP in onPause; notifications are cleared and sounds
			// re-enabled. Failures are ignored so the badge update below still runs.
			ForegroundAppSetting.getInstance().getChatManager().sendOrder(Constant.ORDER_CHAT_DIALOG_ONSTART);
			//清除通知
			Notifier notifier = new Notifier(getActivity().getApplicationContext());
			notifier.cancelNotification();
			shouldPlayingSound = true;				
			
		} catch (Exception e) {
		}
		
		((LayerDrawable) mImageViewMyOrder.getCompoundDrawables()[1])
				.findDrawableByLayerId(R.id.jd_dongdong_sdk_new).setAlpha(
						isOrderLaunched() ? 0 : 255);
		((LayerDrawable) mImageViewRecentView.getCompoundDrawables()[1])
				.findDrawableByLayerId(R.id.jd_dongdong_sdk_new).setAlpha(
						isHistoryLaunched() ? 0 : 255);
		
		super.onResume();
	}
	

	
	/**
	 * Sets the title, online icon and starting request from mainFragment.waiterIsPop and
	 * mainFragment.action. initTask also calls it again when a request-service reply fails with
	 * code 3 and retries are left.
	 */
	private void handleAction() {
		if (mainFragment.waiterIsPop) {
			// Title prefixes end in "|" and the vender name wins over the brand: vender "ShopA"
			// with alias "Amy" gives "ShopA|Amy"; brand "BrandB" alone gives "BrandB|Amy"; with no
			// alias the waiter pin replaces "Amy".
			String purchase_sku_child = "";
			String purchase_sku_parent = "";
			if(!TextUtils.isEmpty(mainFragment.popWaiterVenderName)){
				purchase_sku_child = mainFragment.popWaiterVenderName + "|";
			}
			if(!TextUtils.isEmpty(mainFragment.popWaiterBrandName)){
				purchase_sku_parent = mainFragment.popWaiterBrandName + "|";
			}
			// Without a prefix the title shows the alias, else the pin, and a waiter-info request
			// follows so its reply can put vender and nickname into the title.
			if(TextUtils.isEmpty(purchase_sku_child)  && TextUtils.isEmpty(purchase_sku_parent)){
				//优先展示waiter的nickname而不是pin
				if(TextUtils.isEmpty(setting.alias)){
					mCenterTitlebarTextView.setText(setting.name == null ? "" : setting.name);
				}else{
					mCenterTitlebarTextView.setText(setting.alias == null ? "" : setting.alias);	
				}
				requestWaiterInfor();
			}else{
				
				if(TextUtils.isEmpty(setting.alias)){
					if(!TextUtils.isEmpty(purchase_sku_child)){
						mCenterTitlebarTextView.setText(purchase_sku_child + (setting.name == null ? "" : setting.name));
					}else{
						mCenterTitlebarTextView.setText(purchase_sku_parent + (setting.name == null ? "" : setting.name));
					}
				}else{
					if(!TextUtils.isEmpty(purchase_sku_child)){
						mCenterTitlebarTextView.setText(purchase_sku_child + (setting.alias == null ? "" : setting.alias));	
					}else{
						mCenterTitlebarTextView.setText(purchase_sku_parent + (setting.alias == null ? "" : setting.alias));	
					}
				}
			}
			
			// Product and shop asks link a pop waiter only when none is set yet; the link-pop
			// reply then fills setting.name.
			if ("com.jd.start.dd.productask".equals(mainFragment.action)) {
				//商品咨询且尚未分配客服时请求linkpop
				if(TextUtils.isEmpty(setting.name)){
					this.linkPop(mainFragment.productId,null,null,null,null);
				}
			} else if ("com.jd.start.dd.globalask".equals(mainFragment.action)) {
				//全球购咨询不做处理
			} else if ("com.jd.start.dd.shopask".equals(mainFragment.action)) {
				if(TextUtils.isEmpty(setting.name)){
					this.linkPop(null,null,null,mainFragment.venderId,null);
				}
			} else {
				//更新会话列表中"个人客服"的会话状态为show
				if(setting.getUserStore().hasConversation(mPin, setting.name)){
					setting.getUserStore().setConversationIsShow(mPin,setting.name, 1);
				}else{//数据库没有该条数据
					ChatListTimerTask.getInst().starGetChatList(getActivity());
				}
				mTiltleBarWaiterOnlineBtn
				.setImageResource(R.drawable.jd_dongdong_sdk_online);
				if(!mChatDataArrays.contains(mainFragment.transferMsg)){
					mChatAdapter.addMessage(mainFragment.transferMsg);
					
					mChatListView.getRefreshableView().setSelection(mChatAdapter.getCount() - 1);
					systemMsgNum ++;
			    }
			}
			
			//发送客服在线状态查询消息
			sendWaiterStatusMsg();
			mHandler.sendEmptyMessageDelayed(WAITER_STAUS_MESSAGE_WAHT, 1000);

		} else {
			mCenterTitlebarTextView.setText("京东客服");
			mTiltleBarWaiterOnlineBtn
					.setImageResource(DateUtils.isServiceTime() ? R.drawable.jd_dongdong_sdk_online :
						R.drawable.jd_dongdong_sdk_offline);
			
			// Global-ask chats switch the bottom bar to the re-ask button when the last link time
			// is missing, unparsable, or at least 24 (15 with DEBUG_ENABLED) hours old by
			// DateUtils.hoursSince.
			if ("com.jd.start.dd.globalask".equals(mainFragment.action)) {
				//如果上次对话时间超过时限，显示重新咨询界面
				String lastSystemMsgTime = AppPreference.getMLinkJdTime(getActivity());
				Logger.i(TAG, "ChatFragment: processMLinkJdTime() = " + lastSystemMsgTime);
				if(TextUtils.isEmpty(lastSystemMsgTime)){
					bottomBarCommonRl.setVisibility(View.GONE);
					mToolLl.setVisibility(View.GONE);
					bottomBarAskRl.setVisibility(View.VISIBLE);
				}else{
					try {
						int hour = DateUtils.hoursSince(lastSystemMsgTime);
						if(hour >= (Constant.DEBUG_ENABLED ? 15 : 24)){
							bottomBarCommonRl.setVisibility(View.GONE);
							mToolLl.setVisibility(View.GONE);
							bottomBarAskRl.setVisibility(View.VISIBLE);
						}
					} catch (ParseException e) {
						e.printStackTrace();
						bottomBarCommonRl.setVisibility(View.GONE);
						mToolLl.setVisibility(View.GONE);
						bottomBarAskRl.setVisibility(View.VISIBLE);
					}
				}
			} else if ("com.jd.start.dd.customer.service.mgr".equals(mainFragment.action)) {
				// The customer-service-manager entry decides by the last link time whether to
				// request a waiter again.
				processMLinkJdTime();
			} else {
				// Any other entry shows the transfer notice once, counted in systemMsgNum.
				if (!mChatDataArrays.contains(mainFragment.transferMsg)) {
					mChatAdapter.addMessage(mainFragment.transferMsg);

					mChatListView.getRefreshableView().setSelection(mChatAdapter.getCount() - 1);
					systemMsgNum ++;
				}
			}
		}
	}
	
	/**
	 * 请求商品信息
	 */
	private void requestProduct(String pid) {
		try {
			// Only a non-empty product id is sent; the reply is handled in the TBoGetProductInfo
			// branch of initTask and exceptions are dropped.
			if (!TextUtils.isEmpty(pid)) {
				mTBoGetProductInfo.pid = pid;
				mTBoGetProductInfo.aid = ForegroundAppSetting.getInstance().userAid;
				mTBoGetProductInfo.uid = ForegroundAppSetting.getInstance().userPin;
				mTBoGetProductInfo.execute();
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onPause() {
		
		Logger.i(TAG, "ChatFragment: onPause --->");
		
		try {
			// ORDER_CHAT_DIALOG_ONSTOP here pairs with ORDER_CHAT_DIALOG_ONSTART in onResume. It is
			// skipped while isTransfer is set, which also keeps notification sounds on.
			if(!isTransfer){
				// Tells the chat manager the dialog is no longer in front and mutes
				// incoming-answer sound and vibration until onResume.
				ForegroundAppSetting.getInstance().getChatManager().sendOrder(Constant.ORDER_CHAT_DIALOG_ONSTOP);
				shouldPlayingSound = false;
			}
			
			isUnRead = false;
			
		} catch (Exception e) {
		}
		
		//保存草稿Edittext
		String waiter;
		if (mainFragment.waiterIsPop) {
			waiter = setting.name;
		} else {
			waiter = "jdserver.com";
		}
		

		//将未读消息置为已读
		setting.getUserStore().updateChatMsgUnreadToRead(mPin, waiter);
		
		setting.getUserStore().deleteDraftChatMsg(setting.userPin, waiter);
		
		
		// Non-empty input is stored as a text message with send state 3; initView reads it back
		// with getRecentChatMsgDraft.
		if (!TextUtils.isEmpty(mEditTextContent.getText().toString())) {
			TcpUpAsk tcpUpAsk = (TcpUpAsk) MessageFactory.createTcpUpAsk(waiter, 0, 1, 
					mEditTextContent.getText().toString());
			tcpUpAsk.verForDBorUi.chatMsgType = 0;
			tcpUpAsk.verForDBorUi.msg_state = 1;
			tcpUpAsk.verForDBorUi.msg_send_state = 3;
			
			setting.getUserStore().saveChatMsg(tcpUpAsk.from, tcpUpAsk);   
			
		}
		
		
		super.onPause();
	}
	
	@Override
	public void onStop() {
		Logger.i(TAG, "ChatActivity: onStop --->" + mPin);
		// Stops any running recording and playback when the screen is no longer visible.
		Recorder.resetRecording();
		Player.resetPlayback();
		
		super.onStop();
	}

	/**
	 * Binds views and listeners and reads the draft. It also sets mSharedPreferences, setting and
	 * mPin, which initFrist and the preference helpers read.
	 */
	public void initView(View v){
		
		Logger.i(TAG, "initView() ------>");
		// Private preferences file that holds the camera path, the saved waiter and the
		// order/history flags.
		mSharedPreferences = getActivity().getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
		
		setting = ForegroundAppSetting.getInstance();
		
		mPin = setting.userPin;
		
		Logger.d(TAG, "Chat mPin=" + mPin);
		//当无网络的时候显示
		viewByWatchConnectivity = (ViewByWatchConnectivity) v.findViewById(R.id.jd_dongdong_sdk_net_view);
		intNetView();
		
		
		/*评价模块*/
		commentDialog = DialogFactory.creatRequestDialog(getActivity(), R.layout.jd_dongdong_sdk_comment_layout);
		commetLv = (ListView) commentDialog.findViewById(R.id.jd_dongdong_sdk_comment_lv);
		commetLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Single choice: only the tapped row is marked selected, and its text and level
				// become the comment to send.
				for (int i = 0; i < commentList.size(); i++) {
					CommentListAdapter.CommentItem comment = commentList.get(i);
					if (i == arg2) {
						comment.selected = true;
						commetContent = comment.text;
						commentScore = comment.level;
					} else {
						comment.selected = false;
					}
				}
				commetAdapter.notifyDataSetChanged();
			}
		});
		commetOkBtn = (TextView) commentDialog.findViewById(R.id.jd_dongdong_sdk_comment_ok_btn);
		commetOkBtn.setOnClickListener(this);
		commetCancelBtn = (TextView) commentDialog.findViewById(R.id.jd_dongdong_sdk_comment_cancel_btn);
		commetCancelBtn.setOnClickListener(this);
		
		/*TitleBar*/
		mViewTitleBar = v.findViewById(R.id.jd_dongdong_sdk_rl_title_bar);
		mLeftTitlebarButton = v.findViewById(R.id.jd_dongdong_sdk_title_left_btn);
		mLeftTitlebarButton.setOnClickListener(this);
		mCenterTitlebarTextView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_title_text);
		mCenterTitlebarTextView.setOnClickListener(this);
		mRightTitlebarIv = (ImageView) v.findViewById(R.id.jd_dongdong_sdk_title_right_btn);
		mRightTitlebarIv.setVisibility(View.VISIBLE);
		mRightTitlebarIv.setOnClickListener(this);
		mTiltleBarMsgNum = (TextView) v.findViewById(R.id.jd_dongdong_sdk_title_msg_num);
		mTiltleBarMsgNum.setVisibility(View.VISIBLE);
		mTiltleBarWaiterOnlineBtn = (ImageView) v.findViewById(R.id.jd_dongdong_sdk_title_online_iv);
		mTiltleBarWaiterOnlineBtn.setVisibility(View.VISIBLE);
		
		// The slide menu's dimming overlay starts transparent.
		mOverlay = v.findViewById(R.id.slideOverlay).getBackground();
		mOverlay.setAlpha(0);
		
		v.findViewById(R.id.recent_chat).setOnClickListener(this);
		mGestureDetect=(GestureDetectView) v.findViewById(R.id.jd_dongdong_sdk_gesture);
		mGestureDetect.setGestureListener(this);
		
		/*ChatLisview*/
		mChatListView = (PullToRefreshListView) v.findViewById(R.id.jd_dongdong_sdk_lv_chat);
		// Tapping a message closes the keyboard, tool panel and smiley panel.
		mChatListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hideKeyBoard(v);
				hideToolPanelUI();
				hideSmileyUI();
				hideQuickReply();
			}
		});
		mChatListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				String waiter;
				if (mainFragment.waiterIsPop) {
					waiter = setting.name;
				} else {
					waiter = "jdserver.com";
				}
				// The paging works on stored rows only. With 35 stored rows and 10 rows plus 1
				// notice on screen, refreshMsgNum is 10 and 20 <= 35, so rows from offset 15 are
				// loaded (10 rows). The next pull loads 10 rows from offset 5, and the one after
				// that, with 30 shown, takes the else branch and loads the 5 rows from offset 0.
				final int dbMsgCount = setting.getUserStore().getChatMsgCountWithUser(setting.userPin, waiter);
				Logger.d("systemMsgNum ",String.valueOf(systemMsgNum));
				Logger.d("mChatAdapter.getCount() ",String.valueOf(mChatAdapter.getCount()));
				Logger.d("refreshMsgNum ",String.valueOf(refreshMsgNum));
				Logger.d("systemMsgNum ",String.valueOf(systemMsgNum));
				refreshMsgNum = mChatAdapter.getCount() - systemMsgNum;
				ArrayList<Object> addDataList;
				if (refreshMsgNum + INCREMENTAL <= dbMsgCount) {
					addDataList = setting.getUserStore().getChatMsgLimit(mPin, waiter, dbMsgCount - refreshMsgNum - INCREMENTAL,
							INCREMENTAL, false);
					mChatDataArrays.addAll(0, addDataList);
				} else if (refreshMsgNum  < dbMsgCount){
					addDataList = setting.getUserStore().getChatMsgLimit(mPin, waiter, 0
							, dbMsgCount - refreshMsgNum, false);
					mChatDataArrays.addAll(0, addDataList);
				}

				// The list is redrawn only after DELAY (1 s), together with the end of the refresh
				// animation.
				refreshView.postDelayed(new Runnable() {

					@Override
					public void run() {
						mChatListView.onRefreshComplete();
						mChatAdapter.notifyDataSetChanged();
						refreshView.post(new Runnable() {
							@Override
							public void run() {
								// count - old refreshMsgNum - systemMsgNum is the number of rows
								// just added (10 in the example above), so the message that was on
								// top before the pull stays in view; refreshMsgNum is then updated
								// to the new total.
								mChatListView.getRefreshableView().setSelection(mChatAdapter.getCount()-refreshMsgNum-systemMsgNum);
								refreshMsgNum = mChatAdapter.getCount() - systemMsgNum;
							}
						});
						//当前刷新的消息数等于数据库的总数
						if(mChatAdapter.getCount() - systemMsgNum == dbMsgCount){
							mChatListView.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					}
				}, DELAY);
			}
		});
		
		//初始化键盘
		mViewBottomBar = v.findViewById(R.id.jd_dongdong_sdk_rl_bottom_bar);
		mRightBottombarButton = (Button) v.findViewById(R.id.jd_dongdong_sdk_bottom_bar_send_btn);
		mRightBottombarButton.setOnClickListener(this);
		mBottomBarTexLl = (LinearLayout) v.findViewById(R.id.jd_dongdong_sdk_bottom_text_ll);
		//点击文字
		mEditTextContent = (EditeTextWithPastSmily) v.findViewById(R.id.jd_dongdong_sdk_bottom_bar_et);
		// Losing focus shows the tool button only when the input is empty; gaining focus closes
		// the panels that compete with the keyboard.
		mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					mBtnToolMenu.setVisibility(mEditTextContent.length() == 0 ? View.VISIBLE : View.GONE);
				} else {
					hideToolPanelUI();
					hideSmileyUI();
					hideQuickReply();
				}
			}
		});
		mEditTextContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideToolPanelUI();
				hideSmileyUI();
				hideQuickReply();

			}
		});
		// Empty input shows the tool button, any text shows the send button; the same check runs
		// once below for text set before the listener.
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 输入字符隐藏工具按钮，显示发送按钮
				if (mEditTextContent.getText().length() == 0) {
					mBtnToolMenu.setVisibility(View.VISIBLE);
					mRightBottombarButton.setVisibility(View.GONE);
				} else {
					mBtnToolMenu.setVisibility(View.GONE);
					mRightBottombarButton.setVisibility(View.VISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		
		//点击表情
		mBtnSmiley = (ImageButton)v.findViewById(R.id.jd_dongdong_sdk_bottom_bar_smily_btn);
		mBtnSmiley.setOnClickListener(this);
		mChatSmilyLl = v.findViewById(R.id.jd_dongdong_sdk_ll_chat_smiley);
		mChatSmilyLl.setVisibility(View.GONE);
		mSmilyPager = (ViewPager) v.findViewById(R.id.jd_dongdong_sdk_smiley_vp);
		mSmilyTagLl = (LinearLayout)v.findViewById(R.id.jd_dongdong_sdk_smiley_ll);
		
		/*点击工具栏*/
		mBtnToolMenu = (ImageButton) v.findViewById(R.id.jd_dongdong_sdk_bottom_bar_tool_btn);
		mBtnToolMenu.setOnClickListener(this);
		//初始化发送按钮
		mRightBottombarButton.setVisibility(View.GONE);
		mBtnToolMenu.setVisibility(View.VISIBLE);
		
		if (mEditTextContent.getText().length() == 0) {
			mBtnToolMenu.setVisibility(View.VISIBLE);
			mRightBottombarButton.setVisibility(View.GONE);
		} else {
			mBtnToolMenu.setVisibility(View.GONE);
			mRightBottombarButton.setVisibility(View.VISIBLE);
		}
		
		mToolLl = (LinearLayout) v.findViewById(R.id.jd_dongdong_sdk_ll_chat_tool_panel);
		mImageViewCamera = (TextView) v.findViewById(R.id.jd_dongdong_sdk_tool_camera_btn);
		mImageViewCamera.setOnClickListener(this);
		mImageViewPicture = (TextView) v.findViewById(R.id.jd_dongdong_sdk_tool_picture_btn);
		mImageViewPicture.setOnClickListener(this);
		//评价
		mImageViewCamera = (TextView) v.findViewById(R.id.jd_dongdong_sdk_tool_comment_btn);
		mImageViewCamera.setOnClickListener(this);
		mImageViewMic = (TextView) v.findViewById(R.id.jd_dongdong_sdk_tool_mic_btn);
		mImageViewMic.setOnClickListener(this);
		mImageViewMyOrder = (TextView) v.findViewById(R.id.jd_dongdong_sdk_tool_myorder_btn);
		mImageViewMyOrder.setOnClickListener(this);
		mImageViewRecentView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_tool_recentview_btn);
		mImageViewRecentView.setOnClickListener(this);
		mRecordIndicatorRl = (RelativeLayout) v.findViewById(R.id.jd_dongdong_sdk_audio_record_rl);
		mRecordTv = (TextView) v.findViewById(R.id.jd_dongdong_sdk_audio_record_tv);
		mRecordMiddleIv = (ImageView) v.findViewById(R.id.jd_dongdong_sdk_audio_record_middle_iv);
		mRecordTimeTv = (TextView) v.findViewById(R.id.jd_dongdong_sdk_audio_record_time_tv);
		
		mAudioButton = (AudioButton) v.findViewById(R.id.jd_dongdong_sdk_bottom_bar_audio_btn);
		// Drives the recording overlay shown by AudioButton: the indicator is visible from press
		// to release or finish.
		mAudioButton.setListener(new AudioButton.OnRecordListener() {

			@Override
			public void onPress() {
				mRecordIndicatorRl.setVisibility(View.VISIBLE);
				(mRecordMiddleIv).setImageResource(R.drawable.jd_dongdong_sdk_chat_record_mic_1);
				mRecordTv.setBackgroundDrawable(null);
				mRecordTv.setText("手指上滑，取消发送");
				startFrameAnim(mRecordMiddleIv);
				mRecordTimeTv.setText("0:00");
			}

			@Override
			public void onFinish(int seconds, String path, boolean isCancel) {
				mRecordIndicatorRl.setVisibility(View.GONE);
				stopFrameAnim(mRecordMiddleIv);
				// On finish a missing file is ignored; a cancelled recording is deleted, and any
				// other is sent as a voice message (fileType 3) with its length in seconds.
				File file = new File(path);
				if (file.exists()){
					if (isCancel) {
						file.delete();
					} else {
						sendFile(seconds, 3, path);
					}
				}
			}

			@Override
			public void onSlideChanged(boolean isShowCancelTip) {
				// Sliding into the cancel area stops the animation and shows the stop icon;
				// sliding back restarts it.
				if (isShowCancelTip) {
					stopFrameAnim(mRecordMiddleIv);
					(mRecordMiddleIv).setImageResource(R.drawable.jd_dongdong_sdk_record_middle_stop);
					mRecordTv.setBackgroundDrawable(null);
					mRecordTv.setText("松开手指，取消发送");
				} else {
					(mRecordMiddleIv).setImageResource(R.drawable.jd_dongdong_sdk_chat_record_mic_1);
					mRecordTv.setBackgroundDrawable(null);
					startFrameAnim(mRecordMiddleIv);
					mRecordTv.setText("手指上滑，取消发送");
				}
			}

			@Override
			public void onRelease() {
				mRecordIndicatorRl.setVisibility(View.GONE);
				stopFrameAnim(mRecordMiddleIv);
			}

			@Override
			public void onProgress(int seconds) {
				// Formats m:ss for 0 to 59 seconds: 7 gives "0:07", 42 gives "0:42". From 50 s on,
				// the hint shows what is left, e.g. 53 gives 7 seconds.
				String time = seconds < 10 ? "0:0" : "0:";
				
				if (seconds >= 0 && seconds < 60) {
					mRecordTimeTv.setText(time + seconds);
				}
				if (seconds >= 50) {
					mRecordTv.setBackgroundDrawable(null);
					mRecordTv.setText("你还可以说" + (60 - seconds) + "秒");
				}
			}
		});
		
		
		//咨询技能组时留言
		bottomBarCommonRl = (RelativeLayout) v.findViewById(R.id.jd_dongdong_sdk_bottom_bar_common_rl);
		//咨询技能组超过时限后显示重新咨询
		bottomBarAskRl = (RelativeLayout) v.findViewById(R.id.jd_dongdong_sdk_bottom_bar_ask_rl);
		bottomBarAskBtn = (Button) v.findViewById(R.id.jd_dongdong_sdk_bottom_bar_ask_btn);
		bottomBarCommonRl.setVisibility(View.VISIBLE);
		bottomBarAskRl.setVisibility(View.GONE);
		// Opens SkillActivity with the customer-service-manager action and finishes this screen.
		bottomBarAskBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//直接跳转到SkillActivity
				Intent skillgroupIntent = new Intent();
				String intentAction = "com.jd.start.dd.customer.service.mgr";
				skillgroupIntent.putExtra("action", intentAction);
				skillgroupIntent.setClass(getActivity(), SkillActivity.class);
				startActivity(skillgroupIntent);
				getActivity().finish();
			}
		});
		
		mNetWorkBreakPromptView = v.findViewById(R.id.jd_dongdong_sdk_tab_network_break_setting);
		mNetworkStatuTextView = (TextView) v.findViewById(R.id.tv_network_statu);
		//语音播放模式显示标签
		speekModeLl = (LinearLayout) v.findViewById(R.id.jd_dongdong_sdk_chat_speek_mode_ll);
		speekModeLl.setVisibility(View.GONE);
		speekModeTv = (TextView) v.findViewById(R.id.jd_dongdong_sdk_chat_speek_tv);
		speekModeCloseIv = (ImageView) v.findViewById(R.id.jd_dongdong_sdk_chat_speek_close);
		speekModeCloseIv.setOnClickListener(this);
		
		/*SlideList*/
		chatlist = (ListView) v.findViewById(R.id.jd_dongdong_sdk_chat_list_slidemenu);
		chatlist.setOnItemClickListener(this);
		slideLin = (LinearLayout) v.findViewById(R.id.slideLin);
		slideLin.setOnClickListener(this);
		slideLin.setVisibility(View.GONE);
		
		String waiter;
		if (mainFragment.waiterIsPop) {
			waiter = setting.name;
		} else {
			waiter = "jdserver.com";
		}
		// A saved state-3 draft is put back with the cursor at its end, and the keyboard is
		// requested 500 ms later rather than during view creation, if the screen is still open.
		final String draft = setting.getUserStore().getRecentChatMsgDraft(mPin, waiter);
		if (!TextUtils.isEmpty(draft)) {
			mEditTextContent.setText(draft);
			mEditTextContent.setSelection(mEditTextContent.getText().length());
			mEditTextContent.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (getActivity() != null) {
						showKeyBoard();
					}
				}
			}, 500);
		}
		
	}
	
	/**
	 * Fetches the conversation list from the server; the reply is handled in the TBoChatList
	 * branch of initTask, and failures there retry through Request_ChatList_Key.
	 */
	private void requestJdChatList() {
		try {
			mTBoChatList.uid = ForegroundAppSetting.getInstance().userPin;
			mTBoChatList.aid = ForegroundAppSetting.getInstance().userAid;
			mTBoChatList.execute();
		} catch (Exception e) {

		}
	}
	
	//初始化chatlist的数据
	public void initData(){
		// Loads the newest stored messages for the current waiter, rebuilds smiley, comment and
		// slide-menu data, and then appends an order or product card notice when the setting holds
		// one.
		String waiter;
		if(mainFragment.waiterIsPop){
			waiter = setting.name;
		}else{
			waiter = "jdserver.com";
		}
		
		if(mChatDataArrays != null && !TextUtils.isEmpty(mPin) && !TextUtils.isEmpty(waiter)){
			// Whether the transfer notice was already shown is read before clear, so it can be
			// kept after the reload.
			boolean hadTransferMsg = mChatDataArrays.contains(mainFragment.transferMsg);
			mChatDataArrays.clear();
			int dbMsgCount = setting.getUserStore().getChatMsgCountWithUser(setting.userPin, waiter);
			Logger.i(TAG, "ChatFragment: initData() dbMsgCount: " + dbMsgCount);
			//默认从数据库中获取最近10条数据
			int start = dbMsgCount - 10;
			if(start < 0){
				start = 0;
			}
			mChatDataArrays = setting.getUserStore().getChatMsgLimit(mPin, waiter, start,dbMsgCount-start, false);
			// The entry notice added by handleAction is kept, as it is already counted in systemMsgNum.
			if(hadTransferMsg && mChatDataArrays != null){
				mChatDataArrays.add(mainFragment.transferMsg);
			}
			// The adapter is refreshed only when at least one row was loaded, and the list then
			// scrolls to its last row.
			if(mChatDataArrays != null && mChatDataArrays.size() > 0 && mChatAdapter != null){
				mChatAdapter.replaceMessages(mChatDataArrays);
				mChatListView.getRefreshableView().setSelection(mChatAdapter.getCount() - 1);
			}
		}
		
		initSmileyData();
		//初始化commentadapter
		getCommentData();
		commetAdapter = new CommentListAdapter(getActivity(), commentList);
		commetAdapter.selectFirstOnly();
		commetLv.setAdapter(commetAdapter);
		
		initSlideMenuData();
		
		//发送请求服务后的消息
		if(setting.orderBody != null && !mainFragment.waiterIsPop){
			String data = "订单信息";
			TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) MessageFactory.createTcpDownAnswer(
					0, 1, data);
			tcpDownAnswer.mIepOrderListBody = setting.orderBody;
			tcpDownAnswer.verForDBorUi.chatMsgType = 4;
			tcpDownAnswer.verForDBorUi.msg_state = 1;
			mChatAdapter.addMessage(tcpDownAnswer);
			mChatListView.getRefreshableView().setSelection(mChatAdapter.getCount() - 1);
			systemMsgNum ++;
		}else if(setting.productBody != null){
			//请求分配商品顾问
			String data = "商品信息";
			TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) MessageFactory.createTcpDownAnswer(
					0, 1, data);
			tcpDownAnswer.mgProductBody = setting.productBody;
			if(!TextUtils.isEmpty(tcpDownAnswer.mgProductBody.imgurl)){
				tcpDownAnswer.mgProductBody.imgLocalPath = StorageUtils.getImageCachePath(tcpDownAnswer.mgProductBody.imgurl);
			}
			tcpDownAnswer.verForDBorUi.chatMsgType = 4;
			tcpDownAnswer.verForDBorUi.msg_state = 1;
			mChatAdapter.addMessage(tcpDownAnswer);
			mChatListView.getRefreshableView().setSelection(mChatAdapter.getCount() - 1);
			systemMsgNum ++;
		}
	}
	
	//初始化侧面列表的数据
	public void initSlideMenuData(){
		
		// The adapter is created once and reused across reloads.
		if(chatListAdapter==null){
			chatListAdapter = new SlideMenuChatListAdapter(getActivity(), chatlist);
		}
		chatlist.setAdapter(chatListAdapter);
		chatlist.setFocusable(true);
		
		list = setting.getUserStore().getConversationList(setting.userPin);
		
		// A stored list gets the platform service entry at position 0 when list.contains reports
		// it absent; an empty or null list triggers a server fetch instead.
		if(list != null && list.size() > 0){
			
			IepChatList.Body body = new IepChatList.Body();
			body.id = "jdserver.com";
			body.status = 1;
			if(!list.contains(body)){
				list.add(0, body);
			}
			
			chatListAdapter.setItems(list);
			
			chatListAdapter.getUnreadMsgAndLastMsg();
			
			chatListAdapter.startDownloadBitmap();
			// Rebuilds the id-to-entry map from the same objects shown in the menu.
			for(Object object: list){
				map.put(((IepChatList.Body)object).id, object);
			}
		}else{
			requestJdChatList();
		}
	}
	
	/**
	 *  1.点击左上角的返回按钮，点击标题查看客服明细
	 *  2.聊天记录、表情、工具、文字、语音 的点击
	 *  3.发送 按钮
	 */
	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		int id = v.getId();
	
		
		// Finishes the host activity and hides the keyboard.
		if (id == R.id.jd_dongdong_sdk_title_left_btn) {
			getActivity().finish();

			InputMethodUtils.hideImm(mainFragment, v);
		} else if (id == R.id.jd_dongdong_sdk_chat_speek_close) {
			//点击关闭按钮
			speekModeLl.setVisibility(View.GONE);
		}else if (id == R.id.jd_dongdong_sdk_title_text) {
			// Opens the waiter info screen; only the pop screen receives the waiter pin, and its
			// result clears the message list in onActivityResult.
			Intent intent = new Intent(getActivity(), mainFragment.waiterIsPop ?
					PopWaiterInforActivity.class : JDWaiterInfoActivity.class);
			if(mainFragment.waiterIsPop){
				intent.putExtra("waiter", waiter);
			}
			startActivityForResult(intent, OPEN_POP_INFO_CODE);
		} else if (id == R.id.jd_dongdong_sdk_title_right_btn || id == R.id.jd_dongdong_sdk_title_msg_num) {
			slideLin.setVisibility(View.VISIBLE);
			startSlideMenuAnimIn(slideLin);
		} else if (id == R.id.jd_dongdong_sdk_bottom_bar_send_btn) {
			// Sends the typed text, then closes the tool panel.
			sendText(mEditTextContent.getText().toString());
			hideToolPanelUI();
			hideQuickReply();
		} else if (id == R.id.recent_chat) {
			// Opens the conversation list with the same action, clearing activities above it, and
			// finishes this screen.
			Intent intent = new Intent(getActivity(), ChatListActivity.class);
			intent.putExtra("action", mainFragment.action);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();
		} else if (id == R.id.jd_dongdong_sdk_bottom_bar_smily_btn) {/*表情符号按钮*/
			hideKeyBoard(v);
			hideToolPanelUI();
			hideQuickReply();
			// Cycles the input mode: from voice back to keyboard, from keyboard to the smiley
			// panel, and from the smiley panel back to the keyboard.
			if(isMicBtnShow == true){
				hideMic();
				showKeyBoard();
			} else if(isSmilyShow == false){
				hideMic();
				showSmileyUI();
			} else {
				hideSmileyUI();
				hideMic();
				showKeyBoard();
			}

			
		} else if (id == R.id.jd_dongdong_sdk_bottom_bar_tool_btn) {/*相机，相册，录音按钮*/
			hideKeyBoard(v);
			hideSmileyUI();
			hideQuickReply();
			// Toggles the tool panel, switching back from voice input when opening it.
			if(isToolShow == false){
				hideMic();
				showToolPanelUI();
			} else {
				hideToolPanelUI();
			}
		} else if(id == R.id.jd_dongdong_sdk_tool_camera_btn){
			hideKeyBoard(v);
			hideToolPanelUI();
			hideSmileyUI();
			hideQuickReply();
			// The target path is stored in preferences before the camera starts, so onCreateView
			// can still send the photo if the view is rebuilt meanwhile. No storage shows a toast,
			// and a null Uri starts nothing.
			if (StorageUtils.isExternalStorageMounted()) {
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				Uri originalUri = StorageUtils.createCameraImageUri();
				if (originalUri != null) {
					intent.putExtra("return-data", true);
					intent.putExtra("output", originalUri);
					putCameraPhoto(originalUri.getPath());
					Logger.d(TAG, "sendFile + start camera path is ->" + originalUri.getPath());
					startActivityForResult(intent, OPEN_CAMERA_REQUEST_CODE);
				} 
			} else {
				showToast("无SD卡，请插入SD卡后再进行拍照上传");
			}
			
		} else if(id == R.id.jd_dongdong_sdk_tool_picture_btn){
			hideKeyBoard(v);
			hideToolPanelUI();
			hideSmileyUI();
			hideQuickReply();
			Intent gallery = new Intent(getActivity(), ActivityPictureGallery.class);
			startActivityForResult(gallery, OPEN_GALLERY_REQUEST_CODE);
		} else if(id == R.id.jd_dongdong_sdk_tool_mic_btn){
			hideKeyBoard(v);
			hideToolPanelUI();
			hideSmileyUI();
			hideQuickReply();
			if (!isMicBtnShow) {
				showMic();
			} else {
				hideMic();
			}
		} else if(id == R.id.jd_dongdong_sdk_tool_myorder_btn){
			hideKeyBoard(v);
			hideToolPanelUI();
			hideSmileyUI();
			hideQuickReply();	
			// Records that the order screen was opened, which hides its "new" mark on the next
			// onResume.
			setOrderLaunched(true);
			Intent orderIntent = new Intent(getActivity(), MyOrderActivity.class);
			startActivityForResult(orderIntent, OPEN_MY_ORDER_CODE);
		} else if(id == R.id.jd_dongdong_sdk_tool_recentview_btn){
			hideKeyBoard(v);
			hideToolPanelUI();
			hideSmileyUI();
			hideQuickReply();
			setHistoryLaunched(true);
			Intent orderIntent = new Intent(getActivity(), RecentViewActivity.class);
			startActivityForResult(orderIntent, OPEN_RECENT_VIEW_CODE);
		} else if (id == R.id.jd_dongdong_sdk_tool_comment_btn) {
			// Each opening marks only the first item and clears commetContent, so an untouched
			// dialog sends the first default comment.
			if (!isCommentDialogShow) {
				commetAdapter.selectFirstOnly();
				// nothing chosen yet: the marked first comment is what commiteCommet sends
				commetContent = null;
				commentDialog.show();
				commentDialog.setCanceledOnTouchOutside(true);
			}
		} else if (id == R.id.jd_dongdong_sdk_comment_ok_btn) {
			// Sends the comment and closes the dialog; the reply adds a notice in the TBoEvaluate
			// branch of initTask.
			commiteCommet();
			commentDialog.dismiss();
		} else if (id == R.id.jd_dongdong_sdk_comment_cancel_btn) {
			commentDialog.dismiss();
		}
			
	}
	
	
	/**
	 * The order and history flags default to false, so the "new" marks show until each screen is
	 * opened once.
	 */
	private boolean isOrderLaunched() {
		return mSharedPreferences.getBoolean("orderLaunched", false);
	}
	
	private boolean isHistoryLaunched() {
		return mSharedPreferences.getBoolean("historyLaunched", false);
	}
	
	private void setOrderLaunched(boolean isLaunched) {
		mSharedPreferences.edit().putBoolean("orderLaunched", isLaunched)
				.commit();
	}
	
	private void setHistoryLaunched(boolean isLaunched) {
		mSharedPreferences.edit().putBoolean("historyLaunched", isLaunched)
				.commit();
	}
	
	
	/**
	 * 提交评论
	 */
	private void commiteCommet() {
		try {
			// The waiter is set only in pop mode. With no choice made, the first default content
			// and its parsed score are used.
			mTBoEvaluate.uid = setting.userPin;
			mTBoEvaluate.aid = setting.userAid;
			if(mainFragment.waiterIsPop){
				mTBoEvaluate.waiter = setting.name;
			}
			if (TextUtils.isEmpty(commetContent)) {
				commetContent = commentContents[0];
				commentScore = Integer.parseInt(commentScores[0]);
			}
			mTBoEvaluate.evaluation = commetContent;
			mTBoEvaluate.score = commentScore;
			mTBoEvaluate.execute();
		} catch (Exception e) {
			Logger.e(TAG, "Exception: " + e);
		}
	}

	/**
	 * 初始化默认评论内容
	 */
	private void getCommentData() {
		// Builds one unselected item per default comment, taking the score with the same index.
		commentList.clear();
		commentContents = getResources().getStringArray(R.array.default_comment);
		commentScores = getResources().getStringArray(R.array.default_comment_sroce);
		for (int i = 0; i < commentContents.length; i++) {
			CommentListAdapter.CommentItem comment = new CommentListAdapter.CommentItem();
			comment.selected = false;
			
			comment.text = commentContents[i];
			comment.level = Integer.parseInt(commentScores[i]);
			
			commentList.add(comment);
		}
	}

	/**
	 * 发送文本消息
	 * @param content
	 *            消息文本
	 */
	public void sendText(String content) {
		
		// A fixed debug passphrase opens the debug monitor instead of being sent.
		Logger.i(TAG, "sendText() ---> ");
		//输入调试口令时打开调试监控界面
		if ("*#*#jdpopsdk#*#*".equals(content)){
			Intent intent_commenApp = new Intent(getActivity(),ActivityDebugMonitor.class);
			getActivity().startActivity(intent_commenApp);
			return;
		}
		
		String sendTo;
		if(mainFragment.waiterIsPop){
			sendTo = setting.name;
		}else{
			sendTo = "jdserver.com";
		}
		
		// In pop mode a null setting.name falls back to the static waiter; an empty target shows a
		// toast and sends nothing.
		if (sendTo == null) {
			sendTo = waiter;
		}
		
		if (TextUtils.isEmpty(sendTo)) {
			
			showToast("没有客服哦，请关闭重启");
		} else {
			// Empty text is ignored. Otherwise the input and its draft are cleared, and the
			// message is saved and shown even when offline, with send state 2 when offline and 4
			// when handed to the chat manager; the echo in onHandlePacketMsg later sets it to 1.
			if (content.length() > 0) {
				TcpUpAsk tcpUpAsk = (TcpUpAsk) MessageFactory.createTcpUpAsk(
						sendTo, 0, 1, content);
				tcpUpAsk.verForDBorUi.chatMsgType = 0;
				tcpUpAsk.verForDBorUi.msg_state = 1;
				mEditTextContent.setText("");
				//删除草稿
				setting.getUserStore().deleteDraftChatMsg(mPin, sendTo);
					
				if (!BaseApplication.isNetworkAvailable(getActivity())) {
					showToast("网络连接不可用，请稍候再试...");
					tcpUpAsk.verForDBorUi.msg_send_state = 2;
				} else {
					
					tcpUpAsk.verForDBorUi.msg_send_state = 4;
					
					setting.getChatManager().sendMessage(tcpUpAsk);
					
					// Each send restarts the 10-second timeout, which restarts the chat service
					// unless an answer cancels it first.
					mHandler.removeMessages(Msg_Send_Timeout_what);
					mHandler.sendEmptyMessageDelayed(Msg_Send_Timeout_what, Msg_Send_Timeout_Interval);
				}
				
				setting.getUserStore().saveChatMsg(tcpUpAsk.from, tcpUpAsk);
				mChatAdapter.addMessage(tcpUpAsk);
				mChatListView.getRefreshableView().setSelection(mChatAdapter.getCount() - 1);					
				
			}
		}
	}

	/**
	 * 发送文件，duration 为语音的时间 fileType文件类型，用来更新ui
	 */
	private void sendFile(int duration, int fileType, String path) {
		// Protocol type 2 is used for voice (fileType 3) and type 1 for any other file; fileType
		// itself goes to chatMsgType for display.
		Logger.d(TAG, "sendFile + path is ->" + path);
		
		int type = 1;
		if (fileType == 3) {
			type = 2;
		}
		
		String waiter;
		if(mainFragment.waiterIsPop){
			waiter = setting.name;
		}else{
			waiter = "jdserver.com";
		}
		
		// A null waiter falls back to the static waiter, and an empty one shows a toast.
		if (waiter == null) {
			waiter = ChatFragment.waiter;
		}
		if (TextUtils.isEmpty(waiter)) {
			showToast("没有客服哦，请重新连接客服！");
		} else {

			TcpUpAsk tcpUpAsk = (TcpUpAsk) MessageFactory.createTcpUpAsk(
					waiter, duration, type, path);
			
			tcpUpAsk.verForDBorUi.chatMsgType = fileType;
			tcpUpAsk.verForDBorUi.msg_state = 1;
			tcpUpAsk.verForDBorUi.localFilePath = path;
			// The message is saved and shown in both cases; send state 2 marks it as unsent
			// offline, 4 as in progress. Only voice starts a FileUploadTask here, reporting
			// through mForegroundPacketRecevieBroadcast.
			if (!BaseApplication.isNetworkAvailable(getActivity())) {
				showToast("网络连接不可用，请稍候再试...");
				tcpUpAsk.verForDBorUi.msg_send_state = 2;
				setting.getUserStore().saveChatMsg(tcpUpAsk.from, tcpUpAsk);
			} else {
				
				tcpUpAsk.verForDBorUi.msg_send_state = 4;
				
				setting.getUserStore().saveChatMsg(tcpUpAsk.from, tcpUpAsk);		
				
				if(fileType == 3){
					FileUploadTask task = new FileUploadTask(mForegroundPacketRecevieBroadcast);
					task.execute(tcpUpAsk);
				}
			}
			mChatAdapter.addMessage(tcpUpAsk);
			mChatListView.getRefreshableView().setSelection(mChatAdapter.getCount() - 1);
		}
	}

	/**
	 * 从图库和相机等界面返回的回调方法
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Intent intent;
		Logger.d(TAG, "resultCode=" + resultCode);
		
		// Only RESULT_OK replies are handled; any other result reaches just the super call.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case OPEN_CAMERA_REQUEST_CODE:/*拍照上传*/
				hideToolPanelUI();
				hideSmileyUI();
				hideQuickReply();
				
				// The stored camera path is removed first, so onCreateView will not send this
				// photo a second time.
				removeCameraPhoto();
				String strPhotoPath = null;

				Bitmap mbitMap = null;
				
				if (data != null) {
					//获取照片path
					if (data.getData() != null) {
						Cursor cursor = getActivity().getContentResolver().query(
								data.getData(), null, null, null, null);
						if (cursor.moveToFirst()) {

							strPhotoPath = cursor.getString(cursor
									.getColumnIndex("_data"));
						}
						cursor.close();
					}

					//拍摄的照片
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						mbitMap = (Bitmap) bundle.get("data");
					}
				}

				String final_path = null;
				// The review screen gets the path of the pending camera Uri, and its confirmed
				// result comes back as OPEN_CAMERA_VIEW_CODE.
				Uri final_uri = StorageUtils.consumePendingCameraUri();
				if(final_uri != null){
					final_path = final_uri.getPath();
				}
				
				intent = new Intent(getActivity(),ActivityCameraReview.class);
				intent.putExtra("path", final_path);
				
				startActivityForResult(intent, OPEN_CAMERA_VIEW_CODE);
				
				break;

			case OPEN_CAMERA_VIEW_CODE:
				//预览确认后发送
				final String cutCameraPath = data.getStringExtra("path");
				
				sendImage(cutCameraPath);
				break;
			//相册里选择图片
			case OPEN_GALLERY_REQUEST_CODE:
				hideToolPanelUI();
				hideSmileyUI();
				hideQuickReply();
				
				// Thumbnail mode sends the thumbnail path of each picked image and falls back to
				// the original path at the same index when the thumbnail is null; original mode
				// sends every original path.
				boolean isThumbnail = data.getBooleanExtra("isThumbnail", false);
				if(isThumbnail){//缩略图
					ArrayList<String> imgInfoUriList = data.getStringArrayListExtra("imgInfoThumbnailPath");
					ArrayList<String> imgInfoList = data.getStringArrayListExtra("imgInfo");
					
					for (int i = 0; i < imgInfoUriList.size(); i++) {
						if (imgInfoUriList.get(i) == null) {
							sendImage(imgInfoList.get(i));
						} else {
							sendImage(imgInfoUriList.get(i));
						}
					}
					
				}else {//原图
					ArrayList<String> imgInfoList = data.getStringArrayListExtra("imgInfo");
					
					ArrayList<String> imgInfoUriList = data
							.getStringArrayListExtra("imgInfoThumbnailPath");
					for (String imgPath : imgInfoList) {
						sendImage(imgPath);
					}

				}
				break;
			//客服信息界面返回
			case OPEN_POP_INFO_CODE:
				// Returning from the waiter info screen empties both the backing list and the
				// adapter.
				mChatDataArrays.clear();
				mChatAdapter.clearMessages();
				break;
			//我的订单
			case OPEN_MY_ORDER_CODE:
				// A picked order or recent-view item is sent as plain text through sendText.
				String selectedOrderInfo = data.getStringExtra("order");
				sendText(selectedOrderInfo);
				break;
			//最近浏览
			case OPEN_RECENT_VIEW_CODE:
				sendText(data.getDataString());
				break;
			default:
				break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	
	/**
	 * 发送图片的方法，参数是图片路径
	 * @param path
	 */
	private void sendImage(String path) {
		Logger.d(TAG, "sendImage path is ->" + path);
		// Rejects an empty path, a file FileType does not class as an image, a file name over 100
		// characters (101 is refused) and a missing file; anything else goes to sendFile as
		// fileType 1.
		if (!TextUtils.isEmpty(path)) {
			Logger.d(TAG, "sendImage !TextUtils.isEmpty(path))");
			//图片格式
			int imgType = FileType.getTypeInt(path);
			
			//判断文件是否是图片
			if(!FileType.isImage(imgType)){
				showToast("您选中的不是图片文件，系统不支持发送");
			}else{
				File file = new File(path);
				//图片名称长度不能大于100
				if(file.getName().length() > 100){
					showToast("您选中的文件名字超过100个字符，系统不支持发送");
				}else{
					if(file.exists()){
						sendFile(0, 1, path);						
					}else{
						showToast("您选中的不存在");
					}
				}
			}
			
		} else {
			showToast("您选中的图片文件位置获取失败，系统不支持发送");
		}
	}


	
	/**
	 * 初始化表情UI
	 */
	private void initSmileyData(){
		// A fresh tag list is passed to the page adapter, which fills mSmilyTagLl with the page
		// indicator views; loadSmileys calls this again after new smileys are unpacked.
		mSmilyTagList = new ArrayList<ImageView>();
		mSmilyPageAdapter = new SmilyPageAdapter(getActivity(),sp.getSmileyList(),mSmilyTagLl,mSmilyTagList);
		mSmilyPager.setAdapter(mSmilyPageAdapter);
	
		mSmilyPageAdapter.setListener(new SmilyPageAdapter.OnSmilyActionListener() {
			
			@Override
			public void onSmilyAction(int position, List<Map<String, ?>> subList) {
				// The last entry of each page sublist is the delete key.
				if ( position == subList.size() - 1) {
					//删除按钮：判断删除的是否是一个表情
					final Editable editable=Editable.Factory.getInstance().newEditable(mEditTextContent.getEditableText());
					final int index=mEditTextContent.getSelectionStart();
					SingleThreadPoolUtil.execute(new Runnable() {
						
						@Override
						public void run() {
							// If the text before the cursor ends with a smiley, its whole code is
							// deleted; otherwise one character is deleted. With the cursor at 9
							// and a 4-character smiley code at the end, characters 5 to 9 go and
							// the cursor lands at 5. At position 0 nothing is deleted.
							final CharSequence cp=sp.matchTrailingSmiley(editable.subSequence(0, index));
							if (index > 0) {
								if(cp != null){
									editable.delete(index-cp.length(), index);//将表情删除
								}else {
									editable.delete(index-1, index);//将文字删除
								}
							} 
							BaseActivity.sendUITask(new Runnable() {
								@Override
								public void run() {
									mEditTextContent.setText(editable);
									//光标移动到正确位置
									if (index > 0) {
										if(cp != null){
											mEditTextContent.setSelection(index-cp.length(), index-cp.length());
										}else{
											mEditTextContent.setSelection(index-1, index-1);
										}
									} 
								}
							});
							
						}
					});
					
				} else {
					//将表情符号写进mEditTextContent，注意光标位置
					final String text =(String) ((HashMap<String, Object>) subList.get(position)).get("text");
					final Editable editable=Editable.Factory.getInstance().newEditable(mEditTextContent.getEditableText());
					final int start=mEditTextContent.getSelectionStart();
				    final int end=mEditTextContent.getSelectionEnd();
				   
				    SingleThreadPoolUtil.execute(new Runnable() {
						
						@Override
						public void run() {
							final CharSequence cs = SmileyParser.getInstance().replaceSmileys(text);
							final int cursor;
							// A cursor inside the text replaces the selection with the smiley
							// span; at the end (end equal to the length) the span is appended, and
							// the cursor ends up right after it either way.
							if(start>=0 && end < mEditTextContent.length()){
								//如果在编辑文本中选中
								editable.replace(start, end, cs);
								cursor = start + cs.length();
							}else{
								editable.append(cs);
								cursor = editable.length();
							}
							BaseActivity.sendUITask(new Runnable() {
								@Override
								public void run() {
									mEditTextContent.setText(editable);
										// The cursor is placed right after the inserted span.
										mEditTextContent.setSelection(cursor, cursor);
								}
							});
						}
					});
				
				}
				
			}
		});
		mSmilyPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageSelected(int arg0) {
				// Marks the indicator of the selected page as pressed and every other one as
				// normal.
				for (int i = 0; i < mSmilyTagList.size(); i++) {
					if (arg0 != i) {
						mSmilyTagList.get(i).setImageResource(R.drawable.jd_dongdong_sdk_page_tag_normol);
					} else {
						mSmilyTagList.get(i).setImageResource(R.drawable.jd_dongdong_sdk_page_tag_pressed);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
	}
	
	/**
	 * 显示表情
	 */
	private void showSmileyUI() {
		// The is*Show flags mirror panel visibility and drive the toggles in onClick.
		if (mChatSmilyLl != null) {
			mChatSmilyLl.setVisibility(View.VISIBLE);
			mBtnSmiley.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_text_btn_seletor);
			isSmilyShow = true;
		}
	}
	
	/**
	 * 隐藏表情
	 */
	private void hideSmileyUI() {
		if (mChatSmilyLl != null) {
			mChatSmilyLl.setVisibility(View.GONE);
			mBtnSmiley.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_smily_btn_seletor);
			isSmilyShow = false;
		}
	}
	
	/**
	 * 显示工具面板
	 */
	private void showToolPanelUI() {
		if (mToolLl != null) {
			mToolLl.setVisibility(View.VISIBLE);
			mBtnToolMenu.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_tool_btn_seletor);
			isToolShow = true;
		}
	}
	
	/**
	 * 隐藏工具面板并改变bottombar右边按钮状态
	 */
	private void hideToolPanelUI() {
		if (mToolLl != null) {
			mToolLl.setVisibility(View.GONE);
			mBtnToolMenu.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_tool_btn_seletor);
			isToolShow = false;
		}
	}
	
	/**
	 * 隐藏快捷回复
	 */
	private void hideQuickReply() {
	}

	/**
	 * 显示语音按钮
	 */
	private void showMic() {
		// Voice mode hides the text field and the send button and shows the audio button.
		if (mBottomBarTexLl != null) {
			mBottomBarTexLl.setVisibility(View.VISIBLE);
			mEditTextContent.setVisibility(View.GONE);
			
			mRightBottombarButton.setVisibility(View.GONE);
			mBtnToolMenu.setVisibility(View.VISIBLE);
		}
		if (mAudioButton != null) {
			mAudioButton.setVisibility(View.VISIBLE);
			mBtnSmiley.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_text_btn_seletor);
			isMicBtnShow = true;
		}
	}
	
	/**
	 * 隐藏语音按钮
	 */
	private void hideMic() {
		// Leaving voice mode restores and focuses the text field, and shows the send button when
		// text is waiting.
		if (mBottomBarTexLl != null) {
			mBottomBarTexLl.setVisibility(View.VISIBLE);
			mEditTextContent.setVisibility(View.VISIBLE);
			mEditTextContent.requestFocus();

			mEditTextContent.setFocusable(true);
			if (mEditTextContent.getText().length() != 0) {
				mBtnToolMenu.setVisibility(View.GONE);
				mRightBottombarButton.setVisibility(View.VISIBLE);
			}
		}
		if (mAudioButton != null) {
			mAudioButton.setVisibility(View.GONE);
			
			isMicBtnShow = false;
		}
	}
	
	/**
	 * 显示键盘
	 */
	private void showKeyBoard() {
		// The smiley button shows the smiley icon while the keyboard is up.
		InputMethodUtils.showImm(getActivity(), mEditTextContent);
		mBtnSmiley.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_smily_btn_seletor);
		isKeyBoardShow = true;
		
		mEditTextContent.requestFocus();
		mEditTextContent.setFocusable(true);
	}
	
	
	/**
	 * 隐藏键盘
	 */
	private void hideKeyBoard(View v) {
		
		// The smiley button shows the text icon while the keyboard is down.
		InputMethodUtils.hideImm(getActivity(), v);
		mBtnSmiley.setBackgroundResource(R.drawable.jd_dongdong_sdk_bottom_bar_text_btn_seletor);
		isKeyBoardShow = false;
	}
	
	/**
	 *  1.在onReceive中收到from和to的包处理
	 *  2.需要与mchatadapter做关联
	 */
	@Override
	public void onHandlePacketMsg(BaseMessage packet) {
		Logger.i(TAG, "onHandlePacketMsg() ----->" + packet);
		
		// Dispatches on packet.type. Any exception is printed and the packet is dropped.
		if (packet != null) {
			try {
				
				//本端发出的信息
				if (packet.type.equals("m_ask") || packet.type.equals("m_ask_seller")) {
					
					bSendSystemMessage = false;
					
					TcpUpAsk msg = (TcpUpAsk)packet;
					
					if (!TextUtils.isEmpty(msg.to)) {
						//发送状态为2表示网络不可用发送失败
						if (msg.verForDBorUi.msg_send_state != 2) {
							msg.verForDBorUi.msg_send_state = 1;
						}
						
						mChatAdapter.setMessageState(msg.msg_id, msg.verForDBorUi.msg_send_state);
						
						setting.getUserStore().updateChatMsgNoFilePath(msg.msg_id,msg);
						mHandler.removeMessages(SYSTEM_MESSAGE);
						mHandler.sendEmptyMessageDelayed(SYSTEM_MESSAGE, SYSTEM_MESSAGE_INTERVAL);
						//多pop
						if(packet.type.equals("m_ask_seller")){
							IepChatList.Body body;
							
							if (map.containsKey(packet.to)) {
								body = (IepChatList.Body) map.get(packet.to);
								//根据to的pin查找数据库中对应会话的status
								body.status =setting.getUserStore().getConversationStatus(setting.userPin, body.id);
								
							} else {
								body = new IepChatList.Body();
								body.id = packet.to;
								body.nickname = setting.getUserStore().getConversationNickname(setting.userPin, body.id) ;
								if(TextUtils.isEmpty(body.nickname)){
									body.nickname = packet.to;
								}
								body.status = setting.getUserStore().getConversationStatus(setting.userPin, body.id);
								
								list.add(body);
								map.put(body.id, body);
								setting.getUserStore().saveOrUpdateConversation(setting.userPin, body);
								//插入新加入到会话列表的会话，状态为Show
								setting.getUserStore().setConversationIsShow(setting.userPin, body.id, 1);
								chatListAdapter.notifyDataSetChanged();
							}
							Logger.i(TAG, "onHandlePacketMsg() ---> list.size():" + list.size());
							chatListAdapter.getUnreadMsgAndLastMsg(body);
							chatListAdapter.startDownloadBitmap();
							
						}
					}
				}else if(packet.type.equals("m_answer") || packet.type.equals("m_answer_seller")){
					// An answer cancels the send timeout and restarts the 10-minute silence timer.
					mHandler.removeMessages(Msg_Send_Timeout_what);
					mHandler.removeMessages(SYSTEM_MESSAGE);
					
					mHandler.sendEmptyMessageDelayed(SYSTEM_MESSAGE, SYSTEM_MESSAGE_INTERVAL);
					TcpDownAnswer tcpDownAnswer = (TcpDownAnswer)packet;
					
					// Notice packets (chatMsgType 4) with empty text are dropped; all others go
					// on.
					if(!TextUtils.isEmpty(tcpDownAnswer.body.msgtext.D) || tcpDownAnswer.verForDBorUi.chatMsgType != 4){
					
						if (packet.type.equals("m_answer")) {
							// Platform answers are treated as coming from the fixed platform
							// service id.
							tcpDownAnswer.from = "jdserver.com";
						}
						//本地可能没有当前客服信息
						if(packet.type.equals("m_answer_seller")){
							// A seller whose stored entry lacks a local avatar gets a waiter-info
							// request.
							Object object =  ForegroundAppSetting.getInstance().getUserStore().getConversationItem(
									ForegroundAppSetting.getInstance().userPin, packet.from);
							
							
							if(object!=null && object instanceof IepChatList.Body){
								IepChatList.Body bodyRes = (IepChatList.Body) object;
								//数据库中没有本地头像地址，则通过网络请求waiter头像
								if(TextUtils.isEmpty(bodyRes.avatarLocal)){
									requestWaiterInfo(packet.from);
								}
							}
						}
						
						/**
						 * 声音和震动提示
						 * */
						boolean isSettingSound = AppPreference.getSoundMode(getActivity(), setting.userPin) == 1 ? true : false;
						if (isSettingSound && shouldPlayingSound) {
							setting.playMessageSound();
						}

						boolean isSettingVibration = AppPreference.getVibrationMode(getActivity(), setting.userPin) == 1 ? true : false;
						if (isSettingVibration && shouldPlayingSound) {
							VibratorUtil.vibrate(getActivity());
						}
						
						
						tcpDownAnswer.verForDBorUi.msg_state = 1;
						tcpDownAnswer.verForDBorUi.msg_send_state = 1;
						
						//保存技能组id到数据库和变量groupId
						if(-1 != tcpDownAnswer.body.groupId){
							setting.state = tcpDownAnswer.body.groupId;
							setting.getUserStore().updateSkillGroupId(mPin, String.valueOf(setting.state));
						}
						
						
						if (mainFragment.waiterIsPop) {
							// In pop mode the sender gets a menu entry and is set online. Only the
							// current waiter's answers are shown; others raise the badge.
							if (tcpDownAnswer.from.equals(setting.name) && isUnRead) {
								mTiltleBarWaiterOnlineBtn.setImageResource(R.drawable.jd_dongdong_sdk_online);
								setting.getUserStore().updateChatMsgUnreadToRead(mPin, tcpDownAnswer.from);
							}
							
							IepChatList.Body body;
							if (!map.containsKey(packet.from)) {
								body = new IepChatList.Body();
								body.id = packet.from;
								body.nickname = setting.getUserStore().getConversationNickname(setting.userPin, body.id);
								if (TextUtils.isEmpty(body.nickname)) {
									body.nickname = packet.from;
								}
								body.status = 1;
								list.add(body);
								map.put(body.id, body);
								
								setting.getUserStore().saveOrUpdateConversation(setting.userPin, body);
								//插入新加入到会话列表的会话，状态为Show
								setting.getUserStore().setConversationIsShow(setting.userPin, body.id, 1);
								chatListAdapter.notifyDataSetChanged();
							} else {
								body = (IepChatList.Body) map.get(packet.from);
								body.status = 1;
							}
							Logger.i(TAG, "onHandlePacketMsg() ---> list.size():" + list.size());
							chatListAdapter.getUnreadMsgAndLastMsg(body);
							chatListAdapter.startDownloadBitmap();
							
							if (tcpDownAnswer.from.equals(setting.name)) {
								mChatAdapter.addMessage(tcpDownAnswer);
								
								mChatListView
								.getRefreshableView().setSelection(mChatAdapter.getCount() - 1);
							} else {
								unReadMsgNum ++;
								mTiltleBarMsgNum.setVisibility(View.VISIBLE);
							}
							
						} else {
							// Outside pop mode the same steps run with the fixed platform service
							// id as the current conversation.
							if ("jdserver.com".equals(tcpDownAnswer.from) && isUnRead) {
								setting.getUserStore().updateChatMsgUnreadToRead(mPin, tcpDownAnswer.from);
							}
							
							IepChatList.Body body;
							if (!map.containsKey(packet.from)) {
								body = new IepChatList.Body();
								body.id = packet.from;
								body.nickname = setting.getUserStore().getConversationNickname(setting.userPin, body.id);
								if (TextUtils.isEmpty(body.nickname)) {
									body.nickname = packet.from;
								}
								body.status = 1;
								list.add(body);
								map.put(body.id, body);
								setting.getUserStore().saveOrUpdateConversation(setting.userPin, body);
								//插入新加入到会话列表的会话，状态为Show
								setting.getUserStore().setConversationIsShow(setting.userPin, body.id, 1);
								chatListAdapter.notifyDataSetChanged();
							} else {
								body = (IepChatList.Body) map.get(packet.from);
								body.status = 1;
							}
							Logger.i(TAG, "onHandlePacketMsg() ---> list.size():" + list.size());
							chatListAdapter.getUnreadMsgAndLastMsg(body);
							chatListAdapter.startDownloadBitmap();
							
							
							if ("jdserver.com".equals(tcpDownAnswer.from)) {
								mChatAdapter.addMessage(tcpDownAnswer);
								
							    mChatListView
							    .getRefreshableView().setSelection(mChatAdapter.getCount() - 1);
							} else {
								unReadMsgNum ++;
								mTiltleBarMsgNum.setVisibility(View.VISIBLE);
							}
						}
						
					}
				} else if(packet.type.equals("m_ask_result") || packet.type.equals("m_ask_seller_result")){//分配客服结果
					// Waiter-assignment results from the long connection go to processAskResult.
					TcpDownAskResult tcpDownAskResult = (TcpDownAskResult)packet;
					processAskResult(tcpDownAskResult);
				} else if(packet.type.equals("m_waiter_status")){//客服在线状态
					if (packet instanceof TcpDownWaiterStatus) {
						TcpDownWaiterStatus tcpDownWaiterStatus = (TcpDownWaiterStatus)packet;
						processWaiterStatus(tcpDownWaiterStatus);
						
						// Each status reply pushes the next query 60 s out, so only one query
						// stays pending.
						mHandler.removeMessages(WAITER_STAUS_MESSAGE_WAHT);
						mHandler.sendEmptyMessageDelayed(WAITER_STAUS_MESSAGE_WAHT, MAX_TIME_INTERVAL * 1000);
					}
	            }else if(packet.type.equals("m_waiter_switch")){//转接客服
	            	
	            	Logger.i(TAG, "onHandlePacketMsg() -----> MESSAGE_DOWN_WAITER_SWITCH");
	            	if (packet instanceof TcpDownWaiterSwitch) {
	            		TcpDownWaiterSwitch tcpDownWaiterSwitch = (TcpDownWaiterSwitch)packet;
	            		processWaiterSwitch(tcpDownWaiterSwitch);
	            	}
	            }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void requestWaiterInfo(String popwaiter) {
		try {
			mTBoWaiterInfo.uid = ForegroundAppSetting.getInstance().userPin;
			mTBoWaiterInfo.aid = ForegroundAppSetting.getInstance().userAid;
			mTBoWaiterInfo.waiter = popwaiter;
			mTBoWaiterInfo.execute();
		} catch (Exception e) {
		}
	}
	
	private void processWaiterSwitch(TcpDownWaiterSwitch tcpDownWaiterSwitch) {
		Logger.i(TAG, "processWaiterSwitch() -----> ");
		// The switch text becomes a notice that is passed to the new screen as transferMsg instead
		// of being shown here.
		TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) MessageFactory.createTcpDownAnswer(
				0, 1, tcpDownWaiterSwitch.data.text);
		tcpDownAnswer.verForDBorUi.chatMsgType = 4;
		tcpDownAnswer.verForDBorUi.msg_state = 1;
		// A positive group id switches to the platform service and stores the group; otherwise the
		// sender becomes the new pop waiter. Both paths start a new chat screen with transfer set
		// and finish this one.
		if(tcpDownWaiterSwitch.data.groupId > 0){
			Logger.i(TAG, "processWaiterSwitch() -jd:" + tcpDownWaiterSwitch);
			tcpDownWaiterSwitch.from = "jdserver.com";
			setting.name = "jdserver.com";
			setting.alias = "jdserver.com";
			//保存技能组id到数据库和变量groupId
			setting.state = tcpDownWaiterSwitch.data.groupId;
			setting.getUserStore().updateSkillGroupId(setting.userPin, ""+setting.state);
			
			//记录待定位的waiter的pin
			mPendingWaiterPin = "jdserver.com";
			
			//打开转接后的会话界面
			Intent intent = new Intent(getActivity(),
					MainFragment.class);
			intent.putExtra("which", "frgChat");
			intent.putExtra("waiterIsPop", false);
			intent.putExtra("transfer",true);
			intent.putExtra("transferMsg",tcpDownAnswer);
			intent.putExtra("pid", mainFragment.productId);
			intent.putExtra("mPopWaiterPin", "jdserver.com");
			intent.putExtra("product", setting.productBody);
			startActivity(intent);
			getActivity().finish();
		}else{
			Logger.i(TAG, "processWaiterSwitch() -pop:" + tcpDownWaiterSwitch);
			Object object =  ForegroundAppSetting.getInstance().getUserStore().getConversationItem(
					ForegroundAppSetting.getInstance().userPin, tcpDownWaiterSwitch.from);
			// A new pop waiter without a stored local avatar gets a waiter-info request.
			if(object!=null && object instanceof IepChatList.Body){
				IepChatList.Body bodyRes = (IepChatList.Body) object;
				//数据库中没有本地头像地址，则通过网络请求waiter头像
				if(TextUtils.isEmpty(bodyRes.avatarLocal)){
					requestWaiterInfo(tcpDownWaiterSwitch.from);
				}
			}
			setting.name = tcpDownWaiterSwitch.from;
			setting.alias = tcpDownWaiterSwitch.from;
			
			//记录待定位的waiter的pin
			mPendingWaiterPin = tcpDownWaiterSwitch.from;
			//打开转接后的会话界面
			Intent intent = new Intent(getActivity(),
					MainFragment.class);
			intent.putExtra("which", "frgChat");
			intent.putExtra("mPopWaiterPin", tcpDownWaiterSwitch.from);
			intent.putExtra("waiterIsPop", true);
			intent.putExtra("transfer",true);
			intent.putExtra("transferMsg",tcpDownAnswer);
			intent.putExtra("pid", mainFragment.productId);
			intent.putExtra("action",mainFragment.action);
			intent.putExtra("product", setting.productBody);
			startActivity(intent);
			getActivity().finish();
		}
	}

	/**
	 * 开始语音动画
	 */
	private void startFrameAnim(ImageView imageView) {
		// Loads the animation-list drawable into the view and starts it; stopFrameAnim resets the
		// static mic image.
		imageView.setImageResource(R.anim.jd_dongdong_sdk_record_audio_play_anim);
		AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getDrawable();
		animationDrawable.start();
		
	}
	
	/**
	 * 停止语音动画
	 */
	private void stopFrameAnim(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		// Only a running AnimationDrawable needs stopping; a static image is left as it is.
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable)drawable).stop();
			imageView.clearAnimation();
			imageView.setImageResource(R.drawable.jd_dongdong_sdk_chat_record_mic_1);
		} else if (drawable instanceof BitmapDrawable) {
			//静态图片无需处理
		}
		
		
	}
	
	
	/**
	 * 侧边栏滑入
	 * */

	private void startSlideMenuAnimIn(View v) {
		// Opening shows the menu, raises the overlay to full alpha and locks GestureDetectView;
		// closing undoes all three.
		v.setVisibility(View.VISIBLE);
		Animation  animationin= AnimationUtils.loadAnimation(getActivity(), R.anim.jd_dongdong_sdk_slidemenu_in);
		mOverlay.setAlpha(255);
		v.startAnimation(animationin);
		mGestureDetect.setGestureLocked(true);
	}
	
	private  void startSlideMenuAnimOut(View v){
		Animation  animationout= AnimationUtils.loadAnimation(getActivity(), R.anim.jd_dongdong_sdk_slidemenu_out);
		v.startAnimation(animationout);
		mOverlay.setAlpha(0);
		v.setVisibility(View.INVISIBLE);
		mGestureDetect.setGestureLocked(false);
	}
	
	
	/**
	 * 根据技能组请求分配客服
	 */
	public void requestService(IepGetSkillGroup.Body skillGroup) {
		try {
			
			// The skill group passed in is only checked for null. The request uses
			// setting.state.
			if(skillGroup != null){
				mTBoRequestService.uid = setting.userPin;
				mTBoRequestService.aid = setting.userAid;
				mTBoRequestService.orgId = setting.state;
				mTBoRequestService.jimiFlag = mainFragment.fromJimi;
				mTBoRequestService.orderId = AppPreference.getOrderId(getActivity());
				// The loading dialog is dismissed in the TBoRequestService branch of initTask or
				// on timeout.
				mainFragment.loadingDialog.show();
				mTBoRequestService.execute();
				
			}else{
				Logger.i(TAG, "ChatFragment.requestService-> skillGroup is null;fromjimi or 好友列表 is->" + mainFragment.fromJimi);
				mainFragment.loadingDialog.dismiss();
			}
		} catch (Exception e) {
		}

	}
	
	/**
	 * @param pid 商品id（商品咨询需要）
	 * @param orderId 订单号（有订单号则转订单咨询）
	 * @param shopId 商家id（商家咨询需要）
	 * @param venderId 店铺id（店铺咨询需要）
	 * @param shuntVenderId 店铺id(通过搜索等方式咨询的店铺ID字段)
	 */
	public void linkPop(String pid, String orderId, String shopId,
						String venderId, String shuntVenderId) {
		// Without an aid the request waits: the loading dialog is shown once with a cancel action
		// that stops the retries, and the handler calls linkPop again for shop or product asks.
		if (TextUtils.isEmpty(setting.userAid)) {
			if (!mainFragment.loadingDialog.isShowing()) {
				mainFragment.loadingDialog.show();
				mainFragment.loadingDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								Logger.d(TAG, "cancel and remove LINK_POP_SELLER_HANDLER_MSG!!");
								mHandler.removeMessages(LINK_POP_SELLER_HANDLER_MSG);
								mainFragment.loadingDialog.setOnCancelListener(null);
							}
						});
			}
			//aid为空时延迟重试，次数有限
			if((LINK_POP_TIME_WHEN_AID_IS_NULL --) > 0){
				mHandler.sendEmptyMessageDelayed(LINK_POP_SELLER_HANDLER_MSG, DELAY);
			}
			
			
		} else {
			try {
				// The request needs at least one non-empty id; with none it only dismisses the
				// loading dialog.
				if (!TextUtils.isEmpty(pid) || !TextUtils.isEmpty(orderId)
						|| !TextUtils.isEmpty(shopId) || !TextUtils.isEmpty(venderId)
						|| !TextUtils.isEmpty(shuntVenderId)) {
					mTBoLinkPop.uid = setting.userPin;
					mTBoLinkPop.aid = setting.userAid;
					mTBoLinkPop.pid = pid;
					mTBoLinkPop.orderId = orderId;
					mTBoLinkPop.shopId = shopId;
					mTBoLinkPop.venderId = venderId;
					mTBoLinkPop.shuntVenderId = shuntVenderId;
					
					if (!mainFragment.loadingDialog.isShowing()) {
						mainFragment.loadingDialog.show();
					}
					mTBoLinkPop.execute();
				} else {
					Logger.i(TAG, "ChatFragment.requestService-> skillGroup is null;fromjimi or 好友列表 is->" + mainFragment.fromJimi);
					mainFragment.loadingDialog.dismiss();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 离开页面，取消所有请求
	 */
	void leaveService() {
		// Removes every pending handler message and callback, then cancels the three
		// waiter-assignment requests.
		mHandler.removeCallbacksAndMessages(null);
		mTBoRequestService.cancel();
		mTBoLinkPop.cancel();
		mTBoLineUp.cancel();
	}
	
	private void requestWaiterInfor() {
		try {
			// Sends only when pin, aid and current waiter name are all set; the reply updates the
			// title and menu entry in initTask.
			if (!TextUtils.isEmpty(ForegroundAppSetting.getInstance().userPin) &&
					!TextUtils.isEmpty(ForegroundAppSetting.getInstance().userAid) &&
					!TextUtils.isEmpty(ForegroundAppSetting.getInstance().name)) {
				mTBoWaiterInfo.uid = ForegroundAppSetting.getInstance().userPin;
				mTBoWaiterInfo.aid = ForegroundAppSetting.getInstance().userAid;
				mTBoWaiterInfo.waiter = ForegroundAppSetting.getInstance().name;
				mTBoWaiterInfo.execute();
			}
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * 对分配客服的返回进行相应处理
	 */
	void processRequestServiceResult(TBoRequestService result){
		Logger.d(TAG, "processRequestServiceResult() ------>");
		// Dispatch on chatCode: 1 assigned and online, 2 offline, 4 queue, 3 hand-off to another
		// answering activity, 6 switch to a pop waiter, 5 busy. The stored link time is kept for
		// 1, 2 and 4 and removed for every other code.
		int chatCode = result.mIepRequestService.body.chatCode;
		if (1 == chatCode) {
			mTiltleBarWaiterOnlineBtn.setImageResource(R.drawable.jd_dongdong_sdk_online);
			// The assigned group and waiter are stored, and the waiter is saved in preferences for
			// the next screen.
			setting.state = result.mIepRequestService.body.waiter.groupId;
			setting.getUserStore().updateSkillGroupId(mPin, String.valueOf(setting.state));
			setting.extraText = result.mIepRequestService.body.waiter.userName;
			//保存客服id到缓存
			saveWaiter(setting.extraText);
			
			// A non-empty welcome text is shown as a notice.
			if (!TextUtils.isEmpty(result.mIepRequestService.body.group.welcomes)) {
				String data = result.mIepRequestService.body.group.welcomes;
				TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) MessageFactory.createTcpDownAnswer(
						0, 1, data);
				tcpDownAnswer.verForDBorUi.chatMsgType = 4;
				tcpDownAnswer.verForDBorUi.msg_state = 1;
				mChatAdapter.addMessage(tcpDownAnswer);
				mChatListView.getRefreshableView().setSelection(mChatAdapter.getCount() - 1);
				systemMsgNum ++;
			}
		} else if (2 == chatCode) {
			// 客服离线，显示离线提示
			Logger.d(TAG, "ChatFragment, ChatCode_OfflineMsg");
			mTiltleBarWaiterOnlineBtn.setImageResource(R.drawable.jd_dongdong_sdk_offline);
			if (!TextUtils.isEmpty(result.mIepRequestService.body.group.offlineTip)) {
				String data = result.mIepRequestService.body.group.offlineTip;
				TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) MessageFactory.createTcpDownAnswer(
						0, 1, data);
				tcpDownAnswer.verForDBorUi.chatMsgType = 4;
				tcpDownAnswer.verForDBorUi.msg_state = 1;
				mChatAdapter.addMessage(tcpDownAnswer);
				mChatListView.getRefreshableView().setSelection(mChatAdapter.getCount() - 1);
				systemMsgNum ++;
			}
		} else if (4 == chatCode) {
			requestLineup();
		} else if (3 == chatCode) {
			Toast.makeText(mainFragment, "客服繁忙，已转为JIMI机器人应答", Toast.LENGTH_LONG).show();
			try {
				// Clears the stored skill group, then starts the activity from the Constant action
				// with the reply URL. If that throws, an install broadcast is sent instead; the
				// screen is finished in either case.
				setting.getUserStore().clearSkillGroupId(mPin, String.valueOf(setting.state));
			} catch (Exception e2) {
				Logger.e(TAG, "Exception: " + e2);
			}
			try {
				Intent jimiIntent = new Intent(Constant.JIMI_INTENT_ACTION);
				jimiIntent.putExtra("action", "com.jd.start.jd.jimi");
				jimiIntent.putExtra("pin", setting.userPin);
				jimiIntent.putExtra("url", result.mUrl);
				startActivity(jimiIntent);
				getActivity().finish();
			} catch (Exception e) {
				try {
					Intent installJimi = new Intent("com.jd.IM_JIMI_SEND_INSTALL_JIMI");
					getActivity().sendBroadcast(installJimi);
					getActivity().finish();
				} catch (Exception ex) {
				}
			}
			AppPreference.remove(getActivity(), "m_link_jd_time");
		} else if (6 == chatCode){
			//直接进入pop会话界面，不提示用户选择
			removeWaiter();
			setting.getUserStore().clearSkillGroupId(mPin,
					"" + setting.state);
			mCenterTitlebarTextView.setText("京东客服");
			linkPop(null, null, null, null, String.valueOf(result.mIepRequestService.body.venderId));
			mainFragment.action = "com.jd.start.dd.productask";
			mainFragment.waiterIsPop = true;
			//进入pop客服会话界面后发送在线状态消息
			sendWaiterStatusMsg();
			mHandler.sendEmptyMessageDelayed(WAITER_STAUS_MESSAGE_WAHT, 1000);

			AppPreference.remove(getActivity(), "m_link_jd_time");
		} else if (5 == chatCode){
			showToast("客服繁忙，暂时无法接待，请稍后重试");
			AppPreference.remove(getActivity(), "m_link_jd_time");
		} else {
			AppPreference.remove(getActivity(), "m_link_jd_time");
		}
	}
	
	//linkpop请求的返回
	void processLinkPopResult(TBoLinkPop result){
		Logger.d(TAG, "processRequestServiceResult() ------>");
		// Codes 1 and 2 store the returned waiter as the current one and post INIT_POP_DATA_WATH;
		// 1 marks the waiter online with a notice carrying the waiter id, 2 offline with a
		// leave-a-message notice. Code 4 is ignored, 3 hands off, 5 shows a failure dialog.
		int chatCode = result.mIepLinkPop.body.chatCode;
		if(1 == chatCode){
			setting.name = result.mIepLinkPop.body.waiter.userName;
			waiter = setting.name;
			setting.alias = result.mIepLinkPop.body.waiter.userName;
			mHandler.sendEmptyMessage(INIT_POP_DATA_WATH);
			//修改当前会话条目（数据库）
			IepChatList.Body body = new IepChatList.Body();
			body.id = setting.name;
			body.status = 1;
			setting.getUserStore().saveOrUpdateConversation(mPin, body);
			mCenterTitlebarTextView.setText(result.mIepLinkPop.body.waiter.userName);
			mTiltleBarWaiterOnlineBtn.setImageResource(R.drawable.jd_dongdong_sdk_online);
			
			String data = "pop客服在线，可以咨询";
			TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) MessageFactory.createTcpDownAnswerLinPop(
					0, 1, data, result.mIepLinkPop.body.waiter.id+"");
			tcpDownAnswer.verForDBorUi.chatMsgType = 4;
			tcpDownAnswer.verForDBorUi.msg_state = 1;
			mChatAdapter.addMessage(tcpDownAnswer);
			mChatListView.getRefreshableView().setSelection(mChatAdapter.getCount() - 1);
			systemMsgNum ++;
		}else if(2 == chatCode){
			setting.name = result.mIepLinkPop.body.waiter.userName;
			waiter = setting.name;
			setting.alias = result.mIepLinkPop.body.waiter.userName;
			mHandler.sendEmptyMessage(INIT_POP_DATA_WATH);
			//修改当前会话条目（数据库）
			IepChatList.Body body = new IepChatList.Body();
			body.id = setting.name;
			setting.getUserStore().saveOrUpdateConversation(mPin, body);
			mCenterTitlebarTextView.setText(result.mIepLinkPop.body.waiter.userName);
			mTiltleBarWaiterOnlineBtn.setImageResource(R.drawable.jd_dongdong_sdk_offline);
			
			String data = "pop客服离线，请留言";
			TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) MessageFactory.createTcpDownAnswer(
					0, 1, data);
			tcpDownAnswer.verForDBorUi.chatMsgType = 4;
			tcpDownAnswer.verForDBorUi.msg_state = 1;
			mChatAdapter.addMessage(tcpDownAnswer);
			mChatListView.getRefreshableView().setSelection(mChatAdapter.getCount() - 1);
			systemMsgNum ++;
		}else if (4 == chatCode) {
			//不做处理
		}else if (3 == chatCode) {
			try {
				Intent jimiIntent = new Intent(Constant.JIMI_INTENT_ACTION);
				jimiIntent.putExtra("action", "com.jd.start.jd.jimi");
				jimiIntent.putExtra("pin", setting.userPin);
				jimiIntent.putExtra("url", result.mUrl);
				startActivity(jimiIntent);
				getActivity().finish();
			} catch (Exception e) {
				try {
					Intent installJimi = new Intent("com.jd.IM_JIMI_SEND_INSTALL_JIMI");
					getActivity().sendBroadcast(installJimi);
					getActivity().finish();
				} catch (Exception ex) {
				}
			}
		}else if(5 == chatCode){
			mainFragment.loadingDialog.dismiss();
			mCenterTitlebarTextView.setText("京东咚咚");
			mTiltleBarMsgNum.setVisibility(View.GONE);
			
			// 清空聊天记录界面
			mChatAdapter.clearMessages();
			
			// The key listener consumes the back key, so only the OK button closes the dialog, and
			// it finishes the screen.
			dia = DialogFactory.showDialogLinkPopFailure(getActivity(),
					"分配客服失败，请稍后重试", "确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dia.dismiss();
							
							getActivity().finish();
						}
					}, new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							return (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event
									.getAction() == KeyEvent.ACTION_DOWN);
						}

					});
		}

	}

	/**
	 * Holds the link-pop failure dialog so its button can dismiss it.
	 */
	private Dialog dia;
	
	/**
	 * 排队号码与类型，排队时定时更新队列状态
	 */
	String service_lineupNo;
	/**
	 * Queue ticket and type from the last queue reply, sent with the next lineup poll.
	 */
	String service_lineupType;
	//请求排队
	void requestLineup(){
		// Sends the stored queue ticket and group; the reply goes to processLineupResult.
		try {
			mTBoLineUp.uid = setting.userPin;
			mTBoLineUp.aid = setting.userAid;
			mTBoLineUp.orgId = setting.state;
			mTBoLineUp.lineupNo = service_lineupNo;
			mTBoLineUp.lineupType = service_lineupType;
			mTBoLineUp.execute();
		} catch (Exception e) {
		}
	}
	//中途离开,不提示
	void leaveLineup(){
		// Sends leave-lineup only while queued; its reply is not processed.
		if(isLineup){
			try {
				mTBoLeaveLineUp.execute();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * @param result
	 * 对请求排队结果进行相应处理
	 */
	void processLineupResult(TBoLineUp result) {
		// Any pending poll is removed first and isLineup is cleared. Only code 4 stores the new
		// ticket and group, schedules the next poll in 5 s and sets isLineup again.
		mHandler.removeMessages(4);
		
		int chatCode = Integer.valueOf(result.mIepLineUp.body.chatCode);
		isLineup = false;
		if (1 == chatCode) {
			showToast("排队_客服在线，可以开始咨询");
		} else if (2 == chatCode) {
			showToast("排队_客服离线状态，可以开始留言");
		} else if (4 == chatCode) {
			showToast("排队_客服排队中，启动排队任务，首次直接启动，后面每隔5秒请求，还有"
							+ result.mIepLineUp.body.waitNo + "位等待");
			if (-1 != result.mIepLineUp.body.waiter.groupId) {
				setting.state = result.mIepLineUp.body.waiter.groupId;
				setting.getUserStore().updateSkillGroupId(setting.userPin,
						String.valueOf(setting.state));
			}
			
			service_lineupNo = result.mIepLineUp.body.lineupNo;
			service_lineupType = result.mIepLineUp.body.lineupType;
			mHandler.sendEmptyMessageDelayed(4, 1000 * 5);
			
			isLineup = true;
		} else if (3 == chatCode) {
			showToast("排队_跳转到相应url");
		} else if (5 == chatCode) {
			showToast("排队，暂时无客服可咨询");
		}
	}
	
	/**
	 * 处理长连接返回的分配客服结果
	 * @param result
	 */
	void processAskResult(TcpDownAskResult result) {
		Logger.d(TAG, "processAskResult() ------>");
		// Same chat codes as processRequestServiceResult, but taken from a long-connection packet.
		int chatCode = Integer.valueOf(result.data.chatCode);
		if (1 == chatCode) {
			//客服在线，可以发起聊天
			this.mTiltleBarWaiterOnlineBtn.setImageResource(R.drawable.jd_dongdong_sdk_online);
			try {
				setting.state = result.data.waiter.groupId;
				setting.getUserStore().updateSkillGroupId(mPin, String.valueOf(setting.state));
				// In pop mode the assigned waiter becomes setting.name; otherwise it is saved as
				// the platform waiter.
				if(mainFragment.waiterIsPop){//for pop
					setting.name = result.data.waiter.userName;
				}
				else{
					setting.extraText = result.data.waiter.userName;
					//保存客服id到缓存					
					saveWaiter(setting.extraText);
				}	
			} catch (Exception e) {
			}

		} else if (2 == chatCode) {//离线消息
			Logger.d(TAG, "ChatFragment, ChatCode_OfflineMsg");
			mTiltleBarWaiterOnlineBtn.setImageResource(R.drawable.jd_dongdong_sdk_offline);
			if(!TextUtils.isEmpty(result.data.group.offlineTip)){
				String data = result.data.group.offlineTip;
				TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) MessageFactory.createTcpDownAnswer(
						0, 1, data);
				tcpDownAnswer.verForDBorUi.chatMsgType = 4;
				tcpDownAnswer.verForDBorUi.msg_state = 1;
				mChatAdapter.addMessage(tcpDownAnswer);
				mChatListView.getRefreshableView().setSelection(mChatAdapter.getCount() - 1);
				systemMsgNum ++;
			}
			
		}else if (4 == chatCode) {
			//排队中，直接启动排队任务
			service_lineupNo = result.data.lineupNo;
			service_lineupType = result.data.lineupType;
			requestLineup();
		}else if (3 == chatCode) {
			// 跳转到jimi机器人
			try {
				setting.getUserStore().clearSkillGroupId(mPin, String.valueOf(setting.state));
			} catch (Exception e2) {
				Logger.e(TAG, "Exception: " + e2);
			}
			try {
				Intent jimiIntent = new Intent(Constant.JIMI_INTENT_ACTION);
				jimiIntent.putExtra("action", "com.jd.start.jd.jimi");
				jimiIntent.putExtra("pin", setting.userPin);
				jimiIntent.putExtra("url", result.data.url);
				startActivity(jimiIntent);
				getActivity().finish();
			} catch (Exception e) {
				try {
					Intent installJimi = new Intent("com.jd.IM_JIMI_SEND_INSTALL_JIMI");
					getActivity().sendBroadcast(installJimi);
					getActivity().finish();
				} catch (Exception ex) {
				}
			}
		}else if(5 == chatCode){//分配客服失败，提示用户稍后重试
			showToast("分配客服失败，请稍后重试");
		}
	}
	
	/**
	 * 根据上次连接京东客服的时间决定是否重新请求分配客服
	 */
	private void processMLinkJdTime(){
		// An empty, stale (24 h, or 15 with DEBUG_ENABLED) or unparsable link time causes a new
		// waiter request, and the time is stamped before the request is sent. A fresh time just
		// dismisses the dialog and shows the online icon from DateUtils.isServiceTime.
		String lastSystemMsgTime = AppPreference.getMLinkJdTime(getActivity());
		Logger.i(TAG, "ChatFragment: processMLinkJdTime() = " + lastSystemMsgTime);
		if(TextUtils.isEmpty(lastSystemMsgTime)){
			AppPreference.setMLinkJdTime(getActivity(), AppPreference.getSystemTimeString());
			requestService(mainFragment.skillGroup);
		}else{
			try {
				int hour = DateUtils.hoursSince(lastSystemMsgTime);
				if(hour >= (Constant.DEBUG_ENABLED ? 15 : 24)){
					bottomBarCommonRl.setVisibility(View.GONE);
					bottomBarAskRl.setVisibility(View.VISIBLE);
					AppPreference.setMLinkJdTime(getActivity(), AppPreference.getSystemTimeString());
					requestService(mainFragment.skillGroup);
				}else{
					mainFragment.loadingDialog.dismiss();
					mTiltleBarWaiterOnlineBtn
					.setImageResource(DateUtils.isServiceTime() ? R.drawable.jd_dongdong_sdk_online :
						R.drawable.jd_dongdong_sdk_offline);
				}
			} catch (ParseException e) {
				e.printStackTrace();
				AppPreference.setMLinkJdTime(getActivity(), AppPreference.getSystemTimeString());
				requestService(mainFragment.skillGroup);
			}
		}
	}
	
	private void processSystemMsg(){
		// Sends the join message only while no send time is stored.
		String lastSystemMsgTime = AppPreference.getSystemMsgTime(getActivity());
		Logger.i(TAG, "ChatFragment: processSystemMsg() = " + lastSystemMsgTime);
		if(TextUtils.isEmpty(lastSystemMsgTime)){
			sendSystemMsg();
		}
	}
	
	/**
	 * 发送waiter状态消息
	 */
	private void sendWaiterStatusMsg(){
		
		// Queries only when a waiter is set; offline shows a toast. A NullPointerException stops
		// further polling.
		String waiter = setting.name;
		if(!TextUtils.isEmpty(waiter)){
			try {
				TcpUpWaiterStatus tcpUpWaiterStatus = (TcpUpWaiterStatus) MessageFactory.creatWaiterStatus(waiter);
				if (!BaseApplication.isNetworkAvailable(getActivity())) {
					showToast("网络连接不可用，请稍候再试...");
				} else {
					setting.getChatManager().sendMessage(tcpUpWaiterStatus);
				}
				
			} catch (NullPointerException e) {
				mHandler.removeMessages(WAITER_STAUS_MESSAGE_WAHT);
			}
		}
	}
	
	//用来处理响应的waiter状态消息，只处理第一个匹配当前客服的条目
	private void processWaiterStatus(TcpDownWaiterStatus msg) {
		if(msg != null && msg.data != null && msg.data.size()>0){
			for(TcpDownWaiterStatus.Body body: msg.data){
				if(body.pin.equals(setting.name)){
					Logger.d(TAG, "ChatFragment, body.status == 0");
					if(body.status == 0){
						mTiltleBarWaiterOnlineBtn.setImageResource(R.drawable.jd_dongdong_sdk_offline);
					}else{
						mTiltleBarWaiterOnlineBtn.setImageResource(R.drawable.jd_dongdong_sdk_online);
					}
					// The status is also written to the stored conversation entry.
					IepChatList.Body subBody = new IepChatList.Body();
					subBody.id = body.pin;
					subBody.status = body.status;
					setting.getUserStore().updateConversationItemStatus(ForegroundAppSetting.getInstance().userPin, subBody);
					return;
				}
			}
		}
	}
	
	/**
	 * 会话列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if(position < 0){
			return ;
		}
		
		
		
		// When TBoShowJd.isShowJd is "1" or empty, position 0 is the platform service and every
		// other row a pop waiter; any other value makes every row a pop waiter.
		if (!TextUtils.isEmpty(TBoShowJd.isShowJd)) {
			if (TBoShowJd.isShowJd.equals("1")) {
				if (position == 0) {
					waiterIsPop = false;
				} else {
					waiterIsPop = true;
				}
			} else {
				waiterIsPop = true;
			}
		} else {
			if(position == 0 ){
				waiterIsPop = false;
			}else{
				waiterIsPop = true;
			}
		}
		// Clicking the current conversation just closes the menu; another one copies its pin,
		// nickname, vender and brand into the setting and opens it.
		if(((IepChatList.Body) chatListAdapter.getItem(position)).id.equals(waiter)){
			//该会话已经是当前会话，不刷新UI。
			startSlideMenuAnimOut(slideLin);
			slideLin.setVisibility(View.GONE);
		}else{
			//将当前界面会话pin置为点击的pin
			setting.name = ((IepChatList.Body) chatListAdapter.getItem(position)).id;
			setting.alias = ((IepChatList.Body)chatListAdapter.getItem(position)).nickname;
			setting.prefix = ((IepChatList.Body)chatListAdapter.getItem(position)).venderName;
			setting.detail = ((IepChatList.Body)chatListAdapter.getItem(position)).brandName;
			processItemClicked(setting.name,setting.prefix,setting.detail,
					((IepChatList.Body) chatListAdapter.getItem(position)).status, waiterIsPop);
		}
		
	}
	
	private void processItemClicked (String pin,String verderName,String brandName,int waiterStatus, boolean isPopWaiter)	{
		// The menu closes, and the pin is kept for onDestroy to hand over.
		if (slideLin.getVisibility() != View.GONE) {
			slideLin.setVisibility(View.GONE);
			startSlideMenuAnimOut(slideLin);
		}
		
		Logger.d(TAG, "processItemClicked() " + "pin:" + pin
				+",status:" + waiterStatus + ",iswaiter:" + isPopWaiter);
		
		//记录待定位的waiter的pin
		mPendingWaiterPin = pin;
		
		// A pop waiter always gets a new chat screen with the global-ask action and the menu's
		// vender, brand and status.
		if (isPopWaiter) {
			Intent intent = new Intent(getActivity(),
					MainFragment.class);
			intent.putExtra("which", "frgChat");
			intent.putExtra("mPopWaiterPin", pin);
			intent.putExtra("mPopWaiterVerderName", verderName);
			intent.putExtra("mPopWaiterBrandName", brandName);
			intent.putExtra("waiterIsPop", isPopWaiter);
			intent.putExtra("waiterState", waiterStatus);
			String action="com.jd.start.dd.globalask";
			if (!TextUtils.isEmpty(action)) {
				intent.putExtra("action", action);
			}
			if (!waiterIsPop) {
				String groupid = setting.getUserStore().getSkillGroupId(setting.userPin);
				if (!TextUtils.isEmpty(groupid)) {
					ForegroundAppSetting.getInstance().state = Integer.valueOf(groupid);
				}
			}
			startActivity(intent);
			getActivity().finish();
		} else {
			// The platform service goes through goToActivity when the link time is empty or 24 h
			// old (15 with DEBUG_ENABLED), and straight to chat when fresher. An unparsable time
			// starts nothing.
			String lastSystemMsgTime = AppPreference.getMLinkJdTime(getActivity());
			if (TextUtils.isEmpty(lastSystemMsgTime)) {
				goToActivity(pin, waiterStatus, isPopWaiter);
			} else {
				try {
					int hour = DateUtils
							.hoursSince(lastSystemMsgTime);
					if (hour >= (Constant.DEBUG_ENABLED ? 15 : 24)) {
						goToActivity(pin, waiterStatus, isPopWaiter);
					} else {
						Intent intent = new Intent(getActivity(),
								MainFragment.class);
						intent.putExtra("which", "frgChat");
						intent.putExtra("mPopWaiterPin", pin);
						intent.putExtra("waiterIsPop", isPopWaiter);
						intent.putExtra("waiterState", waiterStatus);
						String action="com.jd.start.dd.globalask";
						if (!TextUtils.isEmpty(action)) {
							intent.putExtra("action", action);
						}
						if (!waiterIsPop) {
							String groupid = setting.getUserStore().getSkillGroupId(setting.userPin);
							if (!TextUtils.isEmpty(groupid)) {
								ForegroundAppSetting.getInstance().state = Integer.valueOf(groupid);
							}
						}
						startActivity(intent);
						getActivity().finish();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void goToActivity(String pin,int waiterStatus,boolean isPopWaiter) {
		// With no stored messages from the platform service, the user picks a skill group in
		// SkillActivity; otherwise the chat opens with the stored group restored into the setting.
		int num = ForegroundAppSetting.getInstance().getUserStore().getChatMsgCountWithUser( setting.userPin,"jdserver.com");
		if (num == 0) {
			Intent skillgroupIntent = new Intent();
            String intentAction = "com.jd.start.dd.customer.service.mgr";
            skillgroupIntent.putExtra("action", intentAction);
            skillgroupIntent.setClass(getActivity(), SkillActivity.class);
            startActivity(skillgroupIntent);
            getActivity().finish();
		} else {
			Intent intent = new Intent(getActivity(),
					MainFragment.class);
			intent.putExtra("which", "frgChat");
			intent.putExtra("mPopWaiterPin", pin);
			intent.putExtra("waiterIsPop", isPopWaiter);
			intent.putExtra("waiterState", waiterStatus);
			String action="com.jd.start.dd.globalask";
			if (!TextUtils.isEmpty(action)) {
				intent.putExtra("action", action);
			}
			if (!waiterIsPop) {
				String groupid = setting.getUserStore().getSkillGroupId(setting.userPin);
				if (!TextUtils.isEmpty(groupid)) {
					ForegroundAppSetting.getInstance().state = Integer.valueOf(groupid);
				}
			}
			startActivity(intent);
			getActivity().finish();
		}
	}
	
	/*
	 * 查看网络情况是否正常
	 */
	public void intNetView(){
		// Shows the no-network banner at creation; the two callbacks below keep it in step
		// afterwards.
		if (isNetworkConnected(getActivity())) {
			viewByWatchConnectivity.setVisibility(View.GONE);
		}else {
			viewByWatchConnectivity.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 网络连接恢复
	 */
	@Override
	public void onNetworkConnected() {
		viewByWatchConnectivity.setVisibility(View.GONE);
	}

	/**
	 * 网络连接断开
	 */
	@Override
	public void onNetworkDisconnected() {
		viewByWatchConnectivity.setVisibility(View.VISIBLE);
	}
	

	/**
	 * 注册收发包广播
	 * @param packetBroadcastListener
	 */
	public void registPacketListener(ForegroundPacketBroadcastListener packetBroadcastListener) {
		try {
		    // Both packet directions are received, so onHandlePacketMsg sees own echoes as well as
		    // answers; a registration failure is printed and the listener is still attached.
		    IntentFilter filter=new IntentFilter();  
		    filter.addAction("jd.im.sdk.packet.receive_aura");  
		    filter.addAction("jd.im.sdk.packet.send_aura");  
			
		    getActivity().registerReceiver(mForegroundPacketRecevieBroadcast, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mForegroundPacketRecevieBroadcast.registerListener(packetBroadcastListener);
		
	}
	/**
	 * 移除mForegroundPacketRecevieBroadcast
	 * @param packetBroadcastListener
	 */
	public void unregistPacketListener(ForegroundPacketBroadcastListener packetBroadcastListener) {
		try {
			// Unregistering a receiver that was never registered throws, which is ignored here.
			getActivity().unregisterReceiver(mForegroundPacketRecevieBroadcast);
		} catch (Exception e) {
		}
		
		mForegroundPacketRecevieBroadcast.unregisterListener(packetBroadcastListener);
	}
	/**
	 * 手势滑动
	 * */
	
	@Override
	public void onSwipeLeft(View v) {
		// 左划，侧边栏进入（从右边出来）
		if (slideLin.getVisibility() != View.VISIBLE) {
			
			// A left swipe opens the menu and closes the keyboard and panels, unless the menu is
			// already open.
			startSlideMenuAnimIn(slideLin);
			hideKeyBoard(v);
			hideSmileyUI();
			hideToolPanelUI();
		}
	}

	@Override
	public void onSwipeRight() {
		if (slideLin.getVisibility()==View.VISIBLE) {
			
			startSlideMenuAnimOut(slideLin);
		}
	}

	@Override
	public void onSwipeUp(View v) {
		// Up and down swipes close the keyboard and panels only while the menu is closed.
		if (slideLin.getVisibility() != View.VISIBLE) {
			hideKeyBoard(v);
			hideSmileyUI();
			hideToolPanelUI();
		}
	}

	@Override
	public void onSwipeDown(View v) {
		if (slideLin.getVisibility() != View.VISIBLE) {
			hideKeyBoard(v);
			hideSmileyUI();
			hideToolPanelUI();
		}
	}

	@Override
	public void onTap(View v) {
		// Visibility is read before onSwipeRight closes the menu, so a tap that closes the menu
		// leaves the keyboard and panels untouched.
		boolean isTap=slideLin.getVisibility()!=View.VISIBLE?true:false;
		onSwipeRight();
		if (isTap) {
			hideKeyBoard(v);
			hideSmileyUI();
			hideToolPanelUI();
		}
	}
	
	/**
	 * Created on the thread that builds the fragment and bound to its Looper, so every branch runs
	 * on that thread.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// What 4 repeats the lineup request every 5 s while queued.
			if (4 == msg.what) {
				//排队状态轮询
				requestLineup();
			} else if (msg.what == Msg_Send_Timeout_what) {
				//发送超时，重启长连接
				try {
					Logger.e(TAG, "ChatFragment msg time out and restart login setting.userPin" + setting.userPin);
					// A send that got no answer within 10 s restarts the chat service for this
					// user pin.
					ForegroundAppSetting.getInstance().getChatManager().startServiceWithPin(mPin);
				} catch (Exception e) {
					Logger.e(TAG, "Exception:ChatFragment msg time out and restart login->" + e.toString());
				}
			} else if (SYSTEM_MESSAGE == msg.what) {
				bSendSystemMessage = true;
			} else if (WAITER_STAUS_MESSAGE_WAHT == msg.what) {
				// Queries the waiter status and schedules the next query in 60 s.
				sendWaiterStatusMsg();
				mHandler.sendEmptyMessageDelayed(WAITER_STAUS_MESSAGE_WAHT, WAITER_STAUS_MESSAGE_INTERVAL);
			} else if (INIT_POP_DATA_WATH == msg.what) {
				// After a link-pop reply: the conversation is marked shown when stored, otherwise
				// the chat list is fetched.
				mainFragment.loadingDialog.dismiss();
				if (setting.getUserStore().hasConversation(mPin, setting.name)) {
					setting.getUserStore().setConversationIsShow(mPin, setting.name, 1);
				} else {
					ChatListTimerTask.getInst().starGetChatList(getActivity());
				}
			} else if (LINK_POP_SELLER_HANDLER_MSG == msg.what) {
				// Retries linkPop with the id that fits the current action; other actions are not
				// retried.
				if ("com.jd.start.dd.shopask".equals(mainFragment.action)) {
					linkPop(null, null, null, mainFragment.venderId, null);
				} else if ("com.jd.start.dd.productask".equals(mainFragment.action)) {
					linkPop(mainFragment.productId, null, null, null, null);
				}
			} else if (msg.what == Request_ChatList_Key) {
				requestJdChatList();
			}
		}
	};
	
	//网络请求的结果封装类
	TBoRequestService mTBoRequestService = new TBoRequestService();
	/**
	 * One reusable request object per kind: initTask gives each the same listener, and onDestroy
	 * detaches and cancels them. mTBoLeaveLineUp gets no listener, so its reply is not processed.
	 */
	TBoLinkPop mTBoLinkPop = new TBoLinkPop();
	TBoLineUp mTBoLineUp = new TBoLineUp();//排队请求接口
	TBoLeaveLineUp mTBoLeaveLineUp = new TBoLeaveLineUp();//离开排队接口，不处理返回
	TBoGetProductInfo mTBoGetProductInfo = new TBoGetProductInfo();

	TBoWaiterInfo mTBoWaiterInfo = new TBoWaiterInfo();

	
	/**
	 * True while a queue reply with code 4 is the latest; leaveLineup sends only then.
	 */
	boolean isLineup = false;//是否已经在排队当中
	
	/**
	 * Remaining linkPop retries while the aid is empty.
	 */
	private int LINK_POP_TIME_WHEN_AID_IS_NULL = 12;
	
	//客服头像下载完成后更新数据库与列表
	private ImageLoader mBitmapLoader = new ImageLoader(getActivity(), new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Downloaded avatars are stored as the local avatar of the current waiter, loaded into
			// BitmapCache, and both lists redrawn.
			Bundle data = msg.getData();
			if (data != null) {
				String url = data.getString(ImageLoader.HANDLE_KEY_URL);
				String path = data.getString(ImageLoader.HANDLE_KEY_PATH);
				if (url != null && path != null) {
					setting.getUserStore().updateConversationAvatarLocal(setting.userPin, setting.name, path);
					BitmapCache.getInstance().getBitmap(path);
					chatListAdapter.notifyDataSetChanged();
					mChatAdapter.notifyDataSetChanged();
				}
			}
		}
	});
	
	void initTask() {
		// Single listener for every request object; it dispatches on the type of msg.obj, and only
		// CODE_OK replies with data are processed here.
		HttpTaskRunner.TaskEventListener posteventlistener = new HttpTaskRunner.TaskEventListener() {
			@Override
			public void onFinished(Message msg) {
				if(HttpTaskRunner.CODE_OK == msg.what){//联网返回
					if(msg.obj != null){//有数据，解析数据
						if(msg.obj instanceof TBoRequestService){
							// Any request-service reply closes the loading dialog and drops the
							// saved waiter.
							mainFragment.loadingDialog.dismiss();
							removeWaiter();

							if(mTBoRequestService.responseSuccess()){//成功，检查返回字段，处理
								
								processRequestServiceResult(mTBoRequestService);
								
							}else{//失败
								String errorStr = mTBoRequestService.mErrorInfo;
								//code为3时有限次数地重试
								if(mTBoRequestService.mIepRequestService != null
										&& mTBoRequestService.mIepRequestService.code == 3 && times-- > 0){
									handleAction();
								}else if(!TextUtils.isEmpty(errorStr)){
									showToast(errorStr);
								}
								AppPreference.remove(getActivity(), "m_link_jd_time");
							}
						}else if (msg.obj instanceof TBoWaiterInfo) {
							//获取客服姓名和头像
							if (mTBoWaiterInfo.responseSuccess()) {
								if (mTBoWaiterInfo.mIepWaiterInfo.body != null && mTBoWaiterInfo.mIepWaiterInfo.body.avatar != null) {
									// An avatar missing from BitmapCache is downloaded through
									// mBitmapLoader.
									Bitmap bit =  BitmapCache.getInstance().getBitmap(mTBoWaiterInfo.mIepWaiterInfo.body.avatarLocal);
									
									if(bit == null){//缓存无图片，获取图片
										
										mBitmapLoader.start(mTBoWaiterInfo.mIepWaiterInfo.body.avatar);
										
									}
								}
								
								//标题栏显示店铺名和客服名
								if(!TextUtils.isEmpty(mTBoWaiterInfo.mIepWaiterInfo.body.nickname)){
									// For type 1 the vender name is cut at each filter string it
									// contains: "Foo Store" with filter "Store" becomes "Foo ".
									// The title is replaced with vender and nickname only when it
									// still shows the waiter's id or nickname, so a title set from
									// product info stays.
									if (mTBoWaiterInfo.mIepWaiterInfo.body.type == 1) {
										if(!TextUtils.isEmpty(mTBoWaiterInfo.mIepWaiterInfo.body.venderName)){
											//过滤店铺名后缀
											String[] strs = getActivity().getResources().getStringArray(R.array.pop_name_filter);
											for (String str : strs) {
												if(mTBoWaiterInfo.mIepWaiterInfo.body.venderName.contains(str)){
													mTBoWaiterInfo.mIepWaiterInfo.body.venderName = mTBoWaiterInfo.mIepWaiterInfo.body.venderName.substring(0, mTBoWaiterInfo.mIepWaiterInfo.body.venderName.indexOf(str));
												}
											}
											if (mCenterTitlebarTextView.getText().toString().contains(mTBoWaiterInfo.mIepWaiterInfo.body.id)
													|| mCenterTitlebarTextView.getText().toString().contains(mTBoWaiterInfo.mIepWaiterInfo.body.nickname)) {
												mCenterTitlebarTextView.setText(mTBoWaiterInfo.mIepWaiterInfo.body.venderName+"|"+mTBoWaiterInfo.mIepWaiterInfo.body.nickname);
											}
										}else{
											if (mCenterTitlebarTextView.getText().toString().contains(mTBoWaiterInfo.mIepWaiterInfo.body.id)
													|| mCenterTitlebarTextView.getText().toString().contains(mTBoWaiterInfo.mIepWaiterInfo.body.nickname)) {
												mCenterTitlebarTextView.setText(mTBoWaiterInfo.mIepWaiterInfo.body.nickname);
											}
										}
									}
								}else if(!TextUtils.isEmpty(mTBoWaiterInfo.mIepWaiterInfo.body.id)){
									// Without a nickname the waiter id takes its place in the
									// title.
									if (mTBoWaiterInfo.mIepWaiterInfo.body.type == 1) {
										if(!TextUtils.isEmpty(mTBoWaiterInfo.mIepWaiterInfo.body.venderName)){
											//过滤店铺名后缀
											String[] strs = getActivity().getResources().getStringArray(R.array.pop_name_filter);
											for (String str : strs) {
												if (mTBoWaiterInfo.mIepWaiterInfo.body.venderName.contains(str)) {
													mTBoWaiterInfo.mIepWaiterInfo.body.venderName = mTBoWaiterInfo.mIepWaiterInfo.body.venderName
															.substring(0,
																	mTBoWaiterInfo.mIepWaiterInfo.body.venderName
																			.indexOf(str));
												}
											}
											if (mCenterTitlebarTextView.getText().toString().contains(mTBoWaiterInfo.mIepWaiterInfo.body.id)
													|| mCenterTitlebarTextView.getText().toString().contains(mTBoWaiterInfo.mIepWaiterInfo.body.nickname)) {
												mCenterTitlebarTextView.setText(mTBoWaiterInfo.mIepWaiterInfo.body.venderName+"|"
														+mTBoWaiterInfo.mIepWaiterInfo.body.id);
											}
										}else{
											if (mCenterTitlebarTextView.getText().toString().contains(mTBoWaiterInfo.mIepWaiterInfo.body.id)
													|| mCenterTitlebarTextView.getText().toString().contains(mTBoWaiterInfo.mIepWaiterInfo.body.nickname)) {
												mCenterTitlebarTextView.setText(mTBoWaiterInfo.mIepWaiterInfo.body.id);
											}
										}
									}
								}else{
									mCenterTitlebarTextView.setText("京东咚咚");
								}
								
								//更新会话列表中该客服的信息
								Object object = map.get(mTBoWaiterInfo.mIepWaiterInfo.body.id);
								String productBrand = null;
								if (mTBoGetProductInfo.mIepGetProduct != null) {
									productBrand = mTBoGetProductInfo.mIepGetProduct.body.brandName;
								}
								if(object != null){
									
									IepChatList.Body body = (IepChatList.Body) object;
									body.nickname = mTBoWaiterInfo.mIepWaiterInfo.body.nickname;
									if (mTBoWaiterInfo.mIepWaiterInfo.body.type == 1) {
										body.venderName = mTBoWaiterInfo.mIepWaiterInfo.body.venderName;
									}else if(mTBoWaiterInfo.mIepWaiterInfo.body.type == 2){
										body.brandName = productBrand == null ? mTBoWaiterInfo.mIepWaiterInfo.body.brandName : productBrand;
									}
									
									body.avatar = mTBoWaiterInfo.mIepWaiterInfo.body.avatar;
									body.type = mTBoWaiterInfo.mIepWaiterInfo.body.type;
									
									setting.getUserStore().saveOrUpdateConversationInChatFragment(mPin, body);
									chatListAdapter.notifyDataSetChanged();
								}else{
									IepChatList.Body body = new IepChatList.Body();
									
									body.id = mTBoWaiterInfo.mIepWaiterInfo.body.id;
									body.nickname = mTBoWaiterInfo.mIepWaiterInfo.body.nickname;
									if (mTBoWaiterInfo.mIepWaiterInfo.body.type == 1) {
										body.venderName = mTBoWaiterInfo.mIepWaiterInfo.body.venderName;
									}else if(mTBoWaiterInfo.mIepWaiterInfo.body.type == 2){
										body.brandName = productBrand == null ? mTBoWaiterInfo.mIepWaiterInfo.body.brandName : productBrand;
									}
									
									body.avatar = mTBoWaiterInfo.mIepWaiterInfo.body.avatar;
									body.type = mTBoWaiterInfo.mIepWaiterInfo.body.type;
									map.put(mTBoWaiterInfo.mIepWaiterInfo.body.id, body);
									
									setting.getUserStore().saveOrUpdateConversationInChatFragment(mPin, body);
									chatListAdapter.notifyDataSetChanged();
								}
							}
						}else if(msg.obj instanceof TBoLinkPop){
							if (mTBoLinkPop.responseSuccess()) {
								processLinkPopResult(mTBoLinkPop);
								// initData reads setting.name, so it must run after
								// processLinkPopResult has stored the assigned waiter. Product and
								// waiter info are requested only after that.
								initData();
								//请求商品信息
								requestProduct(mainFragment.productId);
								//请求客服信息
								requestWaiterInfor();
							} else {
								mainFragment.loadingDialog.dismiss();
								mHandler.removeMessages(Msg_Send_Timeout_what);
								// A failed link-pop restarts the chat service at once, then shows
								// the failure dialog whose back key is consumed.
								mHandler.sendEmptyMessage(Msg_Send_Timeout_what);
								dia = DialogFactory.showDialogLinkPopFailure(getActivity(),"分配客服失败，请稍后重试", "确定", new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dia.dismiss(); 
										getActivity().finish();
									}
								}, new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
											return (event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN);
									}

								});
							}
							
						}else if (msg.obj instanceof TBoGetProductInfo) {
							if (mTBoGetProductInfo.responseSuccess()) {
								//直接更新数据库brand、vender name，再刷新标题
								IepChatList.Body body = new IepChatList.Body();
								body.id = setting.name;
								body.status = 1;
								// The product's brand and shop name are stored for the current
								// waiter. The title prefers the brand over the shop name, cut by
								// the same filter, and joins it with the waiter nickname or id
								// when waiter info exists, or with alias or pin otherwise.
								body.brandName = mTBoGetProductInfo.mIepGetProduct.body.brandName;
								body.venderName = mTBoGetProductInfo.mIepGetProduct.body.shopName;
								setting.getUserStore().updateConversationBrandName(mPin, body);
								//设置当前会话界面的标题
								if(mTBoWaiterInfo.mIepWaiterInfo != null){
									if(!TextUtils.isEmpty(body.brandName)){
										//过滤名称后缀
										String[] strs = getActivity().getResources().getStringArray(R.array.pop_name_filter);
										for (String str : strs) {
											if(body.brandName.contains(str)){
												body.brandName = body.brandName.substring(0, body.brandName.indexOf(str));
											}
										}
										if (!TextUtils.isEmpty(mTBoWaiterInfo.mIepWaiterInfo.body.nickname)) {
											mCenterTitlebarTextView.setText(body.brandName+"|"+mTBoWaiterInfo.mIepWaiterInfo.body.nickname);
										}else if(!TextUtils.isEmpty(mTBoWaiterInfo.mIepWaiterInfo.body.id)){
											mCenterTitlebarTextView.setText(body.brandName+"|"+mTBoWaiterInfo.mIepWaiterInfo.body.id);
										}else{
											mCenterTitlebarTextView.setText("京东咚咚");
										}
									}else if(!TextUtils.isEmpty(body.venderName)){
										//过滤名称后缀
										String[] strs = getActivity().getResources().getStringArray(R.array.pop_name_filter);
										for (String str : strs) {
											if(body.venderName.contains(str)){
												body.venderName = body.venderName.substring(0, body.venderName.indexOf(str));
											}
										}
										if (!TextUtils.isEmpty(mTBoWaiterInfo.mIepWaiterInfo.body.nickname)) {
											mCenterTitlebarTextView.setText(body.venderName+"|"+mTBoWaiterInfo.mIepWaiterInfo.body.nickname);
										}else if(!TextUtils.isEmpty(mTBoWaiterInfo.mIepWaiterInfo.body.id)){
											mCenterTitlebarTextView.setText(body.venderName+"|"+mTBoWaiterInfo.mIepWaiterInfo.body.id);
										}else{
											mCenterTitlebarTextView.setText("京东咚咚");
										}
									}
								}else{
									if(!TextUtils.isEmpty(body.brandName)){
										//过滤名称后缀
										String[] strs = getActivity().getResources().getStringArray(R.array.pop_name_filter);
										for (String str : strs) {
											if(body.brandName.contains(str)){
												body.brandName = body.brandName.substring(0, body.brandName.indexOf(str));
											}
										}
										if (!TextUtils.isEmpty(setting.alias)) {
											mCenterTitlebarTextView.setText(body.brandName+"|"+setting.alias);
										}else if(!TextUtils.isEmpty(setting.name)){
											mCenterTitlebarTextView.setText(body.brandName+"|"+setting.name);
										}else{
											mCenterTitlebarTextView.setText("京东咚咚");
										}
									}else if(!TextUtils.isEmpty(body.venderName)){
										//过滤名称后缀
										String[] strs = getActivity().getResources().getStringArray(R.array.pop_name_filter);
										for (String str : strs) {
											if(body.venderName.contains(str)){
												body.venderName = body.venderName.substring(0, body.venderName.indexOf(str));
											}
										}
										if (!TextUtils.isEmpty(setting.alias)) {
											mCenterTitlebarTextView.setText(body.venderName+"|"+setting.alias);
										}else if(!TextUtils.isEmpty(setting.name)){
											mCenterTitlebarTextView.setText(body.venderName+"|"+setting.name);
										}else{
											mCenterTitlebarTextView.setText("京东咚咚");
										}
									}
								}
								
							} else {
								// A failed product request shows the server's error text.
								mainFragment.loadingDialog.dismiss();
								String errorStr = mTBoGetProductInfo.mErrorInfo;
								if (!TextUtils.isEmpty(errorStr)) {
									showToast(errorStr);
								}
							}
						}
						else if(msg.obj instanceof TBoLineUp){
							if (mTBoLineUp.responseSuccess()) {
								processLineupResult(mTBoLineUp);
							}
						}
						else if(msg.obj instanceof TBoEvaluate){
							// Either comment outcome is shown as a notice, counted in
							// systemMsgNum.
							mainFragment.loadingDialog.dismiss();
							if (mTBoEvaluate.responseSuccess()) {
								String data = getString(R.string.jd_dongdong_sdk_commit_success);
								TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) MessageFactory.createTcpDownAnswer(
										0, 1, data);
								tcpDownAnswer.verForDBorUi.chatMsgType = 4;
								tcpDownAnswer.verForDBorUi.msg_state = 1;
								mChatAdapter.addMessage(tcpDownAnswer);
								mChatListView.getRefreshableView().setSelection(mChatAdapter.getCount() - 1);
								systemMsgNum++;
							}else {
								String data = getString(R.string.jd_dongdong_sdk_commited_finished);
								TcpDownAnswer tcpDownAnswer = (TcpDownAnswer) MessageFactory.createTcpDownAnswer(
										0, 1, data);
								tcpDownAnswer.verForDBorUi.chatMsgType = 4;
								tcpDownAnswer.verForDBorUi.msg_state = 1;
								mChatAdapter.addMessage(tcpDownAnswer);
								mChatListView.getRefreshableView().setSelection(mChatAdapter.getCount() - 1);
								systemMsgNum++;
							}
						}else if(msg.obj instanceof TBoChatList){//获取会话列表数据
							if(mTBoChatList.responseSuccess()){//联网成功，解析数据
								if(mTBoChatList.mIepChatList!=null && 
										mTBoChatList.mIepChatList.body!=null && 
										mTBoChatList.mIepChatList.body.size()>0){//成功，解析服务端返回数据
									
									// Server entries are written to the store and read back, so
									// the menu shows the stored form; the platform entry goes
									// first when missing.
									list =new ArrayList<Object>(mTBoChatList.mIepChatList.body);
									setting.getUserStore().updateConversationList(setting.userPin, list);
									list = setting.getUserStore().getConversationList(setting.userPin);
									
									IepChatList.Body body1 = new IepChatList.Body();
									body1.id = "jdserver.com";
									body1.status = 1;
									if(!list.contains(body1)){
										list.add(0, body1);
									}
									chatListAdapter.setItems(list);
									chatListAdapter.getUnreadMsgAndLastMsg();
									chatListAdapter.startDownloadBitmap();
									for(Object object: list){
										map.put(((IepChatList.Body)object).id, object);
									}
								}else{//服务器返回的数据为空
									
									// An empty server reply with no local list shows only the
									// platform entry.
									if (null == list || list.size() == 0) {
										//列表为空时只添加京东客服
										list = new ArrayList<Object>();
										IepChatList.Body body1 = new IepChatList.Body();
										body1.id = "jdserver.com";
										body1.status = 1;
										if(!list.contains(body1)){
											list.add(0, body1);
										}
										chatListAdapter.setItems(list);
										chatListAdapter.getUnreadMsgAndLastMsg();
										chatListAdapter.startDownloadBitmap();
										for(Object object: list){
											map.put(((IepChatList.Body)object).id, object);
										}
									}
								}
							}else{//联网失败或者返回的code失败
								
								// Failures retry every 5 s while the shared budget lasts, then
								// show the error or a fixed message.
								if(times-- > 0){
									mHandler.sendEmptyMessageDelayed(Request_ChatList_Key, 5 * 1000);
								}else{
									String errorStr = mTBoChatList.mErrorInfo;
									if(!TextUtils.isEmpty(errorStr)){
										showToast(errorStr);
									}else{
										showToast("会话列表，请稍候重试");
									}
								}
							}
						}
					}
				}else if(HttpTaskRunner.TID_TIMEOUT == msg.what && msg.obj != null){
					// A timeout with a request object closes the loading dialog and shows a toast.
					mainFragment.loadingDialog.dismiss();
					showToast("请求超时，请检查网络");
				}
			}
		};
		mTBoRequestService.setOnEventListener(posteventlistener);
		mTBoLinkPop.setOnEventListener(posteventlistener);
		mTBoEvaluate.setOnEventListener(posteventlistener);
		mTBoGetProductInfo.setOnEventListener(posteventlistener);
		mTBoChatList.setOnEventListener(posteventlistener);
		mTBoWaiterInfo.setOnEventListener(posteventlistener);
		mTBoLineUp.setOnEventListener(posteventlistener);
	}

	/**
	 * Asks where the smileys named by the chat list can be downloaded (form "single"; type 1 for
	 * smileys inside a text, 2 and 3 for the two large sets); SmileyDownloadHandler queues the
	 * downloads of the archives and single smileys the reply names. Called by ChatMessageAdapter
	 * for smileys not yet on the device.
	 */
	public void downloadSmileys(String form, int type, String name, TextView textView, ImageView imageView,
			TcpUpAsk.Body body) {
		// Each call builds its own request object, so parallel smiley downloads do not share
		// fields.
		TBoDownloadSmiley request = new TBoDownloadSmiley();
		request.uid = setting.userPin;
		request.aid = setting.userAid;
		request.form = form;
		request.type = type;
		request.name = name;
		request.setOnEventListener(new SmileyDownloadHandler(this, request, textView, imageView, body));
		request.execute();
	}

	/**
	 * Saves one smiley (under its smiley text) or archive in the smiley directory; the chat list is
	 * redrawn when a smiley is ready, and the base archive is unpacked (ChatInitRunnable) once saved.
	 */
	SmileyDownloader createSmileyDownloadTask(String url, String name, TextView textView, ImageView imageView,
			TcpUpAsk.Body body) {
		SmileyDownloader downloader = new SmileyDownloader(getActivity(), url, name, imageView, textView, body);
		downloader.setCallback(new SmileyDownloader.Callback() {
			@Override
			public void onSaved(File file, String smileyName) {
				// Only the base archive triggers unpacking, on the SingleThreadRunnerB worker.
				if ("base_smiley.zip".equals(smileyName)) {
					SingleThreadRunnerB.submitTask(new ChatInitRunnable(ChatFragment.this));
				}
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onImageReady(ImageView iv, TextView tv, String smileyName, TcpUpAsk.Body msg) {
				// A ready smiley only redraws the chat list.
				mChatAdapter.notifyDataSetChanged();
			}

			@Override
			public void onHttpError(int code) {
			}
		});
		return downloader;
	}

	/**
	 * Unpacks the smiley archive into the smiley directory that SmileyParser reads (where the
	 * archive was saved), then lets the parser reload its smileys and rebuilds the smiley panel and
	 * the chat list with them.
	 */
	void loadSmileys(File zip) {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			// Reads 4 KB at a time, skips directory entries and keeps only the last name part of
			// each entry, so every file lands directly in the archive's directory.
			byte[] buf = new byte[4096];
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
				if (!entry.isDirectory()) {
					File file = new File(zip.getParentFile(), new File(entry.getName()).getName());
					try (FileOutputStream out = new FileOutputStream(file)) {
						for (int len; (len = in.read(buf)) > 0; ) {
							out.write(buf, 0, len);
						}
					}
				}
			}
		} catch (IOException e) {
			// Any read or write error stops unpacking and skips the reload below.
			Logger.e(TAG, "ChatFragment: loadSmileys() " + e);
			return;
		}
		// Reloads the bitmaps before the UI rebuild, which runs only while the fragment is still
		// attached.
		sp.loadSmileyBitmaps();
		BaseActivity.sendUITask(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					initSmileyData();
					mChatAdapter.notifyDataSetChanged();
				}
			}
		});
	}
}
