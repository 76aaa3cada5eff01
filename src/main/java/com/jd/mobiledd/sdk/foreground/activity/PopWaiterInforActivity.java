/*
 * Shows the profile of a chat service agent and lets the user act on that conversation. On create
 * it binds the views, attaches a result listener to a TBoWaiterInfo request, then runs the request
 * with the user pin, the aid and the "waiter" intent extra while a loading dialog is shown. The
 * listener either fills the views through loadData, which also writes the agent's name and avatar
 * data back into the user store, or shows the empty state. From the screen the user can open
 * history, clear the conversation's messages, open the shop through a custom URI, or dial the
 * listed phone number. While resumed, it listens for packet broadcasts to play sound or vibration
 * for incoming answers, and it reports order 28 on resume and 29 on pause.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.cache.BitmapDownloader;
import com.jd.mobiledd.sdk.SdkPrefs;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.foreground.view.CircleImageView;
import com.jd.mobiledd.sdk.foreground.view.ViewByWatchConnectivity;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoWaiterInfo;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.message.iep.receive.IepWaiterInfo;
import com.jd.mobiledd.sdk.utils.DialogUtils;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.VibratorUtil;
import com.jd.mobiledd.sdk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PopWaiterInforActivity extends BaseActivity implements View.OnClickListener, PacketListener{
    
    private static final String TAG = PopWaiterInforActivity.class.getSimpleName();

	private View mLeftTitlebarButton;
	private TextView mCenterTitlebarTextView;
	private ImageView mRightTitlebarIv;
	private View mViewTitleBar;
	CircleImageView mPopImg;
	private TextView mPopName;
	private TextView mPopIntruduce;
	private TextView mPopNum;
	private Button mShopBtn;
	/**
	 * Static, so it is shared by all instances and keeps the last value set by loadData. It is
	 * passed to HistoryMsgActivity.
	 */
	private static String venderOrBrandName;
	/**
	 * Set only when the response marks a shop. Otherwise false and 0 stay as the defaults sent to
	 * history.
	 */
	private boolean openShop;
	private int shopId;
	private LinearLayout telLin;
	private TextView tel;
	private ViewByWatchConnectivity viewByWatchConnectivity;
	private RelativeLayout mCheckHistoryMsg;
	private RelativeLayout mDeleteHistoryMsg;
	TextView mDataEmptyTv;
	LinearLayout mPopInfoContantTv;
	/**
	 * Loading dialog created in initView and shown by requestWaiterInfor. The task listener
	 * dismisses it and sets it to null on the first result.
	 */
	Dialog dialog;

	/**
	 * Message code that makes mHandler run requestWaiterInfor again. Cancel and onDestroy remove
	 * any pending messages with this code.
	 */
	public final int REQUEST_WAITER_INFO_KEY = 11;
	TBoWaiterInfo mTBoWaiterInfo = new TBoWaiterInfo();

    ForegroundAppSetting setting = ForegroundAppSetting.getInstance();

    /**
     * Download results come back here on the main thread. When both URL and local path are
     * present, the path is saved as the conversation avatar and the cached bitmap is shown.
     * Otherwise the default avatar is used.
     */
    private BitmapDownloader mBitmapLoader = new BitmapDownloader(this, new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data != null) {
                String url = data.getString(BitmapDownloader.KEY_URL);
                String loadPath = data.getString(BitmapDownloader.KEY_PATH);
                if (url != null && loadPath != null) {
                    setting.getUserStore().updateConversationAvatarLocal(setting.userPin,
                            setting.name, loadPath);
                    Bitmap bm = BitmapCache.getInstance().getBitmap(loadPath);
                    mPopImg.setImageBitmap(bm);
                }
                else {
                    mPopImg.setImageResource(R.drawable.default_avatar);
                }
            }
        }
    });
	/**
	 * True between onResume and onPause. onHandlePacketMsg uses it so the message sound and
	 * vibration happen only while this screen is in front.
	 */
	private boolean shouldPlayingSound = true;
    private ForegroundPacketListenerBroadcast mForegroundPacketRecevieBroadcast = new ForegroundPacketListenerBroadcast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets Parcelable extras made from SDK classes be unmarshalled with this app's class
        // loader.
        if (getIntent() != null) getIntent().setExtrasClassLoader(getClassLoader());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pop_waiter_info);
        
        // Order matters: the listener must be attached before execute, and initView must create
        // the dialog before initData shows it.
        initTask();
        initView();
        
        initData();

        BaseApplication.getInstance().addActivity(this);
    }

    private void initData() {
		requestWaiterInfor();
	}

	private void initView() {
	    telLin = (LinearLayout) findViewById(R.id.tel_layout);
	    telLin.setOnClickListener(this);
	    tel = (TextView) findViewById(R.id.tel);
		mViewTitleBar = findViewById(R.id.title_bar);
		mLeftTitlebarButton = findViewById(R.id.titlebar_left);
		mLeftTitlebarButton.setOnClickListener(this);
		mCenterTitlebarTextView = (TextView)findViewById(R.id.titlebar_center);
        mCenterTitlebarTextView.setText("客服资料");
        mRightTitlebarIv 	= (ImageView)	findViewById(R.id.titlebar_right_iv);
        mRightTitlebarIv.setVisibility(View.GONE);
        
		mPopImg = (CircleImageView) findViewById(R.id.pop_img);
		mPopName = (TextView) findViewById(R.id.pop_name);
		mPopNum = (TextView) findViewById(R.id.pop_num);
		mPopIntruduce = (TextView) findViewById(R.id.pop_introduce);
		mCheckHistoryMsg = (RelativeLayout) findViewById(R.id
                .check_history_msg);
		mCheckHistoryMsg.setOnClickListener(this);
		mDeleteHistoryMsg = (RelativeLayout) findViewById(R.id
                .delete_history_msg);
		mDeleteHistoryMsg.setOnClickListener(this);

		mDataEmptyTv = (TextView)findViewById(R.id.data_empty_tv);
		mPopInfoContantTv = (LinearLayout)findViewById(R.id.pop_info_content);
		mDataEmptyTv.setVisibility(View.GONE);
		mPopInfoContantTv.setVisibility(View.GONE);

		mShopBtn = (Button) findViewById(R.id.shop_btn);
		mShopBtn.setOnClickListener(this);
		dialog = DialogUtils.createDialog(this, R.layout.dialog_loading);
		// Detaches the listener first so a late response cannot touch the views. It then cancels
		// the request, drops queued retries and shows the empty state.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mTBoWaiterInfo.setOnEventListener(null);
                mTBoWaiterInfo.cancel();
                mHandler.removeMessages(REQUEST_WAITER_INFO_KEY);
                showMsg("请求被取消");
                mDataEmptyTv.setVisibility(View.VISIBLE);
                mPopInfoContantTv.setVisibility(View.GONE);
            }
        });

        viewByWatchConnectivity = (ViewByWatchConnectivity) findViewById(R.id.net_state_view);
        intNetView();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
	    super.onRestart();
	}
	
	@Override
	protected void onResume() {
		Logger.d(TAG, "onResume() ------>");

        // Unregistering first stops repeated resumes from registering the receiver twice. The
        // failure when nothing is registered is swallowed inside unregistPacketListener.
        unregistPacketListener(this);
        registPacketListener(this);

		shouldPlayingSound = true;

        ServiceManager reporter = ForegroundAppSetting.getInstance().getChatManager();
        // When no chat manager is set, a new ServiceManager built on the application context sends
        // the order instead.
        if (reporter == null) reporter = new ServiceManager(getApplicationContext());
        reporter.sendOrder(28);

		Notifier connector = new Notifier(this);
		connector.cancelNotification();

		super.onResume();
	}
	
	@Override
	protected void onPause() {
		Logger.d(TAG, "onPause() ------>");
		// Errors while reporting are swallowed so that super.onPause still runs.
		try {
			shouldPlayingSound = false;

            ServiceManager reporter = ForegroundAppSetting.getInstance().getChatManager();
            if (reporter == null) reporter = new ServiceManager(getApplicationContext());
			reporter.sendOrder(29);
		}catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        // Rebinds the views and creates a fresh loading dialog. It then reattaches the listener
        // and runs the request again for the new intent's "waiter" extra.
        if (intent != null) intent.setExtrasClassLoader(getClassLoader());
        setIntent(intent);
        initView();
        initTask();
        initData();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
        // Teardown mirrors the cancel path: stop broadcasts, detach and cancel the request, and
        // drop queued retries.
        unregistPacketListener(this);

		mTBoWaiterInfo.setOnEventListener(null);
		mTBoWaiterInfo.cancel();
		mHandler.removeMessages(REQUEST_WAITER_INFO_KEY);
		try{
            BaseApplication.getInstance().removeActivity(this);
		}catch (Exception e){
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_left) {
			finish();
		} else if (v.getId() == R.id.check_history_msg) {
		    // If no shop was reported, openShop is false and shopId is 0.
		    Intent it = new Intent(this, HistoryMsgActivity.class);
	        it.putExtra("venderOrBrandName", venderOrBrandName);
	        it.putExtra("isOpenShop", openShop);
	        it.putExtra("shopId", shopId);
	        startActivity(it);
		}  else if (v.getId() == R.id.delete_history_msg) {
		    // This local dialog shadows the loading dialog field. Confirming deletes the
		    // conversation's messages, which are keyed by user pin and setting.name, and sets
		    // RESULT_OK for the caller.
		    final Dialog dialog = DialogUtils.createDialog(this, R.layout.dialog_ok_cancel);
		    dialog.setCanceledOnTouchOutside(true);
            TextView mMsg = (TextView) dialog.findViewById(R.id.dialog_msg);
            mMsg.setText("确定删除要清除与该用户的聊天记录吗？");
            Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
            Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
            
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    
                    setResult(Activity.RESULT_OK);
                    
                    setting.getUserStore().deleteChatMsgOfConversation(setting.userPin,
                            setting.name);
                    ToastUtils.show(getString(R.string.delete_history_success));
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
		    dialog.show();
		} else if (v.getId() == R.id.shop_btn) {
		    super.requestClick("a_sw_iv");
		    Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("category", "jump");
                jsonObject.put("des", "jshopMain");
                // Reads shopId from the last response body and embeds the JSON as the params query
                // of a custom-scheme URI opened with ACTION_VIEW. A JSONException only logs, and
                // nothing is started.
                jsonObject.put("shopId", String.valueOf(mTBoWaiterInfo.mIepWaiterInfo.body.shopId));
                jsonObject.put("sourceType", "im_dongodng");
                jsonObject.put("sourceValue", "");
                jsonObject.put("landPageId", "");
                String productUri = "openapp.mallapp://virtual?params=" + jsonObject.toString();
                intent.setData(Uri.parse(productUri));
                startActivity(intent);
                Logger.e(TAG, "ChatFragment JumpProductUri:" + productUri);
            }
            catch (JSONException e) {
                Logger.e(TAG, "ChatFragment Exception:" + e.toString());
            }
		} else if (v.getId() == R.id.tel_layout) {
		    createDialogOkCancle();
        }
		
	}
	
	
	/**
	 * Holds the number shown in the confirm dialog, so the OK listener can read it later when
	 * dialing.
	 */
	String tele = null;
	/**
	 * 客服电话提示框
	 */
	private void createDialogOkCancle() {
	    final Dialog dialog = DialogUtils.createDialog(this, R.layout.dialog_ok_cancel);
	    dialog.setCanceledOnTouchOutside(true);
        TextView mMsg = (TextView) dialog.findViewById(R.id.dialog_msg);
        // Cuts the tel_suffix text and everything after its first occurrence. For example, text
        // "N" + suffix + "rest" becomes "N". Text without the suffix is used whole.
        if (tel.getText().toString().contains(PopWaiterInforActivity.this.getString(R.string.tel_suffix))) {
            tele = tel.getText().toString().substring(0, tel.getText().toString().indexOf(PopWaiterInforActivity.this.getString(R.string.tel_suffix)));
        }
        else {
            tele = tel.getText().toString();
        }
        mMsg.setText("确认拨打电话"+tele+"?");
        Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
        Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in. The user still has
                // to place the call.
                intent.setData(Uri.parse("tel:"+tele));
                startActivity(intent);
            }
        });
        dialog.show();
        
        
    }

	private void initTask() {
		// Every outcome dismisses the loading dialog and sets the field to null. Data is shown
		// only for CODE_OK with a TBoWaiterInfo result and a successful response.
		mTBoWaiterInfo.setOnEventListener(new HttpTaskRunner.TaskEventListener() {
			@Override
			public void onFinished(Message msg) {
				if (msg.what == HttpTaskRunner.CODE_OK && msg.obj != null) {
					if (msg.obj instanceof TBoWaiterInfo) {
						if (mTBoWaiterInfo.responseSuccess()) {
							if (mTBoWaiterInfo.mIepWaiterInfo != null) {
								loadData(mTBoWaiterInfo.mIepWaiterInfo.body);
							}else {
							    showMsg("没有该客服的信息");
							    mDataEmptyTv.setVisibility(View.VISIBLE);
					            mPopInfoContantTv.setVisibility(View.GONE);
							}
	                        if (dialog != null) {
	                            dialog.dismiss();
	                            dialog = null;
	                          }
						} else {
	                        if (dialog != null) {
	                            dialog.dismiss();
	                            dialog = null;
	                          }
							String error = mTBoWaiterInfo.mErrorInfo;
							mDataEmptyTv.setVisibility(View.VISIBLE);
	                        mPopInfoContantTv.setVisibility(View.GONE);
							try{
								// An unsuccessful response also restarts the chat service for the
								// current pin. Any exception, such as a missing chat manager, is
								// printed and ignored.
								ForegroundAppSetting.getInstance().getChatManager().startServiceWithPin(ForegroundAppSetting.getInstance().userPin);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					} else {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                          }
					}
				} else {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                      }
				}
			}
		});
	}
	
	/**
	 * Fills the views and syncs the local store from one agent record. A null body returns early
	 * and leaves the screen unchanged.
	 */
	final void loadData(IepWaiterInfo.Body body) {
		if (body == null) {
			return;
		}

		// The phone row is shown only for a non-empty p400. Nothing here hides it again.
		if (!TextUtils.isEmpty(body.p400)) {
            telLin.setVisibility(View.VISIBLE);
            tel.setText(body.p400);
        }

		mDataEmptyTv.setVisibility(View.GONE);
        mPopInfoContantTv.setVisibility(View.VISIBLE);
		// The shop button and shop fields are set only when mshop is true. A later response
		// without mshop does not clear them.
		if (body.mshop) {
			mShopBtn.setVisibility(View.VISIBLE);
			openShop = true;
			shopId = body.shopId;
		}
		setting.alias = body.nickname;

		// Builds a chat-list entry from the response but keeps the status already stored for this
		// id, so saving does not reset it.
		IepChatList.Body chatListBody = new IepChatList.Body();
		chatListBody.id = body.id;
		chatListBody.status = setting.getUserStore().getConversationStatus(setting.userPin ,chatListBody.id);
		chatListBody.nickname = body.nickname;
		chatListBody.avatar = body.avatar;
		chatListBody.avatarLocal = body.avatarLocal;
		chatListBody.venderName = body.venderName;

		//update the local
		setting.getUserStore().saveOrUpdateConversationWaiter(setting.userPin ,chatListBody);
		setting.getUserStore().setConversationNickname(
				setting.userPin,body.id,body.nickname);

		mPopName.setText(body.nickname == null ? "" : body.nickname);
		mPopNum.setText(setting.name == null ? "" : setting.name);
		
		// Type 1 shows the vendor name. Any other type shows the brand name.
		if (body.type == 1) {
			mPopIntruduce.setText(body.venderName == null ? "" : body.venderName);
			venderOrBrandName = body.venderName;
		} else {//品牌
			// For history, a brand name from the stored conversation item is preferred over the
			// response. If the stored item exists but is not an IepChatList.Body, the previous
			// static value is kept.
			Object obj = setting.getUserStore().getConversationItem(ForegroundAppSetting.getInstance().userPin, setting.name);
			if (obj != null) {
				if (obj instanceof IepChatList.Body) {
				    venderOrBrandName = ((IepChatList.Body)obj).brandName;
				}
			}else {
				venderOrBrandName = body.brandName;
			}
			mPopIntruduce.setText(body.brandName == null ? "" : body.brandName);
		}
		
		// The cache is looked up by the local path. On a miss, the remote URL is downloaded and
		// the result is handled in mBitmapLoader's handler. An empty avatar URL leaves the image
		// unchanged.
		if (!TextUtils.isEmpty(body.avatar)) {
            Bitmap bm = BitmapCache.getInstance().getBitmap(body.avatarLocal);
            if (bm == null) {
                mBitmapLoader.loadBitmap(body.avatar);
            }
            else {
                mPopImg.setImageBitmap(bm);
            }
        }
	}

	/**
	 * Fills the request from the global settings and the "waiter" extra, executes it, then shows
	 * the loading dialog. Any exception is swallowed and leaves the screen as it is.
	 */
	final void requestWaiterInfor() {
		try{
		    Intent intent = getIntent();
		    
			mTBoWaiterInfo.uid = ForegroundAppSetting.getInstance().userPin;
			mTBoWaiterInfo.aid = ForegroundAppSetting.getInstance().userAid;
			mTBoWaiterInfo.waiter = intent.getStringExtra("waiter");
			mTBoWaiterInfo.execute();
			
			dialog.show();
		}catch (Exception e){
		}
	}
	
	 /**
	  * Sets the offline banner from the current connectivity. onNetOn and onNetoff below keep it
	  * updated afterwards.
	  */
	 public void intNetView() {
	        boolean isNetAvailable = isNetworkAvailable(this);
	        if (isNetAvailable) {
	            viewByWatchConnectivity.setVisibility(View.GONE);
	        } else {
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

    /**
     * Registers the receiver for the send and receive packet actions, then adds the listener. A
     * failed registration is printed, but the listener is still added.
     */
    public void registPacketListener(PacketListener packetListener) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("jd.im.sdk.packet.send_aura");
            filter.addAction("jd.im.sdk.packet.receive_aura");
            registerReceiver(mForegroundPacketRecevieBroadcast, filter);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        mForegroundPacketRecevieBroadcast.registerListener(packetListener);
    }

    public void unregistPacketListener(PacketListener packetListener) {
        try {
            unregisterReceiver(mForegroundPacketRecevieBroadcast);
        }
        catch (Exception e){}
        mForegroundPacketRecevieBroadcast.unregisterListener(packetListener);
    }

    @Override
    public void onHandlePacketMsg(BaseMessage message) {
        if (message != null && (message.type.equals(
                "m_answer") || message.type.equals("m_answer_seller"))) {

            if (SdkPrefs.getSoundMode(this,
                    setting.userPin) == 1 &&
                    shouldPlayingSound) {
                setting.playMessageSound();
            }
            if (SdkPrefs.getVibrationMode(this,
                    setting.userPin) == 1 &&
                    shouldPlayingSound) {
                VibratorUtil.vibrate(this);
            }
        }
    }

	/**
	 * Runs requestWaiterInfor again when it receives REQUEST_WAITER_INFO_KEY. Other message codes
	 * are ignored.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == REQUEST_WAITER_INFO_KEY) {
				requestWaiterInfor();
			}
		}
	};

}
