/*
 * Shows past chat messages fetched over HTTP page by page, with each further page added above the
 * rows already shown when the user pulls the list down. onCreate builds the views, then initData
 * creates the adapter and loading dialog and requests page 1, and initTask installs the callback
 * that turns each response into message objects through envelopeData. The page counter is shared
 * by the pull listener, the callback and the cancel handler: a pull raises it, and a failed or
 * cancelled request lowers it again. While resumed, the activity also listens for packet
 * broadcasts to vibrate or play a sound on incoming answers, and it switches the audio mode from
 * proximity sensor readings.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.SdkPrefs;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.foreground.adapter.HistoryMessageAdapter;
import com.jd.mobiledd.sdk.foreground.view.ViewByWatchConnectivity;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoGetHistory;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetHistory;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.utils.DialogUtils;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.VibratorUtil;
import com.jd.mobiledd.sdk.utils.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 历史消息界面 <br/>
 */
public class HistoryMsgActivity extends BaseActivity implements SensorEventListener, View.OnClickListener, PacketListener {

    private static final int ANSWER_MSG = 17;
    /**
     * Channel value that envelopeData maps to chatMsgType 3 for both directions of message.
     */
    private static final int AUDIO_MAG = 16;
    private static final int COMMON_MAG = 14;
    private static final int INCREMENTAL = 10;
    private static final int OFFLINE_MAG = 15;
    private static int DELAY = 1000;

    private ForegroundAppSetting setting = ForegroundAppSetting.getInstance();
    private HistoryMessageAdapter mChatAdapter;
    private ImageView mRightTitlebarIv;
    private LinearLayout speekModeLl;
    private TextView speekModeTv, mCenterTitlebarTextView;
    private ImageView speekModeCloseIv, shop_btn;
    private View mViewTitleBar, mLeftTitlebarButton;
    /**
     * Backing list handed to the adapter; it is created once and cleared, not replaced, when a new
     * intent arrives.
     */
    private List<Object> mChatDataArrays;
    private ViewByWatchConnectivity viewByWatchConnectivity;
    private int refreshMsgNum = 0;
    PullToRefreshListView mChatListView;
    Dialog dialog;
    TBoGetHistory mTBoGetHistory = new TBoGetHistory();
    /**
     * Page to request next; it starts at 1, rises on each pull and falls back by one when a
     * request fails or is cancelled.
     */
    int page = 1;
    private boolean openShop;
    int shopId;
    private int mRetryTimeMax = 2;
    /**
     * Counts down once per failed response and is not reset on success. Starting from 2, the first
     * two failures only close the dialog, and the third and later ones show an error text.
     */
    int mRetryTime = mRetryTimeMax;

    /**
     * What code used to drop pending reload messages from mHandler on cancel, destroy and when
     * retries run out.
     */
    public final int REQUEST_HISTORY_MSG_KEY = 11;   // 获取历史消息

    /**
     * Each message reloads the current page. Once mRetryTime has reached 0, further pending
     * messages of that code are dropped and the pull spinner is stopped.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            loadHistory(page);
            if (mRetryTime == 0) {
                mHandler.removeMessages(REQUEST_HISTORY_MSG_KEY);
                mChatListView.onRefreshComplete();
            }
        }
    };

    /**
     * Orders messages oldest first by the milliseconds of each timestamp (DateUtils.toTimestamp, 0
     * when unparsable). Both items must be BaseMessage, or the cast throws ClassCastException.
     */
    private static class TimeComparator implements Comparator<Object> {

        @Override
        public int compare(Object leftV, Object rightV) {
            BaseMessage left = (BaseMessage) leftV;
            BaseMessage right = (BaseMessage) rightV;

            String time1Str = String.valueOf(DateUtils.toTimestamp(left.timestamp));
            String time2Str = String.valueOf(DateUtils.toTimestamp(right.timestamp));

            long time1 = Long.valueOf(time1Str);
            long time2 = Long.valueOf(time2Str);
            // Compares explicitly instead of subtracting, so a large gap between two long times
            // cannot overflow an int result. For example 2000 against 1000 gives 1, placing the
            // 2000 item after.
            return time1 > time2 ? 1 : (time1 == time2 ? 0 : -1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // Sets the class loader before any extras are read, so parcelled extras are
            // unmarshalled with the app's own classes.
            getIntent().setExtrasClassLoader(getClassLoader());
        }
        // A window feature has to be requested before setContentView adds content, so this call
        // must stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_history_msg);
        BaseApplication.getInstance().addActivity(this);
        // initData needs the list view found by initView, so the views are built first.
        initView();
        initData();
        initTask();
    }

