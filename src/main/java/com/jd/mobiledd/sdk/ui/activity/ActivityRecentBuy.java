/*
 * Shows the user's recent orders in a paged vertical list and hands the product of the tapped
 * order back to the caller. onCreate wires the list, the adapter and the listeners, then requests
 * page 1. Every request goes through reload, which fills the single TBoOrderList task from
 * UserSession and the paging fields and submits it to HttpTaskExecutor. The HTTP callbacks only
 * post a message code to mHandler, and RecentBuyHandler then switches between the list, the reload
 * layout and finishing. Scrolling to the end makes RecentBuyLoadMoreListener add a placeholder
 * row, bump mPageIndex and call reload again.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.http.base.HttpTaskExecutor;
import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoOrderList;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.ui.adapter.OrderListAdapter;
import com.jd.mobiledd.sdk.ui.widget.DividerItemDecoration;
import com.jd.mobiledd.sdk.utils.Logger;

import java.util.ArrayList;

/**
 * Acts as its own click, dialog-cancel and HTTP result listener. The helper classes in this
 * package read and change its package-visible fields (mAdapter, mPageIndex, mHandler,
 * mReloadLayout, mRecentBuyListView, mIntent) directly.
 */
public class ActivityRecentBuy extends BaseActivity implements DialogInterface.OnCancelListener, View.OnClickListener, HttpTaskRunner.HttpResultListener<IepOrderList> {
    /**
     * List adapter object
     */
    OrderListAdapter mAdapter;
    /**
     * Log tag of the class
     */
    String TAG = ActivityRecentBuy.class.getSimpleName();
    /**
     * Also given to RecentBuyLoadMoreListener, so the scroll listener and the RecyclerView share
     * the same layout manager.
     */
    private LinearLayoutManager mLayoutManager;
    /**
     * Reload_rel layout
     */
    RelativeLayout mReloadLayout;
    /**
     * List view
     */
    RecyclerView mRecentBuyListView;
    private TextView mCenterText;
    private ImageView mLeftTitlebarButton;
    /**
     * Whether the load more placeholder is shown
     */
    private boolean mIsLoadMore = false;
    /**
     * Empty data tips
     */
    private TextView mNoDataTextViewTips;
    /**
     * Response on result
     */
    private static final int RESPONSE_ON_RESULT = 0x03;
    /**
     * Response on success
     */
    private static final int RESPONSE_ON_SUCCESS = 0x02;
    /**
     * Response on exception
     */
    private static final int RESPONSE_ON_EXCEPTION = 0x04;
    /**
     * Response on timeout
     */
    public static final int RESPONSE_TIMEOUT = 0x05;
    /**
     * Response on redirection
     */
    public static final int RESPONSE_REDIRECTION = 0x06;
    /**
     * Intent
     */
    Intent mIntent;
    /**
     * Page index
     */
    int mPageIndex = 1;
    /**
     * Data
     */
    private ArrayList<IepOrderList.Body> mData;
    /**
     * Page size
     */
    private int mPageSize = 10;
    /**
     * Recent buy http task
     */
    private TBoOrderList mTBoOrderList = new TBoOrderList(IepOrderList.class);
    /**
     * Response Handler
     */
    Handler mHandler = new RecentBuyHandler(this);
    /**
     * Timeout or redirection listener
     */
    private HttpTaskRunner.RedirectTimeoutListener mOnTimeOutOrRedirectListener = new RecentBuyRedirectListener(
            this);

    /**
     * Order matters here: the task's event and timeout listeners are set, and the adapter and
     * scroll listener are attached, before initFirst sends the first request, so any response
     * finds everything in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "------ onCreate() ------>");
        super.onCreate(savedInstanceState);
        mIntent = getIntent();
        //Set content view
        setContainer(R.layout.jd_dongdong_sdk_recent_buy_layout);
        //Left up corner button
        mLeftTitlebarButton = (ImageView) findViewById(R.id.leftImage);
        mLeftTitlebarButton.setVisibility(View.VISIBLE);
        mLeftTitlebarButton.setImageResource(R.drawable.jd_dongdong_sdk_titlebar_btn_back_seletor);
        mLeftTitlebarButton.setOnClickListener(this);
        //Center of the title bar
        mCenterText = (TextView) findViewById(R.id.centerText);
        mCenterText.setVisibility(View.VISIBLE);
        mCenterText.setText("选择最近购买商品");
        mReloadLayout = (RelativeLayout) findViewById(R.id.reload_rel);
        // Routes onSuccess, onException and onResult for every page request to this activity.
        mTBoOrderList.setOnEventListener(this);
        mTBoOrderList.setOnTimeOutOrRedirectListener(mOnTimeOutOrRedirectListener);
        mNoDataTextViewTips = (TextView) findViewById(R.id.jd_dongdong_sdk_empty);
        // mData starts empty and is the list handed to the adapter. addLoadMoreProgressBar and
        // removeLoadMoreProgressBar edit this list directly.
        mData = new ArrayList<>();
        mAdapter = new OrderListAdapter(ActivityRecentBuy.this, mData);
        mRecentBuyListView = (RecyclerView) findViewById(R.id.jd_dongdong_sdk_recent_list);
        mRecentBuyListView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecentBuyListView.setLayoutManager(mLayoutManager);
        mRecentBuyListView.addItemDecoration(new DividerItemDecoration(ActivityRecentBuy.this, R.drawable.jd_dongdong_sdk_divider));
        mRecentBuyListView.setItemAnimator(new DefaultItemAnimator());
        mAdapter.enableFooter4();
        mRecentBuyListView.setAdapter(mAdapter);
        //Load more
        mRecentBuyListView.addOnScrollListener(new RecentBuyLoadMoreListener(ActivityRecentBuy.this, mLayoutManager));
        // A tapped row ends the activity with that order's product as the result (see
        // RecentBuyItemClickListener).
        mAdapter.setOnItemClickListener(new RecentBuyItemClickListener(this));
        //Initialize
        initFirst();
        Logger.d(TAG, "<------ onCreate() ------");
    }

    /**
     * Initialize for first
     */
    private void initFirst() {
        Logger.d(TAG, "------ initFirst() ------>");
        //Load order data
        initData();
        Logger.d(TAG, "<------ initFirst() ------");
    }

