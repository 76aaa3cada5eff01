/*
 * Shows the stored chat history of the current user's conversation with "jdserver.com" as a
 * pull-to-refresh list that loads one page of 10 messages per pull. onRefresh advances mPageIndex
 * and restarts the loader. onCreateLoader's callable reads that index to compute the store offset,
 * and onLoadFinished inserts each page at the head of mData. The page index is the only paging
 * state, and nothing resets it, so pages are fetched in strict sequence. While resumed, the
 * activity also listens for packet broadcasts and plays a sound or vibrates when a reply message
 * arrives, depending on per-user preferences.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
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
import com.jd.mobiledd.sdk.loader.TaskLoader;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.utils.VibratorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 页面名描述：对外历史消息的Activity
 *
 */

public class JDHistoryMsgActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<ArrayList<Object>>, View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, PacketListener {
    // 每页最大条数
    private static final int MAX_PAGE_COUNT = 10;
    /**
     * Starts at -1 so that the first onRefresh increments it to 0, making the first query offset
     * 0.
     */
    int mPageIndex = -1;
    private TextView mTitle;
    private View mConnectionError;
    private BaseAdapter mAdapter;
    private List<Object> mData;
    PullToRefreshListView mListView;

    //声音开关
    private boolean shouldPlayingSound = true;

    /**
     * Singleton settings that supply the user pin, the message store and the sound player used
     * below.
     */
    ForegroundAppSetting setting;// 页面配置信息

    //关闭语音按钮
    private ImageView mSpeekModeCloseIv;
    private LinearLayout mSpeekModeLl;
    private TextView mSpeekModeTv;

