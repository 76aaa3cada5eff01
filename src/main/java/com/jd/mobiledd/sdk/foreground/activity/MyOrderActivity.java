/*
 * Shows the user's order list, fetched over HTTP by one reused TBoOrderList task, and lets a
 * tapped order open a send-confirmation dialog. A pull-to-refresh or the reload button calls
 * reload, which fills the task's uid and aid from ForegroundAppSetting and executes it. The result
 * comes back in onFinished through the task listener, which is set in onStart and cleared in
 * onDestroy. isSuccess and the current list mode decide whether a response replaces the list or a
 * failure swaps in the reload layout. Packet broadcasts are handled while resumed, as on the other
 * SDK screens.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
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
import com.jd.mobiledd.sdk.foreground.Fragment.SendOrderInfoConfirmDialogFragment;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.foreground.adapter.OrderListAdapter;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoOrderList;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.utils.DialogUtils;
import com.jd.mobiledd.sdk.utils.VibratorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面名描述：我的订单界面
 *
 */
public class MyOrderActivity extends BaseActivity implements
        DialogInterface.OnCancelListener, View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, PacketListener, HttpTaskRunner.TaskEventListener {

    private Dialog mProgress;

    private View mConnectionError;

    private BaseAdapter mAdapter;

    /**
     * Backing list shared with OrderListAdapter; onFinished mutates it in place and then notifies
     * the adapter.
     */
    private List<IepOrderList.Body> mData;

    /**
     * A single task object serves every reload, and its response fields are read back in
     * onFinished.
     */
    private TBoOrderList mOrderList = new TBoOrderList();

    private Button reload_button;
    private RelativeLayout reload_rel;

    private ForegroundAppSetting mSetting;

    PullToRefreshListView mListView;

    private boolean shouldPlayingSound = true;

    /**
     * Set when the confirm dialog is shown. Within this class it is reset only if showing throws,
     * so later taps open no new dialog while it stays true.
     */
    public boolean isShowDia = false;

    /**
     * Becomes true on the first successful response. After that, failures leave the existing list
     * visible instead of switching to the reload layout.
     */
    public boolean isSuccess = false;

    //广播接收器
    private ForegroundPacketListenerBroadcast mForegroundPacketRecevieBroadcast = new ForegroundPacketListenerBroadcast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() != null) {
            getIntent().setExtrasClassLoader(getClassLoader());
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_order);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        BaseApplication.getInstance().addActivity(this);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.my_order_title);
        findViewById(R.id.title_back).setOnClickListener(this);

        mProgress = DialogUtils.createDialog(this, R.layout.dialog_progress);
        mProgress.setOnCancelListener(this);
        // Shown before the first request. onFinished dismisses it, and cancelling it aborts the
        // task in onCancel.
        mProgress.show();

        mSetting = ForegroundAppSetting.getInstance();

        mData = new ArrayList<IepOrderList.Body>();

        mAdapter = new OrderListAdapter(this, mData);

        mListView = (PullToRefreshListView) findViewById(R.id.order_list);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        // PULL_FROM_START is the mode that onFinished checks to decide that a response replaces
        // the list contents.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        reload_rel = (RelativeLayout)findViewById(R.id.reload_layout);
        reload_button = (Button)findViewById(R.id.reload_button);
        reload_button.setOnClickListener(this);

        mConnectionError = findViewById(R.id.connection_error);
        int res = isNetworkAvailable(MyOrderActivity.this) ? View.GONE : View.VISIBLE;
        mConnectionError.setVisibility(res);

        // The first request starts through the refresh trigger. setRefreshing shows the refresh
        // header, and onRefresh calls reload.
        mListView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mListView.setRefreshing();
                onRefresh(mListView);
            }

        }, 500);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_back) {
            finish();
        }else if(id == R.id.reload_button)
        {
            // The reload button path shows the blocking progress dialog, while a pull only shows
            // the list header.
            mProgress.show();
            reload();
        }
    }

    public void initData()
    {
        reload();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs before the delayed first refresh posted in onContentChanged fires, so the
        // listener is in place when the first response arrives.
        mOrderList.setOnEventListener(this);
    }

    @Override
    protected void onDestroy() {
        unregistPacketListener(this);
        super.onDestroy();
        mOrderList.setOnEventListener(null);
        BaseApplication.getInstance().removeActivity(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through the list's adapter, so the row's position maps to the
        // order body behind it.
        IepOrderList.Body item = (IepOrderList.Body) parent.getItemAtPosition(position);
        SendOrderInfoConfirmDialogFragment dialog = null;
        try
        {
            // The dialog is built on every tap, but it is shown only when no earlier one is marked
            // as open.
            dialog = new SendOrderInfoConfirmDialogFragment(item,this);
            if(!isShowDia)
            {
                dialog.show(getSupportFragmentManager(), "order");
                isShowDia = true;
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            isShowDia = false;
        }


    }

    @Override
    public void onNetOn()
    {
        mConnectionError.setVisibility(View.GONE);
    }
    @Override
    public void onNetoff()
    {
        mConnectionError.setVisibility(View.VISIBLE);
    }

    /**
     * ===================执行网络任务============
     */
    private void reload() {
        // Restores the list in case an earlier failure replaced it with the reload layout.
        mListView.setVisibility(View.VISIBLE);
        reload_rel.setVisibility(View.GONE);
        // Credentials are re-read from the settings singleton on each request, so a changed user
        // pin applies to the next reload.
        mOrderList.uid = ForegroundAppSetting.getInstance().userPin;
        mOrderList.aid = ForegroundAppSetting.getInstance().userAid;
        try {
            // Exceptions from starting the task are only printed. In that case onFinished may not
            // arrive, leaving the progress dialog and refresh header as they are.
            mOrderList.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        reload();
    }

    @Override
    public void onFinished(Message msg) {
        // Stops the header animation and closes the dialog on both success and failure.
        mListView.onRefreshComplete();
        mProgress.dismiss();
        // On failure, the reload layout replaces the list only if no load has succeeded yet;
        // otherwise the previous orders stay on screen.
        if (!mOrderList.responseSuccess()) {
            // 服务端返回出错
            if(!isSuccess)
            {
                mListView.setVisibility(View.GONE);
                reload_rel.setVisibility(View.VISIBLE);
            }
        } else {
            IepOrderList ol = mOrderList.mIepOrderList;
            isSuccess = true;
            
            // The mode is set to PULL_FROM_START in onContentChanged and is not changed elsewhere
            // in this class. Each successful response therefore clears mData first, so a response
            // of 3 orders after one of 5 leaves 3 rows.
            if (PullToRefreshBase.Mode.PULL_FROM_START == mListView.getCurrentMode()) {
                // 刷新, 清空原来的数据
                mListView.getRefreshableView().setEmptyView(findViewById(R.id.list_empty));
                // The adapter is attached on the first success, so the empty view appears only
                // after real data, possibly none, has arrived.
                mListView.setAdapter(mAdapter);
                mData.clear();
            }
            // 添加服务端数据
            if (ol != null && ol.body != null) {
                for (IepOrderList.Body b : ol.body) {
                    mData.add(b);
                }
            }
            mAdapter.notifyDataSetChanged();

        }
    }

    private IepOrderList fake() {
        IepOrderList result = new IepOrderList();
        result.body = new ArrayList<IepOrderList.Body>();
        for (int i=0; i<100; ++i) {
            IepOrderList.Body b = new IepOrderList.Body();
            b.orderprice = "1000";
            b.orderid = "123";
            b.time = "2014-12-21";
            b.img = "http://www.baidu.com/img/bd_logo1.png";
            b.imgLocalPath = "/storage/emulated/0/JDIM/cache/image/http&@@www.baidu.com@img@bd_logo1.png.png";
            result.body.add(b);
        }
        return result;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the progress dialog aborts the in-flight request and stops the header
        // animation so the list is usable again.
        mOrderList.cancel();
        mListView.onRefreshComplete();
    }

    @Override
    protected void onResume() {
        // Registered on each resume and unregistered on each pause, so alerts only fire while this
        // screen is in the foreground.
        registPacketListener(this);
        shouldPlayingSound = true;
        ServiceManager reporter = ForegroundAppSetting.getInstance().getChatManager();
        if(reporter == null)
        {
            reporter = new ServiceManager(getApplicationContext());
        }
        reporter.sendOrder(26);
        new Notifier(this).cancelNotification();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Unregistered outside the try so the receiver is released even if the reporter call below
        // throws.
        unregistPacketListener(this);
      try{
        shouldPlayingSound = false;
        ServiceManager reporter = ForegroundAppSetting.getInstance().getChatManager();
        if(reporter == null)
        {
            reporter = new ServiceManager(getApplicationContext());
        }
        reporter.sendOrder(27);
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
            // Throws if not registered, which happens on the second unregister from onDestroy
            // after onPause; the empty catch absorbs it.
            unregisterReceiver(mForegroundPacketRecevieBroadcast);
        }catch(Exception e){}

        mForegroundPacketRecevieBroadcast.unregisterListener(listener);
    }

    @Override
    public void onHandlePacketMsg(BaseMessage message) {
        if(null == message)
            return;
        // Only reply packets alert, with sound and vibration each gated by its own per-user
        // preference equal to 1.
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
