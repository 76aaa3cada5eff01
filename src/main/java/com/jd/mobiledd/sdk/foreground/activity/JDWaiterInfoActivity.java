/*
 * Provides the contact-service screen with three actions: clearing the stored conversation after a
 * confirm dialog, opening JDHistoryMsgActivity, and going back. A confirmed clear arrives through
 * onPositiveOption, which deletes the user's messages for "jdserver.com" and sets RESULT_OK. While
 * the activity is alive it receives packet broadcasts and raises a sound or vibration for reply
 * messages, with shouldPlayingSound muting them between onPause and onResume.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.SdkPrefs;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.Fragment.TwoOptionsDialogFragment;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.utils.DialogUtils;
import com.jd.mobiledd.sdk.utils.VibratorUtil;

/**
 * 页面名描述：联系客服界面
 */
public class JDWaiterInfoActivity extends BaseActivity implements
        DialogInterface.OnCancelListener, View.OnClickListener, TwoOptionsDialogFragment.OptionCallback, PacketListener {

    /**
     * Its cancel listener is this activity, so cancelling the dialog reveals mEmpty in onCancel.
     */
    private Dialog mProgressDialog;

    private TextView mEmpty;

    /**
     * Read once at field initialisation, so the singleton must exist before this activity is
     * created.
     */
    private ForegroundAppSetting mSetting = ForegroundAppSetting.getInstance();

    /**
     * Cleared in onPause and set in onResume. The receiver is not unregistered on pause, so this
     * flag is what silences alerts while the activity is in the background.
     */
    private boolean shouldPlayingSound = true;

    //广播接收器
    private ForegroundPacketListenerBroadcast mForegroundPacketRecevieBroadcast = new ForegroundPacketListenerBroadcast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() != null) {
            getIntent().setExtrasClassLoader(getClassLoader());
        }
        // 去掉默认的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_waiter_info);
        // Registered with the application's activity list here and removed in onDestroy.
        BaseApplication.getInstance().addActivity(this);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        findViewById(R.id.title_back).setOnClickListener(this);

        mProgressDialog = DialogUtils.createDialog(this, R.layout.dialog_progress);
        mProgressDialog.setOnCancelListener(this);

        mEmpty = (TextView) findViewById(R.id.waiter_empty);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null) {
            // A reused instance receives its new intent here; the class loader is set for the same
            // reason as in onCreate.
            intent.setExtrasClassLoader(getClassLoader());
        }
    }

    @Override
    protected void onDestroy() {
        unregistPacketListener(this);
        super.onDestroy();
        try {
        	// Wrapped so a failure in the application's activity list cannot interrupt
        	// destruction.
        	BaseApplication.getInstance().removeActivity(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        mEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
    	int id = v.getId();
    	if(id == R.id.clear_history)
    	{
    		// 清空聊天历史
            TwoOptionsDialogFragment dialog = new TwoOptionsDialogFragment(getString(R.string.clear_history_confirm),this);
            try
            {
            	// Fragment show can throw IllegalStateException once state has been saved; the
            	// click is then dropped silently.
            	dialog.show(getSupportFragmentManager(), "");
            }catch(Exception e){}

    	}else if(id == R.id.view_history)
    	{
    		// 查看历史消息
            Intent intent = new Intent(JDWaiterInfoActivity.this, JDHistoryMsgActivity.class);
            // A plain startActivity; the history screen reads the same store, so messages cleared
            // here are absent there.
            startActivity(intent);
    	}else if(id == R.id.title_back)
    	{
    		// 返回
            finish();
    	}
    }

    @Override
    public void onPositiveOption() {
        // Lets a caller that started this screen for a result learn that history was cleared.
        setResult(RESULT_OK);
        mSetting.getUserStore().deleteChatMsgOfConversation(mSetting.userPin, "jdserver.com");
    }

    @Override
    public void onNegativeOption() {
    }

    @Override
    public void onNetOn() {

    }

    @Override
    public void onNetoff() {

    }

    @Override
    protected void onResume() {
        // Unregistering first keeps a second resume from registering the same receiver twice,
        // since onPause here leaves it registered.
        unregistPacketListener(this);
        registPacketListener(this);
        shouldPlayingSound = true;
        ServiceManager reporter = ForegroundAppSetting.getInstance().getChatManager();
        if(reporter == null)
        {
            reporter = new ServiceManager(getApplicationContext());
        }
        // Same reporter fallback as on the other screens, with this screen's own resume and pause
        // codes.
        reporter.sendOrder(24);
        new Notifier(this).cancelNotification();
        super.onResume();
    }

    @Override
    protected void onPause() {
      try{
        shouldPlayingSound = false;
        ServiceManager reporter = ForegroundAppSetting.getInstance().getChatManager();
        if(reporter == null)
        {
            reporter = new ServiceManager(getApplicationContext());
        }
        reporter.sendOrder(25);
      }catch(Exception e){}
        super.onPause();
    }
    /********************************** send / receive ***********************************/
    public void registPacketListener(PacketListener listener)
    {
        try
        {
            IntentFilter broadMsgFilter = new IntentFilter();
            broadMsgFilter.addAction("jd.im.sdk.packet.send_aura");
            broadMsgFilter.addAction("jd.im.sdk.packet.receive_aura");
            registerReceiver(mForegroundPacketRecevieBroadcast, broadMsgFilter);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        mForegroundPacketRecevieBroadcast.registerListener(listener);
    }

    public void unregistPacketListener(PacketListener listener)
    {
        try
        {
            // Throws if the receiver is not currently registered, for example on the first
            // onResume, and the empty catch absorbs that.
            unregisterReceiver(mForegroundPacketRecevieBroadcast);
        }catch(Exception e){}

        mForegroundPacketRecevieBroadcast.unregisterListener(listener);
    }

    @Override
    public void onHandlePacketMsg(BaseMessage message) {
        if(null == message)
            return;
        // Reply types alone trigger alerts; each alert needs its per-user preference equal to 1
        // and the activity in the foreground.
        if(message.type.equals("m_answer") || message.type.equals("m_answer_seller"))
        {
            if( SdkPrefs.getSoundMode(this, mSetting.userPin) == 1)
            {
                if(shouldPlayingSound)
                    mSetting.playMessageSound();
            }

            if(SdkPrefs.getVibrationMode(this, mSetting.userPin) == 1)
            {
                if(shouldPlayingSound)
                VibratorUtil.vibrate(this);
            }
        }
    }
}