    //广播接收器
    private ForegroundPacketListenerBroadcast mForegroundPacketRecevieBroadcast = new ForegroundPacketListenerBroadcast();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() != null) {
            // Makes the activity's class loader available when unparcelling the intent extras.
            getIntent().setExtrasClassLoader(getClassLoader());
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_history_msg);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        BaseApplication.getInstance().addActivity(this);
        mData = new ArrayList<Object>();

        setting = ForegroundAppSetting.getInstance();

        //返回button
        findViewById(R.id.title_back).setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setText("历史消息");

        mConnectionError = findViewById(R.id.connection_error);
        // The initial banner state comes from a one-off connectivity check; after that, onNetOn
        // and onNetoff toggle it.
        int res = isNetworkAvailable(JDHistoryMsgActivity.this) ? View.GONE : View.VISIBLE;
        mConnectionError.setVisibility(res);

        mListView = (PullToRefreshListView) findViewById(R.id.history_list);
        mListView.setOnRefreshListener(this);

        // The adapter wraps mData itself, so the later mData.addAll followed by
        // notifyDataSetChanged is how rows reach the screen.
        mAdapter = new HistoryMessageAdapter(this, mListView.getRefreshableView(), mData, mSpeekModeLl, mSpeekModeTv);
        // The first page loads through the pull-to-refresh trigger. setRefreshing only shows the
        // header; onRefresh moves mPageIndex from -1 to 0 and starts the loader.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.setRefreshing();
                onRefresh(mListView);
            }
        }, 500);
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
     * ===================通过Loader来执行异步任务============
     */
    public Loader<ArrayList<Object>> onCreateLoader(int arg0, Bundle arg1) {
        // The callable reads mPageIndex when it runs, not when the loader is created. A pull
        // therefore fetches the page for the index that onRefresh has just set.
        return new TaskLoader<ArrayList<Object>>(JDHistoryMsgActivity.this, new Callable<ArrayList<Object>>() {
            @Override
            public ArrayList<Object> call() throws Exception {
                // Offset is mPageIndex * 10 with a limit of 10. For example, the third pull has
                // mPageIndex 2 and asks for rows 20 to 29.
                ArrayList<Object> result =  setting.getUserStore().getChatMsgLimit(
                        setting.userPin, "jdserver.com", mPageIndex * MAX_PAGE_COUNT, MAX_PAGE_COUNT, true);
                // Reverses the order the store returned, because onLoadFinished inserts the whole
                // page as one block at position 0 of mData.
                Collections.reverse(result);
                return result;
            }
        });
    }


    @Override
    public void onLoadFinished(Loader<ArrayList<Object>> loader, ArrayList<Object> result) {
        // 关闭刷新界面, 仅仅是一个动画效果
        mListView.onRefreshComplete();
        // A null result shows the "no more" text and disables pulling for good, and the adapter is
        // not attached.
        if(result == null)
        {
            showMsg(getString(R.string.no_more_history));
            mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        else
        {
            // Only an empty page counts as the end, so a short page still leaves pulling enabled.
            // With 23 stored messages, pages of 10, 10 and 3 load, and the fourth pull returns 0
            // and disables the list.
            boolean hasMore = result.size() != 0;
            if(!hasMore)
            {
                if (mListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                    showMsg(getString(R.string.no_more_history));
            }

            // The adapter is attached on the first non-null result. Attaching it here, rather than
            // in onContentChanged, keeps the empty view hidden until a load has finished.
            if (mListView.getRefreshableView().getAdapter() == null)
            {
                mListView.getRefreshableView().setEmptyView(findViewById(R.id.list_empty));
                mListView.setAdapter(mAdapter);
                mData.clear();
            }

            // Older pages go on top of the rows already shown.
            mData.addAll(0, result);
            mAdapter.notifyDataSetChanged();

            if (hasMore)
                mListView.getRefreshableView().setSelection(result.size() - 1);

            //所有历史消息查询完，mode变成disabled，历史纪录一次性显示完
            mListView.setMode(hasMore ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
        }
    }
    @Override
    public void onLoaderReset(Loader<ArrayList<Object>> arg0) {

    }


    @Override
    public void onClick(View v) {
        // 历史消息 "返回"
        if (v.getId() == R.id.title_back) {
            finish();
        }
    }

    /**
     * 主动刷新历史消息
     */
    public void reload() {
        // restartLoader drops any previous loader with id 0 and runs a new one, so each call
        // re-executes the query with the current mPageIndex.
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // 当用户下拉列表的时候加载更多消息
        mPageIndex++;
        //         重新开始loader
        reload();
    }

    @Override
    protected void onDestroy() {
        // onPause has already unregistered the receiver; the second unregister throws inside the
        // try in unregistPacketListener and is swallowed there.
        unregistPacketListener(this);
        super.onDestroy();
        BaseApplication.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        // Registration happens on every resume and is undone on every pause, so broadcasts reach
        // this activity only while it is in the foreground.
        registPacketListener(this);
        shouldPlayingSound = true;
        // Falls back to a fresh ServiceManager when the shared chat manager is absent. The resume
        // and pause calls send different order codes.
        ServiceManager reporter = ForegroundAppSetting.getInstance().getChatManager();
        if(reporter == null)
        {
            reporter = new ServiceManager(getApplicationContext());
        }
        reporter.sendOrder(22);
        new Notifier(this).cancelNotification();
        super.onResume();
    }

    @Override
    protected void onPause() {
      try{
        shouldPlayingSound = false;
        unregistPacketListener(this);
        ServiceManager reporter = ForegroundAppSetting.getInstance().getChatManager();
        if(reporter == null)
        {
            reporter = new ServiceManager(getApplicationContext());
        }
        reporter.sendOrder(23);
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
            // A failed system registration is only printed, and the listener is still added to the
            // receiver object below.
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
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered; the empty catch absorbs that on repeated calls.
            unregisterReceiver(mForegroundPacketRecevieBroadcast);
        }catch(Exception e){}

        mForegroundPacketRecevieBroadcast.unregisterListener(listener);
    }

    @Override
    public void onHandlePacketMsg(BaseMessage message) {
        if(null == message)
            return;
        // Only the two answer message types trigger alerts, and every other packet type is ignored
        // here.
        if(message.type.equals("m_answer") || message.type.equals("m_answer_seller"))
        {
            // Sound and vibration are checked independently against per-user preferences, where 1
            // enables the alert. Both also require that the activity is not paused.
            if( SdkPrefs.getSoundMode(this, setting.userPin) == 1)
            {
                if(shouldPlayingSound)
                    setting.playMessageSound();
            }

            if(SdkPrefs.getVibrationMode(this, setting.userPin) == 1)
            {
                if(shouldPlayingSound)
                VibratorUtil.vibrate(this);
            }
        }
    }
}