    private void initTask() {
        mTBoGetHistory.setOnEventListener(new HttpTaskRunner.TaskEventListener() {
            @Override
            public void onFinished(Message message) {
                // Only a successful transport result that carries an object is examined further;
                // every other outcome goes to the last branch.
                if (message.what == HttpTaskRunner.CODE_OK && message.obj != null) {
                    if (message.obj instanceof TBoGetHistory) {
                        // The refresh spinner is stopped here and when the request fails. A result
                        // of another type leaves it as it is.
                        mChatListView.onRefreshComplete();
                        if (mTBoGetHistory.responseSuccess()) {
                            IepGetHistory mHistoryDetail = mTBoGetHistory.mIepGetHistory;
                            // An empty or missing body means there is nothing older to load, so
                            // pulling is turned off for this screen.
                            if (mHistoryDetail != null && mHistoryDetail.body != null && mHistoryDetail.body.size() > 0) {
                                envelopeData(mHistoryDetail);
                            } else {
                                showMsg("没有历史消息了");
                                mChatListView.setMode(PullToRefreshBase.Mode.DISABLED);
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        } else {
                            // A response marked unsuccessful also steps page back, so the same
                            // page is asked for again on the next pull.
                            page--;
                            // Post-decrement: the test uses the old count. With the start value 2
                            // the counts tested are 2, 1, 0, so the error text first appears on
                            // the third failure.
                            if (mRetryTime-- > 0) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                            } else {
                                if (dialog != null) {
                                    dialog.dismiss();
                                    dialog = null;
                                }
                                // The server's own error text is preferred; the fixed fallback
                                // covers an empty or null one.
                                String msg = mTBoGetHistory.mErrorInfo;
                                if (!TextUtils.isEmpty(msg)) {
                                    showMsg(msg);
                                } else {
                                    showMsg("历史消息加载失败啦");
                                }
                            }
                        }
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                } else {
                    mChatListView.onRefreshComplete();
                    // The page was not loaded, so the next pull asks for it again.
                    page--;
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            }
        });
    }

    /**
     * Refills the request with the current user identity from the shared setting each time, since
     * a new intent or login may have changed it. Any exception raised while filling or starting
     * the request is dropped.
     */
    final void loadHistory(int page) {
        try {
            mTBoGetHistory.uid = ForegroundAppSetting.getInstance().userPin;
            mTBoGetHistory.aid = ForegroundAppSetting.getInstance().userAid;
            mTBoGetHistory.waiter = ForegroundAppSetting.getInstance().name;
            mTBoGetHistory.page = page;
            mTBoGetHistory.execute();
        } catch (Exception e) {
        }
    }

    private void initData() {
        if (mChatDataArrays == null) {
            mChatDataArrays = new ArrayList<Object>();
        }
        mChatAdapter = new HistoryMessageAdapter(this, mChatListView.getRefreshableView(), mChatDataArrays, speekModeLl, speekModeTv);
        mChatListView.setAdapter(mChatAdapter);
        mChatListView.setOnScrollListener(new GridViewOnScrollListener());
        // The loading dialog is shown only for the first page; later pages rely on the pull
        // spinner.
        dialog = DialogUtils.createDialog(this, R.layout.dialog_loading);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Clearing the listener first keeps a late result of the cancelled request from
                // touching the list or page counter.
                mTBoGetHistory.setOnEventListener(null);
                mTBoGetHistory.cancel();
                // The page was not loaded, so the next pull asks for it.
                page--;
                mHandler.removeMessages(REQUEST_HISTORY_MSG_KEY);
                showMsg("请求被取消");
            }
        });
        // Without a user pin there is no one to ask history for, so nothing is requested and no
        // dialog appears.
        if (mChatDataArrays != null && setting.userPin != null) {
            loadHistory(page);
            dialog.show();
        }
    }