    /**
     * Request the current page of recent orders
     */
    public void reload() {
        Logger.d(TAG, "------ reload() ------>");
        // The same mTBoOrderList instance is reused for every page, and its session and paging
        // fields are overwritten on each call. If filling or submitting the task throws, the
        // exception is only printed and showLoading is never reached.
        mReloadLayout.setVisibility(View.GONE);
        mRecentBuyListView.setVisibility(View.VISIBLE);
        try {
            mTBoOrderList.appId = "YOUR_APP_ID";
            mTBoOrderList._token_ = UserSession.getInstance().aid;
            mTBoOrderList._pin_ = UserSession.getInstance().pin;
            mTBoOrderList.pin = UserSession.getInstance().pin;
            // mPageIndex is read, not changed, here. A caller that wants the next page must
            // increment it first, as RecentBuyLoadMoreListener does.
            mTBoOrderList.page = mPageIndex;
            mTBoOrderList.pageSize = mPageSize;
            HttpTaskExecutor.getInstance().execute(mTBoOrderList);
            showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "<------ reload() ------");
    }

    /**
     * Load order data
     */
    private void initData() {
        Logger.d(TAG, "------ initData() ------>");
        reload();
        Logger.d(TAG, "<------ initData() ------");
    }

    /**
     * The two ids are checked independently. A reload_rel click retries whatever mPageIndex holds,
     * which after a failed load-more is the page that failed, not page 1.
     */
    @Override
    public void onClick(View view) {
        Logger.d(TAG, "------ onClick() ------>");
        //Left title bar button
        if (view.getId() == R.id.leftImage) {
            finish();
        }
        //Reload layout
        if (view.getId() == R.id.reload_rel) {
            reload();
        }
        Logger.d(TAG, "<------ onClick() ------");
    }

    /**
     * On resume
     */
    @Override
    public void onResume() {
        Logger.d(TAG, "------ onResume() ------>");
        // Cancels notifications through Notifier before calling super.onResume, each time the
        // screen comes back to the foreground.
        Notifier notifier = new Notifier(this);
        notifier.cancelNotification();
        super.onResume();
        Logger.d(TAG, "<------ onResume() ------");
    }

    /**
     * On pause
     */
    @Override
    public void onPause() {
        Logger.d(TAG, "------ onPause() ------>");
        super.onPause();
        Logger.d(TAG, "<------ onPause() ------");
    }

    /**
     * On destroy
     */
    @Override
    public void onDestroy() {
        // Clearing the handler queue keeps a response that is already queued from touching views
        // or calling finish after destruction.
        Logger.d(TAG, "------ onDestroy() ------>");
        //Cancel http
        HttpTaskExecutor.getInstance().clearInstance();
        //Dismiss loading
        dismissLoading();
        //Remove call backs and messages
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        Logger.d(TAG, "<------ onDestroy() ------");
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Drops the load-more placeholder and any handler messages already queued, so a cancelled
        // request leaves the list as it was.
        Logger.d(TAG, "------ onCancel() ------>");
        //Cancel http
        HttpTaskExecutor.getInstance().clearInstance();
        //Remove load more progress bar
        removeLoadMoreProgressBar();
        mHandler.removeCallbacksAndMessages(null);
        Logger.d(TAG, "------ onCancel() ------>");
    }

