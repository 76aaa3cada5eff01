/*
 * Shows a paged list of recently viewed products, fetched by a reusable TBoRecent HTTP task;
 * pulling down reloads page 1 and pulling up appends the next page. onContentChanged wires the
 * views and triggers a first refresh, onRefresh picks the page, reload fills and executes the
 * request, and onFinished merges the response into mData, the list the adapter displays.
 * onFinished is reached because onStart sets the activity as the task's event listener. Tapping an
 * item opens a confirmation dialog fragment for that product. While resumed, a packet broadcast
 * receiver is registered and answer messages trigger vibration or sound according to per-user
 * preferences; order codes 30 and 31 are sent on resume and pause.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.PersistableBundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.SdkPrefs;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.Fragment.SendProductInfoConfirmDialogFragment;
import com.jd.mobiledd.sdk.foreground.adapter.RecentProductAdapter;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.HttpTaskRunner.TaskEventListener;
import com.jd.mobiledd.sdk.http.protocol.TBoRecent;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.iep.receive.IepRecent;
import com.jd.mobiledd.sdk.utils.DialogUtils;
import com.jd.mobiledd.sdk.utils.VibratorUtil;

import java.util.ArrayList;
import java.util.List;

public class RecentViewActivity extends BaseActivity implements DialogInterface.OnCancelListener, View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, PacketListener,
        TaskEventListener {

    private static final int MAX_PAGE_COUNT = 10;
    /**
     * Page requested by the pending load: 1 for a pull-down, mLoadedPage + 1 for a pull-up.
     */
    private int mPageIndex;
    /**
     * Last page whose response succeeded, copied from mPageIndex in onFinished; after page 3 loads
     * a pull-up asks for 4, and if that fails it stays 3, so the next pull-up asks for 4 again.
     */
    private int mLoadedPage;
    PullToRefreshListView mListView;
    private BaseAdapter mAdapter;
    /**
     * Same list instance the adapter was built with, so changes here show after
     * notifyDataSetChanged.
     */
    private List<IepRecent.Body> mData;
    /**
     * One request object is reused for every load: reload rewrites its fields and onFinished reads
     * the response from it, so it is only recreated when null.
     */
    private TBoRecent mTBoRecent = new TBoRecent();
    private View mConnectionError;
    private Dialog mProgress;

    private Button reload_button;
    private RelativeLayout reload_rel;

    private ForegroundAppSetting setting;
    /**
     * True between onResume and onPause; incoming answers only vibrate or play sound while it is
     * set.
     */
    private boolean shouldPlayingSound = true;
    private ForegroundPacketListenerBroadcast mForegroundPacketRecevieBroadcast = new ForegroundPacketListenerBroadcast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // Lets Parcelable extras from this package be unmarshalled with the app's class
            // loader.
            getIntent().setExtrasClassLoader(getClassLoader());
        }
        // 隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must run before content is set, or Android throws.
        setContentView(R.layout.activity_recent_view);
        BaseApplication.getInstance().addActivity(this);
    }

    @Override
    public void onContentChanged() {
        // Runs once setContentView has attached the layout, so every findViewById lookup below can
        // succeed.
        super.onContentChanged();
        ((TextView) findViewById(R.id.title_text)).setText(R.string.recent_view_title);
        findViewById(R.id.title_right).setOnClickListener(this);
        mProgress = DialogUtils.createDialog(this, R.layout.dialog_progress);
        mProgress.setOnCancelListener(this);
        // Shown at once and dismissed by onFinished; cancelling it cancels the request through
        // onCancel.
        mProgress.show();
        setting = ForegroundAppSetting.getInstance();
        mData = new ArrayList<IepRecent.Body>();
        mAdapter = new RecentProductAdapter(this,mData);
        mListView = (PullToRefreshListView) findViewById(R.id.recent_list);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setScrollEmptyView(false);
        reload_rel = (RelativeLayout) findViewById(R.id.rel_reload);
        reload_button = (Button) findViewById(R.id.bt_reload);
        reload_button.setOnClickListener(this);
        mConnectionError = findViewById(R.id.connection_error);
        // Initial banner state; onNetOn and onNetoff keep it current afterwards.
        mConnectionError.setVisibility(isNetworkAvailable(this) ? View.GONE : View.VISIBLE);
        mListView.postDelayed(new Runnable() { // 刚进入界面时，进入下拉更新状态
            @Override
            public void run() {
                // After 500 ms the list enters its refreshing state and onRefresh is called
                // directly, which in start mode loads page 1.
                mListView.setRefreshing();
                onRefresh(mListView);
            }
        }, 500);
    }

    public void initData() {
        // Reloads whatever page mPageIndex already holds, without changing it.
        reload();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right) { // 关闭界面
            finish();
        } else if (id == R.id.bt_reload) { // 重新加载
            // The retry button re-requests the same mPageIndex that failed.
            mProgress.show();
            reload();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // The product dialog is dismissed and dropped before state is saved.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IepRecent.Body body = (IepRecent.Body) parent.getItemAtPosition(position);
        if (body != null) {
            try {
                // Any earlier dialog is replaced; isShowDia blocks showing another one, is set
                // after a successful show and is cleared here when creating or showing throws.
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                mDialog = new SendProductInfoConfirmDialogFragment(body,this);
                if (!isShowDia) {
                    mDialog.show(getSupportFragmentManager(), "product");
                    isShowDia = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isShowDia = false;
            }
        }
    }

    @Override
    public void onNetOn() {
        mConnectionError.setVisibility(View.GONE);
    }

    @Override
    public void onNetoff() {
        mConnectionError.setVisibility(View.VISIBLE);
    }

    private void reload() {
        // Each load restores the list and hides the retry panel that a failed first load may have
        // shown.
        mListView.setVisibility(View.VISIBLE);
        reload_rel.setVisibility(View.GONE);
        if (mTBoRecent == null) {
            mTBoRecent = new TBoRecent();
        }
        // The request carries the current user's aid and pin from the shared setting, plus the
        // chosen page.
        mTBoRecent.aid = ForegroundAppSetting.getInstance().userAid;
        mTBoRecent.uid = ForegroundAppSetting.getInstance().userPin;
        mTBoRecent.page = mPageIndex;
        try {
            mTBoRecent.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down restarts from page 1; any other mode, in practice pull-up, asks for the page
        // after the last one loaded.
        if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView.getCurrentMode()) {
            mPageIndex = 1;
        } else {
            mPageIndex = mLoadedPage + 1;
        }
        reload();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onDestroy, which clears the listener so results stop reaching this activity.
        mTBoRecent.setOnEventListener(this);
    }

    @Override
    protected void onDestroy() {
        // The receiver was normally already unregistered in onPause; the resulting exception is
        // swallowed inside unregistPacketListener.
        unregistPacketListener(this);
        super.onDestroy();
        mTBoRecent.setOnEventListener(null);
        BaseApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        registPacketListener(this);
        shouldPlayingSound = true;
        ServiceManager activityStateReporter = ForegroundAppSetting.getInstance().getChatManager();
        // Falls back to a new ServiceManager on the application context when no chat manager
        // exists.
        if (activityStateReporter == null) {
            activityStateReporter = new ServiceManager(getApplicationContext());
        }
        activityStateReporter.sendOrder(30);
        // Clears the pending message notification once this screen is visible.
        new Notifier(this).cancelNotification();
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            shouldPlayingSound = false;
            ServiceManager activityStateReporter = ForegroundAppSetting.getInstance().getChatManager();
            if (activityStateReporter == null) {
                activityStateReporter = new ServiceManager(getApplicationContext());
            }
            activityStateReporter.sendOrder(31);
        } catch (Exception e) {
        }
        unregistPacketListener(this);
        super.onPause();
    }

    @Override
    public void onHandlePacketMsg(BaseMessage msg) {
        if (msg != null) {
            // Only the two answer types alert; vibration and sound are checked separately, each
            // enabled when its per-user mode equals 1.
            if (msg.type.equals("m_answer") || msg.type.equals("m_answer_seller")) {
                // 按是否通知分别提示用户
                if (SdkPrefs.getVibrationMode(this, setting.userPin) == 1 && shouldPlayingSound) {
                    VibratorUtil.vibrate(this);
                }
                if (SdkPrefs.getSoundMode(this, setting.userPin) == 1 && shouldPlayingSound) {
                    setting.playMessageSound();
                }
            }
        }

    }

    public void registPacketListener(PacketListener listener) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("jd.im.sdk.packet.send_aura");
            filter.addAction("jd.im.sdk.packet.receive_aura");
            // registerReceiver throws if called twice with this receiver, so failures are only
            // printed and the listener is still attached below.
            registerReceiver(mForegroundPacketRecevieBroadcast, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mForegroundPacketRecevieBroadcast.registerListener(listener);
    }

    public void unregistPacketListener(PacketListener listener) {
        try {
            // unregisterReceiver throws when the receiver is not registered; this is ignored so
            // the listener is still detached.
            unregisterReceiver(mForegroundPacketRecevieBroadcast);
        } catch (Exception e) {
        }
        mForegroundPacketRecevieBroadcast.unregisterListener(listener);
    }

    @Override
    public void onFinished(Message msg) {
        // The refresh indicator and progress dialog close on every result, including errors.
        mListView.onRefreshComplete();
        mProgress.dismiss();
        // Only a successful result (CODE_OK carrying a TBoRecent) changes the list. The response is
        // then read from mTBoRecent, the instance that reload executes.
        if (msg.what == HttpTaskRunner.CODE_OK && msg.obj != null && msg.obj instanceof TBoRecent) {
            // Any success sets isSuccess, so later failures keep the existing list instead of
            // swapping to the retry panel.
            if (mTBoRecent.responseSuccess()) {// 刷新成功
                isSuccess = true;
                mLoadedPage = mPageIndex;
                // The JSON parser gives an empty page as a null body; it is the end of the list.
                if (mTBoRecent.mIepRecent != null && mTBoRecent.mIepRecent.body == null) {
                    mTBoRecent.mIepRecent.body = new ArrayList<IepRecent.Body>();
                }
                if (mTBoRecent.mIepRecent != null && mTBoRecent.mIepRecent.body != null) {
                    // An empty page means the end; in pull-up mode a 0-item page shows the
                    // no-more-data message, and mode becomes PULL_FROM_START, which turns pull-up
                    // off until a non-empty page returns.
                    boolean hasMoreItems = mTBoRecent.mIepRecent.body.size() != 0;
                    if (!hasMoreItems && mListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                        showMsg(getString(R.string.no_more_data));
                    }
                    if (PullToRefreshBase.Mode.PULL_FROM_START == mListView.getCurrentMode()) {
                        // A pull-down result replaces the list: the empty view and adapter are
                        // attached and old rows are cleared before the new page is appended.
                        mListView.getRefreshableView().setEmptyView(findViewById(R.id.empty_view));
                        mListView.setAdapter(mAdapter);
                        mData.clear();
                    }
                    mData.addAll(mTBoRecent.mIepRecent.body);
                    mAdapter.notifyDataSetChanged();
                    mListView.setMode(hasMoreItems ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    // Reached only when no IepRecent was parsed; the list is emptied and the empty
                    // view shown.
                    mListView.getRefreshableView().setEmptyView(findViewById(R.id.empty_view));
                    mListView.setAdapter(mAdapter);
                    mData.clear();
                }
            } else if (isSuccess == false) {// 刷新失败
                // A failure before any success hides the list and offers the retry button.
                mListView.setVisibility(View.GONE);
                reload_rel.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the progress dialog stops the request and the pull indicator; onFinished is
        // not relied on here.
        mTBoRecent.cancel();
        mListView.onRefreshComplete();
    }

    /**
     * Dialog for the last tapped product; dismissed and cleared before state is saved.
     */
    private SendProductInfoConfirmDialogFragment mDialog;
    public boolean isShowDia = false;
    /**
     * Stays true once any load succeeded; decides whether a failure shows the retry panel.
     */
    public boolean isSuccess = false;
}