    private void initView() {
        mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        mProximiny = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mViewTitleBar = findViewById(R.id.title_bar);
        mLeftTitlebarButton = findViewById(R.id.titlebar_left_button);
        mLeftTitlebarButton.setOnClickListener(this);
        mCenterTitlebarTextView = (TextView) findViewById(R.id.titlebar_center_text);
        Intent data = getIntent();
        // shopId falls back to 0 when the intent lacks it, and the shop button appears only when
        // isOpenShop is true.
        openShop = data.getBooleanExtra("isOpenShop", false);
        shopId = data.getIntExtra("shopId", 0);
        mCenterTitlebarTextView.setText("历史消息");
        mRightTitlebarIv = (ImageView) findViewById(R.id.titlebar_right_image);
        mRightTitlebarIv.setVisibility(View.GONE);
        mChatListView = (PullToRefreshListView) findViewById(R.id.chat_list_view);
        mChatListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pre-increment: page 1 is loaded at start, so the first pull asks for page 2.
                // A failed request steps page back. Cancelling the loading dialog clears the
                // listener, so it is set again here.
                initTask();
                loadHistory(++page);
            }
        });
        if (openShop) {
            shop_btn = (ImageView) findViewById(R.id.shop_button);
            shop_btn.setVisibility(View.VISIBLE);
            shop_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent jump = new Intent();
                    jump.setAction("android.intent.action.VIEW");
                    // Builds a deep link whose params query holds this JSON text. If any put
                    // throws, the exception is dropped and nothing is started.
                    JSONObject params = new JSONObject();
                    try {
                        params.put("category", "jump");
                        params.put("des", "jshopMain");
                        params.put("shopId", String.valueOf(shopId));
                        params.put("sourceType", "im_dongodng");
                        params.put("sourceValue", "");
                        params.put("landPageId", "");
                        jump.setData(Uri.parse("openapp.jdmobile://virtual?params=" + params.toString()));
                        startActivity(jump);
                    } catch (JSONException e) {
                    }
                }
            });
        }
        viewByWatchConnectivity = (ViewByWatchConnectivity) findViewById(R.id.net_state_view);

        // Sets the offline banner once from the current network state; onNetOn and onNetoff keep
        // it in step afterwards.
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
        // Unregistering first keeps repeated resumes from registering the receiver twice; on the
        // first resume the unregister call fails and its exception is swallowed.
        unregistPacketListener(this);
        registPacketListener(this);
        // Alerts in onHandlePacketMsg fire only while this flag is true, that is, between onResume
        // and onPause.
        shouldPlayingSound = true;
        ServiceManager reporter = ForegroundAppSetting.getInstance().getChatManager();
        // Uses the chat manager held by the setting, or a new ServiceManager on the application
        // context when none is held, to send order 20; onPause sends 21 the same way.
        ServiceManager cr = reporter != null ? reporter : new ServiceManager(
                getApplicationContext());
        cr.sendOrder(20);

        Notifier mForegroundConnector = new Notifier(this);
        // Cancels the notification, since the user is now looking at the chat screens.
        mForegroundConnector.cancelNotification();

        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent) {
            intent.setExtrasClassLoader(getClassLoader());
        }
        setIntent(intent);
        // A new intent rebuilds the views, adapter, dialog and listener, and loads again from
        // page 1.
        page = 1;
        // The list is cleared in place, and initData keeps the same instance because it is not
        // null, so the new adapter sees an empty list.
        mChatDataArrays.clear();
        initView();
        initData();
        initTask();
    }

    @Override
    protected void onPause() {
        try {
            // Failures here are swallowed so that super.onPause always runs.
            mSensorManager.unregisterListener(this);
            shouldPlayingSound = false;
            ServiceManager reporter = ForegroundAppSetting.getInstance().getChatManager();
            ServiceManager cr = reporter != null ? reporter : new ServiceManager(
                    getApplicationContext());
            cr.sendOrder(21);
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        unregistPacketListener(this);
        // Detaching and cancelling the request keeps its callback from reaching this activity's
        // views after destruction.
        mTBoGetHistory.setOnEventListener(null);
        mTBoGetHistory.cancel();
        mHandler.removeMessages(REQUEST_HISTORY_MSG_KEY);
        try {
            BaseApplication.getInstance().removeActivity(this);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.titlebar_left_button) {
            finish();
        }
    }

    /**
     * Returns 2 only when content contains ".spx" and neither image marker appears after position
     * 0; every other case, including null or empty content, returns 1. Because indexOf must be
     * greater than 0, a marker at the very start does not count as an image.
     */
    private int resolveChatType(IepGetHistory.Body msgInfo2) {
        int type = 1;
        if (msgInfo2 != null) {
            String content = msgInfo2.content;
            if (!TextUtils.isEmpty(content)) {
                if (content.indexOf("image-file") > 0 || content.indexOf("message-img") > 0) {
                    type = 1;
                } else if (msgInfo2.content.contains(".spx")) {
                    type = 2;
                } else if (msgInfo2.content.startsWith("<a href")) {
                    type = 1;
                } else {
                    type = 1;
                }
            }
        }
        return type;
    }

    /**
     * Null entries are skipped. Entries with servicesend set become answers from the sender to the
     * user; the rest become asks from the user to the sender. Every message is marked with state 1
     * and send state 1 and takes its timestamp from created.
     */
    final void envelopeData(IepGetHistory msgInfo2) {
        if (msgInfo2 != null && msgInfo2.body != null) {
            List<BaseMessage> baseMessages = new ArrayList<BaseMessage>();
            for (IepGetHistory.Body msgBean2 : msgInfo2.body) {
                if (msgBean2 != null) {
                    if (msgBean2.content != null) {
                        // The channel is overwritten with 1 or 2 whenever content is present, so
                        // the AUDIO_MAG case below can match only for an entry with null content
                        // whose server channel is 16.
                        int chatType = resolveChatType(msgBean2);
                        msgBean2.channel = chatType;
                    }
                    if (msgBean2.servicesend) {
                        TcpUpAsk.Body body = new TcpUpAsk.Body(0, msgBean2.duration, msgBean2.channel, msgBean2.content, 0);
                        TcpDownAnswer entity = new TcpDownAnswer(null, null, msgBean2.sender, setting.userPin, body);
                        entity.timestamp = msgBean2.created;
                        entity.verForDBorUi.msg_state = 1;
                        entity.verForDBorUi.msg_send_state = 1;

                        switch (msgBean2.channel) {
                            case AUDIO_MAG:
                                entity.verForDBorUi.chatMsgType = 3;
                                break;
                            default:
                                break;
                        }
                        baseMessages.add(entity);
                    } else {
                        TcpUpAsk.Body body = new TcpUpAsk.Body(0, msgBean2.duration, msgBean2.channel, msgBean2.content, 0);
                        TcpUpAsk entity = new TcpUpAsk(null, null, setting.userPin, msgBean2.sender, body);
                        entity.timestamp = msgBean2.created;
                        entity.verForDBorUi.msg_state = 1;
                        entity.verForDBorUi.msg_send_state = 1;

                        switch (msgBean2.channel) {
                            case AUDIO_MAG:
                                entity.verForDBorUi.chatMsgType = 3;
                                break;
                            default:
                                break;
                        }
                        baseMessages.add(entity);
                    }
                }
            }
            // Only this batch is sorted. prependMessages puts it above the rows already shown
            // and redraws the list.
            Collections.sort(baseMessages, new TimeComparator());
            mChatAdapter.prependMessages(baseMessages);
            // After n rows are put on top, the row that was first before sits at index n;
            // selecting it keeps the user's place. For 20 fetched messages the list jumps to row
            // 20.
            mChatListView.getRefreshableView().setSelection(baseMessages.size());
        }
    }

    public void intNetView() {
        // isNetworkAvailable decides which of the two visibility states the banner takes.
        if (isNetworkAvailable(this)) {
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
     * Registers the receiver for the send and receive packet actions, then adds the listener to
     * it. A registration failure is printed, but the listener is still added.
     */
    public void registPacketListener(PacketListener mListener) {
        try {
            IntentFilter mPacketSendWithFilter = new IntentFilter();
            mPacketSendWithFilter.addAction("jd.im.sdk.packet.send_aura");
            mPacketSendWithFilter.addAction("jd.im.sdk.packet.receive_aura");
            registerReceiver(mForegroundPacketRecevieBroadcast,
                    mPacketSendWithFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mForegroundPacketRecevieBroadcast.registerListener(mListener);
    }

    /**
     * Removes the receiver and the listener; an unregister call on a receiver that is not
     * registered throws, and that exception is ignored.
     */
    public void unregistPacketListener(PacketListener mListener) {
        try {
            unregisterReceiver(mForegroundPacketRecevieBroadcast);
        } catch (Exception e) {
        }
        mForegroundPacketRecevieBroadcast.unregisterListener(mListener);
    }

    private ForegroundPacketListenerBroadcast mForegroundPacketRecevieBroadcast = new ForegroundPacketListenerBroadcast();

    @Override
    public void onHandlePacketMsg(BaseMessage packet) {
        // Only answer packets trigger alerts; vibration and sound each need their own preference
        // for this user to equal 1.
        if (null != packet && (packet.type.equals("m_answer") || packet.type.equals("m_answer_seller"))) {
            if (SdkPrefs.getVibrationMode(this, setting.userPin) == 1 && shouldPlayingSound) {
                VibratorUtil.vibrate(this);
            }
            if (SdkPrefs.getSoundMode(this, setting.userPin) == 1 && shouldPlayingSound){
                setting.playMessageSound();
            }
        }
    }

    private float f_proximiny;
    private boolean shouldPlayingSound = true;
    private SensorManager mSensorManager = null;
    private Sensor mProximiny = null;
    private AudioManager audioManager;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading equal to the sensor's maximum range means nothing is near, so normal mode is
        // used; any smaller reading switches to in-call mode. The switch happens only when the
        // setting is in ALT_MODE.
        f_proximiny = event.values[0];
        Logger.d("tag", "-->" + " " + f_proximiny + " | " + mProximiny.getMaximumRange());
        if ( setting.mode == ForegroundAppSetting.ALT_MODE){
                if (f_proximiny == mProximiny.getMaximumRange()) {  // 远离
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                } else {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    private class GridViewOnScrollListener implements AbsListView.OnScrollListener {

        // 只有在静止时才重新加载
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Adapter updates stop during a fling and resume with one full refresh once the list
            // comes to rest; a touch scroll leaves the current state as it is.
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    mChatAdapter.enableListUpdates();
                    mChatAdapter.notifyDataSetChanged();
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    mChatAdapter.disableListUpdates();
                    break;
                default:
                    break;
            }
        }

    }
}
