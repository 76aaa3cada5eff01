/*
 * Shows the list of consultation skill groups and opens the chat screen for the one the user
 * picks. On load, and again on each handler retry or reload click, requestSkillGroup checks the
 * user's aid and login status before it sends the TBoSkillGroup request. One listener handles that
 * request and the error reports sent through uploadExce, and only skill group results change the
 * list, the loading dialog or the reload view. While resumed, the activity also registers a packet
 * broadcast receiver and plays a sound or vibrates when an agent message arrives.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.SdkPrefs;
import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.config.Constant;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.Fragment.MainFragment;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.foreground.adapter.SkillGroupAdapter;
import com.jd.mobiledd.sdk.foreground.view.ViewByWatchConnectivity;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoSkillGroup;
import com.jd.mobiledd.sdk.http.protocol.TBoUpLoadExce;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetSkillGroup;
import com.jd.mobiledd.sdk.utils.DeviceInfo;
import com.jd.mobiledd.sdk.utils.DialogUtils;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.NetworkUtil;
import com.jd.mobiledd.sdk.utils.VibratorUtil;
import com.jd.mobiledd.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class SkillActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, PacketListener{
	private View mLeftTitlebarButton;
	private ListView skillListView;
	LinearLayout list_lin;
	RelativeLayout reload_rel;
	private Button reload_button;
	SkillGroupAdapter mVHSkillGroupListAdapter;
	/**
	 * Request object whose parsed response (mIepGetSkillGroup) and mErrorInfo the shared listener
	 * reads; onNewIntent swaps in a fresh instance.
	 */
	TBoSkillGroup mTBoSkillGroup = new TBoSkillGroup();
	private TextView mTitleBarTv;
	private ForegroundAppSetting setting;
	private SharedPreferences mSharedPreferences;
	private ViewByWatchConnectivity viewByWatchConnectivity;
	/**
	 * One report object is reused for every error report; requesUpLoadExce overwrites all its
	 * fields before each execute.
	 */
	private TBoUpLoadExce uploadExce = new TBoUpLoadExce();
	private String TAG = "SkillActivity";
	private int mRetryTimeMax = 5;
	private Dialog dialog;
	/**
	 * Countdown of retries for skill group responses that are not successful, starting from
	 * mRetryTimeMax (5).
	 */
	int mRetryTime = mRetryTimeMax;
	/**
	 * The only message code posted to mHandler; removing it drops every queued retry.
	 */
	public final int REQUEST_SKILL_GROUP_KEY = 11;
	private int mFromJimi = 0;
	private int GET_SKILL_TIME_WHEN_AID_ISNOT_NULL_AND_LOGINSTATUS_IS_FALSE = 10;
	private int times = 3;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// Sets this app's class loader on the intent so extras holding SDK parcelable types can be
		// unparceled.
		if (getIntent() != null)
			getIntent().setExtrasClassLoader(getClassLoader());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Logger.i(TAG, "SkillActivity->onCreate() ------>时间 ："+DateUtils.currentServerTime());
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		this.setContentView(R.layout.activity_skill);
		// Adds this activity to the application's activity list; onDestroy removes it.
		BaseApplication.getInstance().addActivity(this);
		initFrist();
	}

	/**
	 * True between onResume and onPause, so sound and vibration only happen while this screen is
	 * in front.
	 */
	private boolean shouldPlayingSound = true;

	private ForegroundPacketListenerBroadcast mForegroundPacketRecevieBroadcast = new ForegroundPacketListenerBroadcast();
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
		if (intent != null)
			intent.setExtrasClassLoader(getClassLoader());
		setIntent(intent);
		// A new intent drops the running request, its queued retries and its dialog, then
		// rebuilds the adapter and dialog and starts a new request. The retry
		// counters are not reset.
		mTBoSkillGroup.setOnEventListener(null);
		mTBoSkillGroup.cancel();
		mTBoSkillGroup = new TBoSkillGroup();
		mHandler.removeMessages(REQUEST_SKILL_GROUP_KEY);
		dialogDismiss();
		initFrist();
    }

	/**
	 * Order matters: initView finds the list and views, initData then sets the adapter and builds
	 * the dialog, and only then does getJdSkillGroup start the request that uses them.
	 */
	private void initFrist() {
    	// Defaults to 0 when the extra is absent; onItemClick passes it on to the chat screen.
    	mFromJimi = getIntent().getIntExtra("fromjimi", 0);
		initView();
		initData();
		getJdSkillGroup();
	}

	private void initView() {
		Logger.i(TAG, "initView() ------>");
		setting = ForegroundAppSetting.getInstance();
		list_lin = (LinearLayout) findViewById(R.id.list_lin);
		reload_rel = (RelativeLayout) findViewById(R.id.reload_rel);
		reload_button = (Button) findViewById(R.id.reload_button);
		reload_button.setOnClickListener(this);
		mLeftTitlebarButton = findViewById(R.id.title_bar_left);
		mLeftTitlebarButton.setOnClickListener(this);
		skillListView = (ListView)findViewById(R.id.skill_list);
		skillListView.setOnItemClickListener(this);
		mTitleBarTv = (TextView)findViewById(R.id.title_bar_text);
		mTitleBarTv.setText("选择咨询问题");
		viewByWatchConnectivity = (ViewByWatchConnectivity)findViewById(R.id.view_by_watch_connectivity);
		intNetView();
	}

	private void initData() {
		Logger.i(TAG, "initData() ------>");
		mVHSkillGroupListAdapter = new SkillGroupAdapter(this);
		skillListView.setAdapter(mVHSkillGroupListAdapter);
		createDialog();
	}

	/**
	 * Cancelling the dialog, for example with back, detaches the listener, cancels the request and
	 * drops queued retries, so no later result or retry reaches the screen.
	 */
	public void createDialog(){
		dialog = DialogUtils.createDialog(this, R.layout.dialog_loading);   
        dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mTBoSkillGroup.setOnEventListener(null);
				mTBoSkillGroup.cancel();
				mHandler.removeMessages(REQUEST_SKILL_GROUP_KEY);
				showMsg("请求被取消");
			}
		});
	}



	@Override
    protected void onStop() {
    	Logger.i(TAG, "onStop() ------>");
        super.onStop();
    }


	@Override
    protected void onDestroy() {
    	Logger.i(TAG, "onDestroy() ------>");
    	unregistPacketListener(this);
    	// The listeners are cleared before cancel so a late result is not delivered to this
    	// destroyed activity.
    	mTBoSkillGroup.setOnEventListener(null);
		mTBoSkillGroup.cancel();

		uploadExce.setOnEventListener(null);
		uploadExce.cancel();
		mHandler.removeMessages(REQUEST_SKILL_GROUP_KEY);
    	// A failure to remove the activity from the application list is ignored so super.onDestroy
    	// still runs.
    	try {
    		BaseApplication.getInstance().removeActivity(this);
		} catch (Exception e) {

		}
        super.onDestroy();
    }
    
    /**
     * Both tasks share one listener. A report result that returns CODE_OK fails the instanceof
     * check and changes nothing, and any other code only dismisses the dialog.
     */
    private void getJdSkillGroup() {
		HttpTaskRunner.TaskEventListener listener = new HttpTaskRunner.TaskEventListener() {
			@Override
			public void onFinished(Message msg) {
				if (msg.what == HttpTaskRunner.CODE_OK && msg.obj != null) {
					if (msg.obj instanceof TBoSkillGroup) {
						if (mTBoSkillGroup.responseSuccess()) {
							// A successful response with no body is reported as error type 3 with
							// a message. An empty body leaves the list as it was. The dialog is
							// dismissed in both cases.
							if(mTBoSkillGroup.mIepGetSkillGroup==null ||mTBoSkillGroup.mIepGetSkillGroup.body ==null){
								requesUpLoadExce("m_jd_group","3","http","requeestSkillGroup---body is null");//返回值为空
								showMsg("暂无可咨询的技能组");
							}else{
								if(mTBoSkillGroup.mIepGetSkillGroup.body.size()>0){
									// The adapter gets a copy of the body list, not the response's
									// own list.
									List<IepGetSkillGroup.Body> listBody = new ArrayList<IepGetSkillGroup.Body>(mTBoSkillGroup.mIepGetSkillGroup.body);
									mVHSkillGroupListAdapter.setData(listBody);
									
								}
							}
							dialogDismiss();
						}
						else {
							// Post-decrement from 5: the first request plus 5 retries 2 seconds
							// apart. On the sixth failed response the counter is 0, so the code
							// reports, shows the reload view and restarts the service with the
							// user pin.
							if(mRetryTime-->0){
								//重试机制
								mHandler.sendEmptyMessageDelayed(REQUEST_SKILL_GROUP_KEY,2000);
							}else{
								if(mTBoSkillGroup.mIepGetSkillGroup==null){
									//空指针错误 ,重试结束后上传
									requesUpLoadExce("m_jd_group","3","http","mTBoSkillGroup.mIepGetSkillGroup == null");//其他错误
								}else{
									requesUpLoadExce("m_jd_group","2","http",String.valueOf(mTBoSkillGroup.mIepGetSkillGroup.code));//获取技能组出现网络错误
								}
								list_lin.setVisibility(View.GONE);
								reload_rel.setVisibility(View.VISIBLE);
								dialogDismiss();
								String errorTip = mTBoSkillGroup.mErrorInfo;
								try {
									ServiceManager reporter = ForegroundAppSetting.getInstance().getChatManager();
									if(reporter==null){
										reporter = new ServiceManager(getApplicationContext());
									}
									reporter.startServiceWithPin(ForegroundAppSetting.getInstance().userPin);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					}
				}else if(HttpTaskRunner.TID_TIMEOUT == msg.what && msg.obj !=null){//请求超时
					 dialogDismiss();
					if(msg.obj instanceof TBoSkillGroup){
						requesUpLoadExce("m_jd_group","1","http","超时");//请求超时
						list_lin.setVisibility(View.GONE);
						reload_rel.setVisibility(View.VISIBLE);
					}
				}else{
					dialogDismiss();
				}
			}
		};

		mTBoSkillGroup.setOnEventListener(listener);
		uploadExce.setOnEventListener(listener);
		requestSkillGroup();

    }

   /**
    * Clearing the field makes requestSkillGroup build a fresh dialog on its next call; exceptions
    * from dismiss are ignored.
    */
   final  void dialogDismiss(){
		try {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
	   }catch(Exception e){
			   
	   }
	}


	/**
	 * Runs for the first load, for each handler retry and for the reload button. It resets the
	 * views to the list, then takes one of three branches: aid empty, aid set and logged in, or
	 * aid set but not logged in.
	 */
	final void requestSkillGroup(){
	   list_lin.setVisibility(View.VISIBLE);
	   reload_rel.setVisibility(View.GONE); 
	   try{
		   if(dialog==null){
		    	createDialog();
		   }

			// The log tag here is the literal "TAG", not the TAG field.
			Logger.i("TAG", "SkillActivity->getJdSkillGroup pin->"+ForegroundAppSetting.getInstance().userPin
					+"    aid->"+ForegroundAppSetting.getInstance().userAid);
		   if(TextUtils.isEmpty(ForegroundAppSetting.getInstance().userAid)){
			   if(!dialog.isShowing()){
				   dialog.show();
			   }
				// Post-decrement: while aid is empty the request is retried 30 times, 1 second
				// apart, with the dialog kept up. After that the dialog is dismissed and the
				// reload view is shown. initFrist does not reset this counter, so a new intent only
				// gets what is left.
				if(LINK_SkILL_WHEN_AID_IS_NULL-- >0){
					Logger.warn("LINK_SkILL_WHEN_AID_IS_NULL = ",LINK_SkILL_WHEN_AID_IS_NULL+"时间 :"+DateUtils.currentServerTime());
					mHandler.sendEmptyMessageDelayed(REQUEST_SKILL_GROUP_KEY,1000);
				}else{
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					list_lin.setVisibility(View.GONE);
					reload_rel.setVisibility(View.VISIBLE);
				}
			}else{
				if(!dialog.isShowing()){
					dialog.show();
				}
				// The request is only sent when the login status equals NOTIFY_LOGIN_SUCCESS; the
				// request fields are filled just before each execute.
				if(ForegroundAppSetting.getInstance().activeIndex == Constant.NOTIFY_LOGIN_SUCCESS){//已登录
					mTBoSkillGroup.mUrl = ApiConfig.baseUrl + "/mobile/api?";
			   		mTBoSkillGroup.uid = ForegroundAppSetting.getInstance().userPin;
			   		mTBoSkillGroup.aid = ForegroundAppSetting.getInstance().userAid;
					mTBoSkillGroup.execute();
				}else{
					// aid is set but the login status is not NOTIFY_LOGIN_SUCCESS: wait up to 10
					// times, 1 second apart, then ask the reporter to reconnect, drop the dialog and
					// show the reload view. This counter
					// is never reset either.
					if(GET_SKILL_TIME_WHEN_AID_ISNOT_NULL_AND_LOGINSTATUS_IS_FALSE-- >0){
						Logger.warn("LINK_SkILL_WHEN_AID_IS_WRONG = ",ForegroundAppSetting.getInstance().activeIndex+"时间 :"+DateUtils.currentServerTime());
						mHandler.sendEmptyMessageDelayed(REQUEST_SKILL_GROUP_KEY,1000);
					}else{
						// Uses the chat manager from the settings, or builds a new ServiceManager
						// on the application context when there is none.
						ServiceManager reporter = ForegroundAppSetting.getInstance().getChatManager();
						if(reporter==null){
							reporter = new ServiceManager(getApplicationContext());
						}
						reporter.startServiceWithPin(ForegroundAppSetting.getInstance().userPin);
						if(dialog.isShowing()){
							dialog.dismiss();
						}
						list_lin.setVisibility(View.GONE);
						reload_rel.setVisibility(View.VISIBLE);
					}
			   }
		   
		   } 
	   }catch(Exception e){
	      // Any exception in this method is reported as error type 4 and logged, and the dialog
	      // and views are left in whatever state they reached.
	      requesUpLoadExce("m_jd_group","4","http",e.toString());//程序异常
	      Logger.i("requestSkillGroup", e.toString());
	   }
   }
    /**
     * Reports are sent only on Wi-Fi while the login status is NOTIFY_LOGIN_SUCCESS. Any
     * failure while filling in or sending the report is silently dropped.
     */
    final void requesUpLoadExce(String api,String errorType,String protocolType,String remark){
    	try{
	    if(NetworkUtil.isWifiConnected()&& ForegroundAppSetting.getInstance().activeIndex == Constant.NOTIFY_LOGIN_SUCCESS){
	        	uploadExce.api= api;
	        	uploadExce.clienttype="android_dd_sdk";
	        	uploadExce.errorType=errorType;
	        	uploadExce.protocolType = protocolType;
	        	uploadExce.version =	DeviceInfo.getAppVersion(JdImSdkWrapper.appContext());
	        	uploadExce.pin=setting.userPin;
	        	uploadExce.sid=setting.userAid;
	        	uploadExce.netType=NetworkUtil.getNetworkTypeName();
	        	uploadExce.remark=remark;
	        	uploadExce.execute();
	        }
    	} catch (Exception e) {
	        }
	}


	/**
	 * The left title bar button closes the screen; the reload button goes through the same checks
	 * in requestSkillGroup as the first load.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_left) {
			finish();
		}
		else if(v.getId() == R.id.reload_button){
			requestSkillGroup();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The skill group id is stored globally in ForegroundAppSetting.state before the chat
		// screen opens.
		IepGetSkillGroup.Body item = (IepGetSkillGroup.Body)parent.getItemAtPosition(position);
		ForegroundAppSetting.getInstance().state = item.id;
		Logger.i(TAG, "SkillActivity.onItemClick() item.secondOp->" + item.secondOp);
		Intent i=new Intent(this,MainFragment.class);
		i.putExtra("waiterIsPop",false);
		i.putExtra("fromjimi",mFromJimi);
		// The caller's action extra is passed on only when it is not null or empty.
		String action = getIntent().getStringExtra("action");
		if(!TextUtils.isEmpty(action)){
			i.putExtra("action", action);
		}
		// secondOp picks the first fragment: 1 opens frgOrderList, 3 opens frgRecent, and any
		// other value, for example 2, opens frgChat.
		if(item.secondOp==1){
			i.putExtra("which", "frgOrderList");
		}else if(item.secondOp==3){
			i.putExtra("which", "frgRecent");
		}else{
			i.putExtra("which", "frgChat");
		}
		// The stored order_id is removed before the chat screen starts.
		SdkPrefs.removeKey(this, "order_id");
		i.putExtra("JD_SKILL_KEY", item);
		startActivity(i);
		// Finishing here keeps this list out of the back stack behind the chat screen.
		finish();
	}

	/**
	 * Writes the waiter under ask_skill_waiter only when it is not null or empty; otherwise the
	 * stored value stays as it was.
	 */
	private void saveWaiter(String waiter) {
		mSharedPreferences = getSharedPreferences("jd_im_sdk_client_preferences",MODE_PRIVATE);
		if (!TextUtils.isEmpty(waiter)) {
			Editor editor = mSharedPreferences.edit();
			editor.putString("ask_skill_waiter", waiter);
			editor.commit();
		}		
	}
    /**
     * Sets the offline banner from the network state at creation; onNetOn and onNetoff keep it
     * updated afterwards.
     */
    public void intNetView(){

		if(isNetworkAvailable(this)){//网络没问题再发
			viewByWatchConnectivity.setVisibility(View.GONE);
		}else{
			viewByWatchConnectivity.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onNetOn() {
		viewByWatchConnectivity.setVisibility(View.GONE);
	}


	@Override
	public void onNetoff() {
		viewByWatchConnectivity.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		Logger.i(TAG, "SkillActivity->onResume() ------>时间 ："+DateUtils.currentServerTime());
		// The receiver is registered on every resume, after any earlier registration is removed.
		unregistPacketListener(this);
		registPacketListener(this);
		shouldPlayingSound = true;
		ServiceManager reporter = ForegroundAppSetting.getInstance().getChatManager();
		if(reporter==null){
			reporter = new ServiceManager(getApplicationContext());
		}
		// Sends order 32 on resume; onPause sends 33.
		reporter.sendOrder(32);
		// Clears any notification shown by Notifier once this screen is in front.
		new Notifier(this).cancelNotification();
		super.onResume();
	}

	@Override
	protected void onPause() {
		Logger.i(TAG, "onPause() ------>");
    	try {
			// The sound flag is cleared first, so it stays off even if the order call below
			// throws.
			shouldPlayingSound = false;
			ServiceManager reporter = ForegroundAppSetting.getInstance().getChatManager();
			if(reporter==null){
				reporter = new ServiceManager(getApplicationContext());
			}
			reporter.sendOrder(33);
		} catch (Exception e) {

		}
		super.onPause();
	}
	
	/**
	 * Listens for the SDK's send and receive packet actions. If registration fails, the error is
	 * printed but the listener is still added to the broadcast object.
	 */
	public void registPacketListener(PacketListener listener){
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("jd.im.sdk.packet.send_aura");
			intentFilter.addAction("jd.im.sdk.packet.receive_aura");
			registerReceiver(mForegroundPacketRecevieBroadcast,intentFilter );
		} catch (Exception e) {
			e.printStackTrace();
		}
		mForegroundPacketRecevieBroadcast.registerListener(listener);
	}
	
	/**
	 * Exceptions from unregistering are ignored; the listener is removed from the broadcast object
	 * either way.
	 */
	public void unregistPacketListener(PacketListener listener){
		try {
			unregisterReceiver(mForegroundPacketRecevieBroadcast);
		} catch (Exception e) {
		}
		mForegroundPacketRecevieBroadcast.unregisterListener(listener);
	}
	


	@Override
	public void onHandlePacketMsg(BaseMessage msg) {
		if(msg!=null){
			String type = msg.type;
			if (type.equals("m_answer") ||//客服发来的消息
					type.equals("m_answer_seller")){//商家客服发来的消息
				if (SdkPrefs.getSoundMode(this,setting.userPin) == 1 && shouldPlayingSound) {
					setting.playMessageSound();
				}
				if (SdkPrefs.getVibrationMode(this,setting.userPin) == 1 && shouldPlayingSound) {
					VibratorUtil.vibrate(this);
				}
			}
		}
	}


	/**
	 * Countdown of one-second waits while the aid is empty, starting at 30.
	 */
	private int LINK_SkILL_WHEN_AID_IS_NULL = 30;
	//链接是否成功，若aid不为空，尝试10次，每次间隔1s，若aid为空，尝试30次,每次间隔1秒



	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			requestSkillGroup();
		}
	};



}
