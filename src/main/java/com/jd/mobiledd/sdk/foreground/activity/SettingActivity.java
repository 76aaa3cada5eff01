/*
 * Shows the SDK's settings screen and keeps its switches in step with per-account values stored
 * through SdkPrefs under the current user pin from the ForegroundAppSetting singleton. initView
 * reads those values into Boolean fields and switch images, and onClick flips them, applies them
 * to the singleton and saves them back. Clearing recent chats, chat history and cache each wait
 * for a confirmation dialog, and a second dialog picks the auto-sleep hours and saves each choice
 * at once. From onResume the screen reports order 14 and from onPause order 15, and while resumed
 * it listens for packet broadcasts and plays sound or vibration for incoming answer messages.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.SdkPrefs;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.utils.DeviceInfo;
import com.jd.mobiledd.sdk.utils.DialogUtils;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.VibratorUtil;
import com.jd.mobiledd.sdk.utils.ToastUtils;

public class SettingActivity extends BaseActivity implements OnClickListener, PacketListener {

	/**
	 * Tag for the Logger calls in onResume and onPause.
	 */
	private final String TAG = SettingActivity.class.getSimpleName();

	private static Runnable pendingTask = new ToastCancelRunnable();
	static Toast mToast;
	/**
	 * Written by initView from the stored auto-sleep value and rewritten by the auto-sleep dialog
	 * each time a new option is picked.
	 */
	TextView AutoSleepNotice;
	private SharedPreferences mSharedPreferences;

	/**
	 * These four fields mirror stored 0/1 modes as booleans; initView replaces the defaults only
	 * when the stored values are 0 or 1, and onClick flips them on each tap.
	 */
	private Boolean bSwitchVibratorBtnCheckState = true; // 允许震动
	private Boolean bSwitchSoundBtnCheckState = true; // 允许声音
	private Boolean bSwitchNewMsgBtnCheckState = false; // 新消息通知, 默认false
	private Boolean bSwitchMoreMsgBtnCheckState = false; // 更多消息通知, 默认false
	private Boolean bAutoUpdateState = true; // 自动升级
	/**
	 * True only between onResume and onPause; onHandlePacketMsg checks it so packets handled while
	 * the screen is paused stay silent.
	 */
	private boolean shouldPlayingSound = true;
	/**
	 * One receiver instance is kept for the whole activity so unregistPacketListener removes the
	 * same object that registPacketListener added.
	 */
	private ForegroundPacketListenerBroadcast mForegroundPacketRecevieBroadcast = new ForegroundPacketListenerBroadcast();

	private RelativeLayout clearRrecentchat;
	private RelativeLayout clearAllChatmessage;
	private RelativeLayout clearCache;
	private RelativeLayout versioncoderel;
	private TextView versioncode;
	private TextView titleBar;
	private ImageView leftImage;
	private TextView settingMsg;
	private TextView settingChat;

	private ImageView newMessageNotice;// 新消息通知
	private ImageView MessageNoticeMore;// 更多消息通知
	private ImageView sound;// 声音
	private ImageView vibrate;// 震动
	private View autoSleepBtn;

	/**
	 * Must ask for no title before setContentView, since window features cannot be requested once
	 * content is set; the activity is also added to the application's list, which onDestroy
	 * undoes.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent()!=null){
			getIntent().setExtrasClassLoader(getClassLoader());
		}
		mSharedPreferences = getSharedPreferences("jd_im_sdk_client_preferences",Context.MODE_PRIVATE);
		// no title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_activity);
		BaseApplication.getInstance().addActivity(this);
		initView();
	}

	/**
	 * 设置界面 控件的初始化相关方法
	 */
	private void initView() {
		// Looks up every view, shows the stored auto-sleep notice and the switch states, and
		// attaches this activity as the click listener for all interactive views.
		versioncoderel = (RelativeLayout) findViewById(R.id.version_code_layout);
		versioncode = (TextView) findViewById(R.id.version_code);
		// Appends a fixed suffix to the app version, so an app version of 2.0 shows as 2.0.1.7.1.
		versioncode.setText(DeviceInfo.getAppVersion(this) + ".1.7.1");
		titleBar = (TextView) findViewById(R.id.title_bar_title);
		titleBar.setText("设置");
		leftImage = (ImageView) findViewById(R.id.title_bar_left_image);
		leftImage.setOnClickListener(this);
		settingMsg = (TextView) findViewById(R.id.setting_msg);
		settingChat = (TextView) findViewById(R.id.setting_chat);
		newMessageNotice = (ImageView) findViewById(R.id.new_message_notice);
		MessageNoticeMore = (ImageView) findViewById(R.id.message_notice_more);
		sound = (ImageView) findViewById(R.id.sound);
		vibrate = (ImageView) findViewById(R.id.vibrate);
		clearRrecentchat = (RelativeLayout) findViewById(R.id.clear_recent_chat);
		clearAllChatmessage = (RelativeLayout) findViewById(R.id.clear_all_chat_message);
		clearCache = (RelativeLayout) findViewById(R.id.clear_cache);
		autoSleepBtn = findViewById(R.id.auto_sleep_btn);
		AutoSleepNotice = (TextView) findViewById(R.id.auto_sleep_notice);
		// The stored value is a count of hours with 0 meaning never; any value other than 0, 1, 6,
		// 12 or 24 matches no case and leaves the notice text from the layout.
		switch (SdkPrefs.getIsInitSleep(this, ForegroundAppSetting.getInstance().userPin)) {
			case 0:
				AutoSleepNotice.setText("未使用咚咚时,不自动休眠");
				break;
			case 1:
				AutoSleepNotice.setText("超过1个小时未使用咚咚，则自动休眠，不接收消息");
				break;
			case 6:
				AutoSleepNotice.setText("超过6个小时未使用咚咚，则自动休眠，不接收消息");
				break;
			case 12:
				AutoSleepNotice.setText("超过12个小时未使用咚咚，则自动休眠，不接收消息");
				break;
			case 24:
				AutoSleepNotice.setText("超过24个小时未使用咚咚，则自动休眠，不接收消息");
				break;
		}
		autoSleepBtn.setOnClickListener(this);
		clearRrecentchat.setOnClickListener(this);
		clearAllChatmessage.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		newMessageNotice.setOnClickListener(this);
		MessageNoticeMore.setOnClickListener(this);
		sound.setOnClickListener(this);
		vibrate.setOnClickListener(this);

		// Every read uses the current user pin, so each account keeps its own settings; 1 means on
		// and 0 off.
		int int_bSoundEnabled = SdkPrefs.getSoundMode(this, ForegroundAppSetting.getInstance().userPin);
		int int_bFilterMsgEnabled = SdkPrefs.getNewMessageMode(this, ForegroundAppSetting.getInstance().userPin);
		int int_bAnyMsgEnable = SdkPrefs.getMessageMoreMode(this, ForegroundAppSetting.getInstance().userPin);
		int int_bVibratorEnabled = SdkPrefs.getVibrationMode(this, ForegroundAppSetting.getInstance().userPin);
		int int_bAutoUpdateEnable = SdkPrefs.getAutoUpdate(this, ForegroundAppSetting.getInstance().userPin);

		// 发声和震动图片切换
		if (int_bSoundEnabled == 1 && int_bVibratorEnabled == 1) {
			bSwitchVibratorBtnCheckState = true;
			bSwitchSoundBtnCheckState = true;
			sound.setImageResource(R.drawable.switch_on);
			vibrate.setImageResource(R.drawable.switch_on);
		} else if (int_bSoundEnabled == 0 && int_bVibratorEnabled == 1) {
			sound.setImageResource(R.drawable.switch_off);
			bSwitchSoundBtnCheckState = false;
			bSwitchVibratorBtnCheckState = true;
			vibrate.setImageResource(R.drawable.switch_on);
		} else if (int_bSoundEnabled == 1 && int_bVibratorEnabled == 0) {
			bSwitchVibratorBtnCheckState = false;
			sound.setImageResource(R.drawable.switch_on);
			bSwitchSoundBtnCheckState = true;
			vibrate.setImageResource(R.drawable.switch_off);
		} else if (int_bSoundEnabled == 0 && int_bVibratorEnabled == 0) {
			bSwitchSoundBtnCheckState = false;
			sound.setImageResource(R.drawable.switch_off);
			bSwitchVibratorBtnCheckState = false;
			vibrate.setImageResource(R.drawable.switch_off);
		}

		// 新消息和更多消息提示切换
		if (int_bFilterMsgEnabled == 1 && int_bAnyMsgEnable == 1) {
			bSwitchNewMsgBtnCheckState = true;
			bSwitchMoreMsgBtnCheckState = true;
			newMessageNotice.setImageResource(R.drawable.switch_on);
			MessageNoticeMore.setImageResource(R.drawable.switch_on);
		} else if (int_bFilterMsgEnabled == 0 && int_bAnyMsgEnable == 1) {
			newMessageNotice.setImageResource(R.drawable.switch_off);
			bSwitchNewMsgBtnCheckState = false;
			bSwitchMoreMsgBtnCheckState = true;
			MessageNoticeMore.setImageResource(R.drawable.switch_on);
		} else if (int_bFilterMsgEnabled == 1 && int_bAnyMsgEnable == 0) {
			bSwitchMoreMsgBtnCheckState = false;
			newMessageNotice.setImageResource(R.drawable.switch_on);
			bSwitchNewMsgBtnCheckState = true;
			MessageNoticeMore.setImageResource(R.drawable.switch_off);
		} else if (int_bFilterMsgEnabled == 0 && int_bAnyMsgEnable == 0) {
			bSwitchMoreMsgBtnCheckState = false;
			newMessageNotice.setImageResource(R.drawable.switch_off);
			bSwitchNewMsgBtnCheckState = false;
			MessageNoticeMore.setImageResource(R.drawable.switch_off);
		}

		// Any stored value other than 1 counts as off.
		if (int_bAutoUpdateEnable == 1) {
			bAutoUpdateState = true;
		} else {
			bAutoUpdateState = false;
		}
	}

	/**
	 * @param ibtnStatus
	 *            按键UI实例指针
	 * @param state
	 *            图片资源id
	 */
	private void initBtnStatus(final ImageView ibtnStatus, final int state) {
		ibtnStatus.setImageResource(state);
	}

	/**
	 * 设置界面 按钮或其他控件 点击事件触发方法
	 */
	@Override
	public void onClick(final View v) {
		// Each switch flips its field and updates the ForegroundAppSetting singleton for the running
		// session. It then saves the value for the account in SdkPrefs. Both writes are
		// needed, or the screen and the stored value drift apart on the next load.
		int id = v.getId();
		// Each branch matches one view id; the back image closes the screen, the three clear rows
		// only open a confirmation dialog, and the work runs from the dialog's OK button.
		if (id == R.id.title_bar_left_image) {
			finish();
		} else if (id == R.id.clear_recent_chat) { // 清空会话列表
			creatDialog("清空会话列表后,聊天记录依然保留,确定清空?", new DialogClickListener() {

				@Override
				public void onClick(final View v) {
					// A result of -1 means the clear failed; any other result is reported as done.
					if (JdImSdkWrapper.clearRecentChat() != -1) {
						ToastUtils.show("清空完毕");
					} else {
						ToastUtils.show("操作失败,稍后重试");
					}
				}

			});
		} else if (id == R.id.clear_all_chat_message) { // 清空本地聊天记录
			creatDialog("确定要清空本地所有聊天记录?", new DialogClickListener() {

				@Override
				public void onClick(final View v) {
					if (JdImSdkWrapper.clearChatMsg() != -1) {
						ToastUtils.show("清空完毕");
					} else {
						ToastUtils.show("操作失败,稍后重试");
					}
				}

			});
		} else if (id == R.id.clear_cache) { // 清除本地消息缓存
			creatDialog("清除后，本地聊天记录中的图片等多媒体消息将被删除,确定清除?", new DialogClickListener() {

				@Override
				public void onClick(final View v) {
					// No result is checked here, so the done message is shown whatever clearCache
					// returns; updateImageAutoDownLoad is also given "0" as part of the same
					// action.
					JdImSdkWrapper.clearCache();
					JdImSdkWrapper.updateImageAutoDownLoad("0");
					ToastUtils.show("清空完毕");
				}

			});
		} else if (id == R.id.sound) { // 设置发声是否提醒
			// Toggle first, then apply the new state, so a tap on an on switch turns it off and
			// the reverse.
			if (bSwitchSoundBtnCheckState) {
				bSwitchSoundBtnCheckState = false;
			} else
				bSwitchSoundBtnCheckState = true;
			if (bSwitchSoundBtnCheckState) {
				ForegroundAppSetting.getInstance().setSoundEnabled(1);
				// Turning sound on plays the message sound once at once, letting the user hear the
				// choice.
				ForegroundAppSetting.getInstance().playMessageSound();
				sound.setImageResource(R.drawable.switch_on);
				SdkPrefs.setSoundMode(this, ForegroundAppSetting.getInstance().userPin, 1);
			} else {
				ForegroundAppSetting.getInstance().setSoundEnabled(0);
				sound.setImageResource(R.drawable.switch_off);
				SdkPrefs.setSoundMode(this, ForegroundAppSetting.getInstance().userPin, 0);
			}
		} else if (id == R.id.vibrate) { // 设置震动是否振动
			if (bSwitchVibratorBtnCheckState) {
				bSwitchVibratorBtnCheckState = false;
			} else
				bSwitchVibratorBtnCheckState = true;
			if (bSwitchVibratorBtnCheckState) {
				ForegroundAppSetting.getInstance().setVibratorEnabled(1);
				vibrate.setImageResource(R.drawable.switch_on);
				// Turning vibration on vibrates once at once, as a sample of the new setting.
				VibratorUtil.vibrate(this);
				SdkPrefs.setVibrationMode(this, ForegroundAppSetting.getInstance().userPin,
						1);
			} else {
				ForegroundAppSetting.getInstance().setVibratorEnabled(0);
				vibrate.setImageResource(R.drawable.switch_off);
				SdkPrefs.setVibrationMode(this, ForegroundAppSetting.getInstance().userPin, 0);
			}
		} else if (id == R.id.new_message_notice) { // 新消息通知
			if (bSwitchNewMsgBtnCheckState) {
				bSwitchNewMsgBtnCheckState = false;
			} else
				bSwitchNewMsgBtnCheckState = true;
			if (bSwitchNewMsgBtnCheckState) {
				// The new-message switch drives setFilterMsgEnabled, while the more-messages
				// switch below drives setAnyMsgEnabled.
				ForegroundAppSetting.getInstance().setFilterMsgEnabled(1);
				newMessageNotice.setImageResource(R.drawable.switch_on);
				SdkPrefs.setNewMessageMode(this, ForegroundAppSetting.getInstance().userPin, 1);
			} else {
				ForegroundAppSetting.getInstance().setFilterMsgEnabled(0);
				newMessageNotice.setImageResource(R.drawable.switch_off);
				SdkPrefs.setNewMessageMode(this, ForegroundAppSetting.getInstance().userPin, 0);
			}
		} else if (id == R.id.message_notice_more) { // 更多消息通知
			if (bSwitchMoreMsgBtnCheckState) {
				bSwitchMoreMsgBtnCheckState = false;
			} else
				bSwitchMoreMsgBtnCheckState = true;
			if (bSwitchMoreMsgBtnCheckState) {
				ForegroundAppSetting.getInstance().setAnyMsgEnabled(1);
				MessageNoticeMore.setImageResource(R.drawable.switch_on);
				SdkPrefs.setMessageMoreMode(this, ForegroundAppSetting.getInstance().userPin, 1);
			}else{
				ForegroundAppSetting.getInstance().setAnyMsgEnabled(0);
				MessageNoticeMore.setImageResource(R.drawable.switch_off);
				SdkPrefs.setMessageMoreMode(this, ForegroundAppSetting.getInstance().userPin, 0);
			}
		} else if (id == R.id.auto_sleep_btn) { // 自动休眠
			// Opens the auto-sleep choice dialog with its title text; the notice row is then
			// updated from inside that dialog.
			creatDialogAutoUpdate("自动休眠");
		}
	}

	/**
	 * Activity 的事件回调 当界面启动或恢复时被调用
	 */
	@Override
	protected void onResume() {
		Logger.d(TAG, "onResume() ------>");
		// Unregistering first keeps repeated resumes from registering the receiver twice; on the
		// first resume nothing is registered yet and unregistPacketListener swallows the resulting
		// exception.
		unregistPacketListener(this);
		registPacketListener(this);
		shouldPlayingSound = true;
		// 发送type = 14
		ServiceManager activityStateReporter = ForegroundAppSetting.getInstance().getChatManager();
		// Falls back to a new ServiceManager built on the application context when the singleton
		// has no chat manager, so order 14 is sent in either case.
		if (activityStateReporter == null) {
			activityStateReporter = new ServiceManager(getApplicationContext());
		}
		activityStateReporter.sendOrder(14);
		// Any pending message notification is cleared on every resume.
		Notifier connector = new Notifier(SettingActivity.this);
		connector.cancelNotification();
		super.onResume();
	}

	/**
	 * Activity 的事件回调 当界面失去焦点时被调用
	 */
	@Override
	protected void onPause() {
		Logger.d(TAG, "onPause() ------>");
		// The try block makes sure a failure while reporting order 15 still reaches super.onPause,
		// which Android requires to be called.
		try {
			shouldPlayingSound = false;
			// 发送type = 15
			ServiceManager activityStateReporter = ForegroundAppSetting.getInstance().getChatManager();
			if (activityStateReporter == null) {
				activityStateReporter = new ServiceManager(getApplicationContext());
			}
			activityStateReporter.sendOrder(15);
		} catch (Exception e) {
		}
		super.onPause();
	}

	/**
	 * Activity 的事件回调 当界面销毁时被调用
	 */
	@Override
	protected void onDestroy() {
		// Undoes onCreate's addActivity and drops the packet receiver, which stays registered
		// after onPause until this point.
		BaseApplication.getInstance().removeActivity(this);
		unregistPacketListener(this);
		super.onDestroy();
	}

	/**
	 * 弹出框确定事件的回调接口
	 */

	interface DialogClickListener {
		/**
		 * Run by creatDialog only after the user confirms with the OK button.
		 */
		void onClick(View v);
	}

	// 弹出框方法
	private void creatDialog(final String message, final DialogClickListener listener) {
		// The dialog closes on OK, on Cancel or on a tap outside it; only OK runs the listener.
		final Dialog dialog = DialogUtils.createDialog(this, R.layout.dialog_confirm);
		dialog.setCanceledOnTouchOutside(true);
		TextView messageTv = (TextView) dialog.findViewById(R.id.dialog_message);
		messageTv.setText(message);
		Button ensureBtn = (Button) dialog.findViewById(R.id.dialog_ok);
		Button cancelBtn = (Button) dialog.findViewById(R.id.dialog_cancel);
		ensureBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Dismisses before running the listener, so the toast from the action appears
				// after the dialog has closed.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}

		});
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				dialog.dismiss();
			}

		});
		dialog.show();
	}

	/**
	 * Shows the auto-sleep options with the stored hours preselected; every pick is saved at once,
	 * and only Cancel or a tap outside closes the dialog.
	 */
	private void creatDialogAutoUpdate(final String message) {
		final Dialog dialog = DialogUtils.createDialog(this, R.layout.dialog_auto_sleep);
		dialog.setCanceledOnTouchOutside(true);
		TextView messageTv = (TextView) dialog.findViewById(R.id.dialog_message);
		messageTv.setText(message);
		RadioGroup mRadioGroup = (RadioGroup) dialog.findViewById(R.id.auto_sleep_radio_group);
		// A stored value outside 0, 1, 6, 12 and 24 leaves no option checked.
		switch (SdkPrefs.getIsInitSleep(this, ForegroundAppSetting.getInstance().userPin)) {
			case 0:
				RadioButton JustForCatButton = (RadioButton) dialog
						.findViewById(R.id.auto_sleep_never);
				JustForCatButton.setChecked(true);
				break;
			case 1:
				RadioButton OneHourButton = (RadioButton) dialog.findViewById(R.id.auto_sleep_one_hour);
				OneHourButton.setChecked(true);
				break;
			case 6:
				RadioButton SixHourButton = (RadioButton) dialog.findViewById(R.id.auto_sleep_six_hours);
				SixHourButton.setChecked(true);
				break;
			case 12:
				RadioButton TwelveHourButton = (RadioButton) dialog
						.findViewById(R.id.auto_sleep_twelve_hours);
				TwelveHourButton.setChecked(true);
				break;
			case 24:
				RadioButton TwentyFourHourButton = (RadioButton) dialog
						.findViewById(R.id.auto_sleep_twenty_four_hours);
				TwentyFourHourButton.setChecked(true);
				break;
		}
		// Attached only after the preselection above, so checking the stored option does not
		// trigger a save.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final RadioGroup group, final int checkedId) {
				// 获取用户所选中的radioButton对象
				RadioButton choiceBtn = (RadioButton) dialog.findViewById(group
						.getCheckedRadioButtonId());
				// Maps the checked option to hours and saves it; choosing the six-hour option
				// stores 6 and builds the notice from that button's label text.
				int checkedButtonId = group.getCheckedRadioButtonId();
				if (checkedButtonId == R.id.auto_sleep_never) {
					// The never option uses fixed text instead of the button label, because there
					// is no hour count to insert.
					AutoSleepNotice.setText("未使用咚咚时，不自动休眠");
					SdkPrefs.setIsInitSleep(SettingActivity.this,
							ForegroundAppSetting.getInstance().userPin, 0);
				} else if (checkedButtonId == R.id.auto_sleep_one_hour) {
					SdkPrefs.setIsInitSleep(SettingActivity.this,
							ForegroundAppSetting.getInstance().userPin, 1);
					AutoSleepNotice.setText("超过" + choiceBtn.getText()
							+ "未使用咚咚，则自动休眠，不接收消息");
				} else if (checkedButtonId == R.id.auto_sleep_six_hours) {
					SdkPrefs.setIsInitSleep(SettingActivity.this,
							ForegroundAppSetting.getInstance().userPin, 6);
					AutoSleepNotice.setText("超过" + choiceBtn.getText()
							+ "未使用咚咚，则自动休眠，不接收消息");
				} else if (checkedButtonId == R.id.auto_sleep_twelve_hours) {
					SdkPrefs.setIsInitSleep(SettingActivity.this,
							ForegroundAppSetting.getInstance().userPin, 12);
					AutoSleepNotice.setText("超过" + choiceBtn.getText()
							+ "未使用咚咚，则自动休眠，不接收消息");
				} else if (checkedButtonId == R.id.auto_sleep_twenty_four_hours) {
					SdkPrefs.setIsInitSleep(SettingActivity.this,
							ForegroundAppSetting.getInstance().userPin, 24);
					AutoSleepNotice.setText("超过" + choiceBtn.getText()
							+ "未使用咚咚，则自动休眠，不接收消息");
				}
			}
		});
		// The dialog has no OK button here since choices are already saved; Cancel only closes it.
		Button cancelBtn = (Button) dialog.findViewById(R.id.dialog_cancel);

		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				dialog.dismiss();
			}

		});
		dialog.show();

	}

	/**
	 * Network state changes need no action on this screen.
	 */
	@Override
	public void onNetOn() {
	}

	@Override
	public void onNetoff() {
	}

	/**
	 * Listens for both the send and receive packet actions; the listener is added to the receiver
	 * even when registerReceiver throws.
	 */
	public void registPacketListener(final PacketListener listener) {

		try {
			IntentFilter intentFilterSendPacket = new IntentFilter();
			intentFilterSendPacket.addAction("jd.im.sdk.packet.send_aura");
			intentFilterSendPacket.addAction("jd.im.sdk.packet.receive_aura");
			this.registerReceiver(mForegroundPacketRecevieBroadcast, intentFilterSendPacket);

		} catch (Exception e) {
			e.printStackTrace();
		}
		mForegroundPacketRecevieBroadcast.registerListener(listener);
	}

	/**
	 * unregisterReceiver throws when the receiver is not registered, which happens on the first
	 * onResume; that exception is ignored so the listener is still removed.
	 */
	public void unregistPacketListener(final PacketListener listener) {
		try {
			this.unregisterReceiver(mForegroundPacketRecevieBroadcast);

		} catch (Exception e) {
		}
		mForegroundPacketRecevieBroadcast.unregisterListener(listener);
	}

	@Override
	public void onHandlePacketMsg(final BaseMessage message) {

		// Null messages are ignored.
		if (message == null) {
			return;
		}
		// Only the two answer message types produce an alert; every other packet type is ignored
		// here.
		if (message.type.equals("m_answer")
				|| message.type.equals("m_answer_seller")) {

			// Reads the stored mode for each packet instead of the Boolean fields, so the alert
			// follows the saved setting even if it changed elsewhere.
			if (SdkPrefs.getSoundMode(this, ForegroundAppSetting.getInstance().userPin) // 是否播放声音
					== 1
					&& shouldPlayingSound) {
				ForegroundAppSetting.getInstance().playMessageSound();
			}

			if (SdkPrefs.getVibrationMode(this, ForegroundAppSetting.getInstance().userPin) // 是否震动
					== 1
					&& shouldPlayingSound) {
				VibratorUtil.vibrate(this);
			}

		}

	}
}