    @Override
    public void onSuccess(IepOrderList responseContent) {
        // The whole response travels as msg.obj, and RecentBuyHandler checks its type before
        // reading it.
        Logger.d(TAG, "------ onSuccess() ------>");
        //Handler msg
        Message msg = mHandler.obtainMessage();
        msg.what = RESPONSE_ON_SUCCESS;
        msg.obj = responseContent;
        //Send msg
        mHandler.sendMessage(msg);
        Logger.d(TAG, "<------ onSuccess() ------");
    }

    /**
     * Left empty: only the one-argument onSuccess reaches the handler.
     */
    @Override
    public void onSuccess(IepOrderList response, int statusCode, String description, String requestUrl) {
    }

    @Override
    public void onException(Exception e) {
        // Posts code 4 so the handler shows the reload layout, and records a level-2 track with
        // the exception text.
        Logger.d(TAG, "------ onException() ------>");
        Logger.eWithThrowable(TAG, "------ onException() ------", e);
        //Send msg
        Message msg = mHandler.obtainMessage();
        msg.what = RESPONSE_ON_EXCEPTION;
        mHandler.sendMessage(msg);
        //Put track
        MobTrack.putTrack(TAG + ".onException.product.browseProducts", "http", 2, e.toString(), "", 0);
        Logger.d(TAG, "<------ onException() ------");
    }


    @Override
    public void onResult(int statusCode, String description, String requestUrl) {
        // Posts code 3 before building the track text, so the view switch doesn't wait on the
        // logging.
        Logger.d(TAG, "------ onResult() ------>");
        //Handler msg
        Message msg = mHandler.obtainMessage();
        msg.what = RESPONSE_ON_RESULT;
        //Send msg
        mHandler.sendMessage(msg);
        //Sb for log
        StringBuffer sb = new StringBuffer();
        sb.append("Response Code: ").append(statusCode).append(" Response Content: ");
        sb.append(description);
        sb.append(" description: ").append(requestUrl);
        //Put track
        MobTrack.putTrack(TAG + ".onResult.product.browseProducts", "http", 2, sb.toString(), "", 0);
        Logger.d(TAG, "<------ onResult() ------");
    }

    /**
     * currentPage is not used; reload reads mPageIndex, which the caller has already incremented.
     */
    final void onLoadMoreData(int currentPage) {
        Logger.d(TAG, "------ onLoadMoreData() ------>");
        reload();
        Logger.d(TAG, "<------ onLoadMoreData() ------");
    }

    final void addLoadMoreProgressBar() {
        Logger.d(TAG, "------ addLoadMoreProgressBar() ------>");
        // The placeholder is added only when mData holds more than 10 entries. With exactly one
        // page of 10 loaded, no null row is added and mIsLoadMore stays false, so the matching
        // remove call does nothing.
        if ((mData != null) && (mData.size() > 10)) {
            mIsLoadMore = true;
            mData.add(null);
            mAdapter.notifyItemInserted(mData.size() - 1);
        }
        Logger.d(TAG, "<------ addLoadMoreProgressBar() ------");
    }

    /**
     * Remove load more progress bar
     */
    final void removeLoadMoreProgressBar() {
        Logger.d(TAG, "------ removeLoadMoreProgressBar() ------>");
        // mIsLoadMore guards the removal so that a real item is never dropped. For example, with
        // 12 entries the null at index 11 is removed, size becomes 11, and notifyItemRemoved(11)
        // reports the old last position.
        if (mIsLoadMore) {
            mData.remove(mData.size() - 1);
            mAdapter.notifyItemRemoved(mData.size());
            mIsLoadMore = false;
        }
        Logger.d(TAG, "<------ removeLoadMoreProgressBar() ------");
    }

    /**
     * Show no data view
     */
    private void showNoDataView() {
        // Part of a set of three view states with showReloadView and showOrderView. Each one sets
        // all three views, so exactly one of list, reload layout and empty tip is visible.
        Logger.d(TAG, "------ showNoDataView() ------>");
        mReloadLayout.setVisibility(View.GONE);
        mRecentBuyListView.setVisibility(View.GONE);
        mNoDataTextViewTips.setVisibility(View.VISIBLE);
        Logger.d(TAG, "<------ showNoDataView() ------");
    }

    /**
     * Show reload view
     */
    final void showReloadView() {
        // Used by the handler for a non-1 response code, a timeout or a redirect, so the user can
        // retry through reload_rel.
        Logger.d(TAG, "------ showReloadView() ------>");
        mReloadLayout.setVisibility(View.VISIBLE);
        mRecentBuyListView.setVisibility(View.GONE);
        mNoDataTextViewTips.setVisibility(View.GONE);
        Logger.d(TAG, "<------ showReloadView() ------");
    }

    /**
     * Show order view
     */
    private void showOrderView() {
        Logger.d(TAG, "------ showOrderView() ------>");
        mReloadLayout.setVisibility(View.GONE);
        mRecentBuyListView.setVisibility(View.VISIBLE);
        mNoDataTextViewTips.setVisibility(View.GONE);
        Logger.d(TAG, "<------ showOrderView() ------");
    }
}
