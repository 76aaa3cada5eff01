/*
 * Lets the user pick one of their orders from a paged list and hands the choice back to the
 * calling activity. onCreate sets up the title bar, retry layout and RecyclerView, then requests
 * the first page through the single TBoOrderList task; mPageIndex holds the page to ask for, and
 * the scroll listener advances it. The HTTP callbacks onSuccess, onException, onResult, onTimeout
 * and onRedirect only post a message code to mHandler, and all list and view changes happen in its
 * handleMessage. Tapping an order finishes with RESULT_OK plus its id and a formatted message. An
 * empty or result-less first page also finishes with RESULT_OK, but returns the launching intent
 * instead.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.app.Activity;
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
import com.jd.mobiledd.sdk.listener.LoadMoreScrollListener;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.http.base.HttpTaskExecutor;
import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoOrderList;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.ui.adapter.ProductAdapter;
import com.jd.mobiledd.sdk.ui.widget.DividerItemDecoration;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.Date;

/**
 * 显示订单列表页面
 */
public class ActivityOrderList extends BaseActivity implements DialogInterface.OnCancelListener, View.OnClickListener, HttpTaskRunner.HttpResultListener<IepOrderList> {
    String TAG = ActivityOrderList.class.getSimpleName();
    private TextView mCenterText;//中间标题
    private ImageView mLeftTitlebarButton;//返回键
    RelativeLayout mReloadLayout;//重加载页面
    /**
     * Launching intent, kept so it can be returned unchanged as the result when the first page has
     * no orders.
     */
    Intent mIntent;
    RecyclerView mListView;
    ProductAdapter mAdapter;
    /**
     * Backing data for mAdapter. Page 1 items are added here directly. While mIsLoadMore is true,
     * a trailing null entry stands for the load-more progress row.
     */
    ArrayList<IepOrderList.Body> mData;
    /**
     * One request object reused for every page. Its session and paging fields are overwritten
     * before each execute, and its listeners are set once in onCreate.
     */
    private TBoOrderList mTBoOrderList = new TBoOrderList(IepOrderList.class);
    private TextView mNoDataTextViewTips;//没有数据
    private LinearLayoutManager mLayoutManager;
    /**
     * True only while the null progress entry sits at the end of mData, so
     * removeLoadMoreProgressBar removes at most one entry.
     */
    private boolean mIsLoadMore = false;
    /**
     * 1-based page to request next. Page 1 decides between finishing on no data and filling mData;
     * later pages are appended through the adapter.
     */
    int mPageIndex = 1;
    private int mPageSize = 10;
    /**
     * Message codes that the callbacks post to mHandler; handleMessage branches on them.
     */
    private static final int RESPONSE_ON_SUCCESS = 2;
    private static final int RESPONSE_ON_RESULT = 3;
    private static final int RESPONSE_ON_EXCEPTION = 4;
    public static final int RESPONSE_TIMEOUT = 5;
    public static final int RESPONSE_REDIRECTION = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "------ onCreate() ------>");
        mIntent = getIntent();
        setContainer(R.layout.jd_dongdong_sdk_order_layout);
        mLeftTitlebarButton = (ImageView) findViewById(R.id.leftImage);
        mLeftTitlebarButton.setVisibility(View.VISIBLE);
        mLeftTitlebarButton.setImageResource(R.drawable.jd_dongdong_sdk_titlebar_btn_back_seletor);
        mLeftTitlebarButton.setOnClickListener(this);

        mCenterText = (TextView) findViewById(R.id.centerText);
        mCenterText.setVisibility(View.VISIBLE);
        mCenterText.setText("选择订单");

        mReloadLayout = (RelativeLayout) findViewById(R.id.reload_rel);
        mReloadLayout.setOnClickListener(this);
        // Both listeners are attached before the first request below, so every outcome of that
        // request reaches mHandler.
        mTBoOrderList.setOnEventListener(this);
        mTBoOrderList.setOnTimeOutOrRedirectListener(mOnTimeOutOrRedirectListener);

        //没有订单记录
        mNoDataTextViewTips = (TextView) findViewById(R.id.jd_dongdong_sdk_empty);
        // The list is created empty and given to the adapter. Later code changes mData and then
        // notifies the adapter.
        mData = new ArrayList<>();
        mAdapter = new ProductAdapter(this, mData);

        mListView = (RecyclerView) findViewById(R.id.jd_dongdong_sdk_lv_orders);
        mListView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(mLayoutManager);
        mListView.addItemDecoration(new DividerItemDecoration(this, R.drawable.jd_dongdong_sdk_divider));
        mListView.setItemAnimator(new DefaultItemAnimator());

        mAdapter.enableFooter2();
        mListView.setAdapter(mAdapter);

        mListView.addOnScrollListener(new LoadMoreScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                Logger.d(TAG, "------ onLoadMore() ------>");
                // The progress row is added before the index is bumped. The currentPage argument
                // is ignored: reload reads mPageIndex, so successive scrolls request pages 2, 3
                // and so on.
                addLoadMoreProgressBar();
                mPageIndex++;
                onLoadMoreData(mPageIndex);
                Logger.d(TAG, "<------ onLoadMore() ------");
            }
        });

        //请求订单数据
        reload();

        //处理点击事件
        mAdapter.setOnItemClickListener(new ProductAdapter.ProductItemCallback() {

            @Override
            public void onItemClick(View view, int postion) {
                // getItem3 may give null for the tapped position, and in that case the tap is
                // ignored.
                IepOrderList.Body order = mAdapter.getItem3(postion);
                if (order != null) {
                    // mOrderTime and mImg are written onto the order object itself; only the first
                    // non-null product supplies the image url.
                    order.mOrderTime = DateUtils.formatDate(new Date(order.time));
                    //获取订单的第一个非空商品的图片url
                    if (order.products != null) {
                        for (IepOrderList.Products p : order.products) {
                            if (p != null) {
                                order.mImg = p.imageUrl;
                                break;
                            }
                        }
                    }
                    // The result carries orderId plus a display string built from the resource,
                    // with the id, the price prefixed by "¥" and the formatted order time.
                    Intent d = new Intent();
                    d.putExtra("orderId", order.orderId);
                    d.putExtra("order", getString(R.string.jd_my_order_send_order_message, order.orderId, "¥" + order.orderPrice, DateUtils.formatDate(order.time)));
                    setResult(Activity.RESULT_OK, d);
                    finish();
                }
            }

            @Override
            public void onItemLongClick(View view, int postion) {

            }
        });
        Logger.d(TAG, "<------ onCreate() ------");
    }

    /**
     * 重新加载数据
     */
    private void reLoad() {
        // Called from the retry layout. It hides the retry view, fills the same request fields as
        // reload, and shows the loading indicator only after execute has returned without
        // throwing.
        Logger.d(TAG, "------ reLoad() ------>");
        mReloadLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        try {
            // Token and pin come from the current UserSession at call time, so a session change
            // between pages is reflected in the next request.
            mTBoOrderList.appId = "im.customer";
            mTBoOrderList._token_ = UserSession.getInstance().aid;
            mTBoOrderList._pin_ = UserSession.getInstance().pin;
            mTBoOrderList.pin = UserSession.getInstance().pin;
            mTBoOrderList.pageSize = mPageSize;
            mTBoOrderList.page = mPageIndex;
            HttpTaskExecutor.getInstance().execute(mTBoOrderList);
            showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "<------ reLoad() ------");
    }

    /**
     * 点击事件监听
     */
    @Override
    public void onClick(View view) {
        Logger.d(TAG, "------ onClick() ------>");
        // Both ids are checked independently: the back arrow finishes, and the retry layout
        // restarts the request for the current mPageIndex.
        if (view.getId() == R.id.leftImage) {
            finish();
        }
        if (view.getId() == R.id.reload_rel) {
            showLoading();
            reLoad();
        }
        Logger.d(TAG, "<------ onClick() ------");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Logger.d(TAG, "------ onCancel() ------>");
        // Besides calling clearInstance on the executor, it takes off any progress row. Removing
        // all callbacks and messages (null token) means results already posted are never handled
        // after the cancel.
        HttpTaskExecutor.getInstance().clearInstance();
        removeLoadMoreProgressBar();
        mHandler.removeCallbacksAndMessages(null);
        Logger.d(TAG, "<------ onCancel() ------");
    }

    @Override
    public void onResume() {
        Logger.d(TAG, "------ onResume() ------>");
        // cancelNotification runs on every resume, before the superclass call.
        new Notifier(this).cancelNotification();
        super.onResume();
        Logger.d(TAG, "<------ onResume() ------");
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "------ onPause() ------>");
        super.onPause();
        Logger.d(TAG, "<------ onPause() ------");
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "------ onDestroy() ------>");
        // Pending messages are removed before destruction, so a late response cannot call finish
        // or touch views of a destroyed activity.
        dismissLoading();
        HttpTaskExecutor.getInstance().clearInstance();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        Logger.d(TAG, "<------ onDestroy() ------");
    }

    /**
     * Issues the request for mPageIndex, both at start and for load-more. Unlike reLoad, it shows
     * no loading indicator, and only execute sits inside the try.
     */
    private void reload() {
        Logger.d(TAG, "------ reload() ------>");
        mListView.setVisibility(View.VISIBLE);
        mReloadLayout.setVisibility(View.GONE);
        mTBoOrderList.appId = "im.customer";
        mTBoOrderList._token_ = UserSession.getInstance().aid;
        mTBoOrderList._pin_ = UserSession.getInstance().pin;
        mTBoOrderList.pin = UserSession.getInstance().pin;
        mTBoOrderList.page = mPageIndex;
        mTBoOrderList.pageSize = mPageSize;
        try {
            HttpTaskExecutor.getInstance().execute(mTBoOrderList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "<------ reload() ------");
    }

    /**
     * Created without a Looper argument, it is bound to the looper of the thread that constructs
     * the activity. The callbacks only enqueue, and view work runs here.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RESPONSE_ON_SUCCESS) {
                Logger.d(TAG, "------ msg.what == RESPONSE_ON_SUCCESS ------");
                // The progress row is removed first, so new items are appended after real data
                // rather than after the null entry. Example: 20 items plus null makes 21, removal
                // leaves 20, and a full next page brings it to 30.
                removeLoadMoreProgressBar();
                dismissLoading();
                Object obj = msg.obj;
                if (obj instanceof IepOrderList) {
                    Logger.d(TAG, "------ msg.obj instanceof IepOrderList ------");
                    IepOrderList responseContent = (IepOrderList) obj;
                    if (responseContent != null) {
                        // Any code other than 1 is treated as a failed page and switches to the
                        // retry layout.
                        if (responseContent.code != 1) {
                            Logger.d(TAG, "------ responseContent.code != 1 ------");
                            showReloadView();
                        } else {
                            if (null != responseContent.result) {
                                Logger.d(TAG, "------ null != result && null != result.result ------");
                                // An empty first page means there is nothing to choose, so the
                                // activity returns RESULT_OK with the launching intent and no
                                // orderId.
                                if (responseContent.result.size() == 0 && mPageIndex == 1) {//第一页且没有订单数据
                                    setResult(Activity.RESULT_OK, mIntent);
                                    finish();
                                } else if (responseContent.result.size() > 0) {
                                    Logger.d(TAG, "------ result.result.size() > 0 ------");
                                    Logger.d(TAG, "------ before: data.size():" + responseContent.result.size() + " ------");
                                    showOrderView();
                                    // Page 1 fills mData directly, and later pages go through
                                    // mAdapter.addItem. Both paths end with a full
                                    // notifyDataSetChanged.
                                    if (mPageIndex == 1) {
                                        mData.addAll(responseContent.result);
                                    } else {
                                        for (IepOrderList.Body item : responseContent.result){
                                            mAdapter.addItem(item);
                                        }
                                    }
                                    Logger.d(TAG, "------ after data.size():" + responseContent.result.size() + " ------");
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    Logger.d(TAG, "------ get result .size()==0 ------");
                                    if (mData != null && mData.size() != 0) {
                                        Logger.d(TAG, "------ origin data .size()!=0 ------");
                                    } else {//总数据为0才显示没有数据提示
                                        Logger.d(TAG, "------ origin data .size()==0 ------");
                                        showNoDataView();
                                    }
                                }
                            } else if (mPageIndex == 1) {//有返回内容,但是返回内容中的result为空
                                setResult(Activity.RESULT_OK, mIntent);
                                finish();
                            }
                        }
                    } else {
                        //返回内容为空
                        setResult(Activity.RESULT_OK, mIntent);
                        finish();
                    }
                }
            } else if (msg.what == RESPONSE_ON_RESULT) {
                // A non-success HTTP result shows the retry layout by setting visibility directly.
                // The progress row and empty tip are left untouched.
                Logger.d(TAG, "------ msg.what == RESPONSE_ON_RESULT ------");
                dismissLoading();
                mReloadLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else if (msg.what == RESPONSE_ON_EXCEPTION) {
                Logger.d(TAG, "------ msg.what == RESPONSE_ON_EXCEPTION ------");
                dismissLoading();
                mReloadLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else if (msg.what == RESPONSE_TIMEOUT) {
                // Timeout and redirect both clear the progress row and go through showReloadView,
                // which also hides the empty tip.
                Logger.d(TAG, "------ RESPONSE_TIMEOUT ------");
                removeLoadMoreProgressBar();
                dismissLoading();
                showReloadView();
            } else if (msg.what == RESPONSE_REDIRECTION) {
                Logger.d(TAG, "------ RESPONSE_REDIRECTION ------");
                removeLoadMoreProgressBar();
                dismissLoading();
                showReloadView();
            }
        }
    };

    @Override
    public void onSuccess(IepOrderList result) {
        // The parsed response travels as msg.obj. handleMessage checks it with instanceof before
        // use.
        Logger.d(TAG, "------ onSuccess() ------>");
        //交给Handler处理
        Message msg = mHandler.obtainMessage();
        msg.what = RESPONSE_ON_SUCCESS;
        msg.obj = result;
        mHandler.sendMessage(msg);
        Logger.d(TAG, "<------ onSuccess() ------");
    }

    @Override
    public void onException(Exception e) {
        // The exception is logged with its stack trace and recorded with MobTrack after the
        // message is posted; the message itself carries no payload.
        Logger.d(TAG, "------ onException() ------>");
        Logger.eWithThrowable(TAG, "------ onException() ------", e);
        Message msg = mHandler.obtainMessage();
        msg.what = RESPONSE_ON_EXCEPTION;
        mHandler.sendMessage(msg);
        MobTrack.putTrack(TAG + ".onException.order.getOrderByPage", "http", 2, e.toString(), "", 0);
        Logger.d(TAG, "<------ onException() ------");
    }

    @Override
    public void onResult(int responseCode, String responseContent, String description) {
        // Code, body and description are joined into one string only for the MobTrack record. The
        // handler receives just the message code.
        Logger.d(TAG, "------ onResult() ------>");
        Message msg = mHandler.obtainMessage();
        msg.what = RESPONSE_ON_RESULT;
        mHandler.sendMessage(msg);
        StringBuffer sb = new StringBuffer();
        sb.append("Response Code: ").append(responseCode).append(" Response Content: ").append(responseContent).append(" description: ").append(description);
        MobTrack.putTrack(TAG + ".onResult.order.getOrderByPage", "http", 2, sb.toString(), "", 0);
        Logger.d(TAG, "<------ onResult() ------");
    }

    /**
     * This overload does nothing; responses are handled by the single-argument onSuccess.
     */
    @Override
    public void onSuccess(IepOrderList result, int responseCode, String responseContent, String description) {

    }

    /**
     * 加载更多数据
     */
    final void onLoadMoreData(int start) {
        // start is ignored, and the page comes from mPageIndex, which the scroll listener has
        // already incremented.
        Logger.d(TAG, "------ onLoadMoreData() ------>");
        reload();
        Logger.d(TAG, "<------ onLoadMoreData() ------");
    }

    /**
     * 添加加载更多进度条对应的对象
     */
    final void addLoadMoreProgressBar() {
        // A null entry is appended only when mData holds more than 10 items. Example: with 20
        // items, null goes in at index 20, size becomes 21 and notifyItemInserted(20) fires. With
        // 10 or fewer items nothing is added and mIsLoadMore stays false.
        Logger.d(TAG, "------ addLoadMoreProgressBar() ------>");
        if (mData != null && mData.size() > 10) {
            mIsLoadMore = true;
            mData.add(null);
            mAdapter.notifyItemInserted(mData.size() - 1);
        }
        Logger.d(TAG, "<------ addLoadMoreProgressBar() ------");
    }

    /**
     * 移除加载更多进度条
     */
    final void removeLoadMoreProgressBar() {
        // It removes the last entry, then notifies at the new size, which is the old last index.
        // Example: 21 entries drop to 20 and notifyItemRemoved(20) fires.
        Logger.d(TAG, "------ removeLoadMoreProgressBar() ------>");
        if (mIsLoadMore) {
            mData.remove(mData.size() - 1);
            mAdapter.notifyItemRemoved(mData.size());
            mIsLoadMore = false;
        }
        Logger.d(TAG, "<------ removeLoadMoreProgressBar() ------");
    }

    /**
     * 显示无数据
     */
    final void showNoDataView() {
        // Hides the list and the retry layout, leaving only the empty-data tip visible.
        Logger.d(TAG, "------ showNoDataView() ------>");
        mReloadLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mNoDataTextViewTips.setVisibility(View.VISIBLE);
        Logger.d(TAG, "<------ showNoDataView() ------");
    }

    /**
     * 显示重试页面
     */
    final void showReloadView() {
        // Makes the retry layout the only visible one of the three views; clicking it runs reLoad.
        Logger.d(TAG, "------ showReloadView() ------>");
        mReloadLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mNoDataTextViewTips.setVisibility(View.GONE);
        Logger.d(TAG, "<------ showReloadView() ------");
    }

    /**
     * 显示订单列表页面
     */
    final void showOrderView() {
        // Makes the list the only visible one of the three views. It is called before new items
        // are added.
        Logger.d(TAG, "------ showOrderView() ------>");
        mReloadLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mNoDataTextViewTips.setVisibility(View.GONE);
        Logger.d(TAG, "<------ showOrderView() ------");
    }

    /**
     * 请求超时或重定向监听
     */
    private HttpTaskRunner.RedirectTimeoutListener mOnTimeOutOrRedirectListener = new HttpTaskRunner.RedirectTimeoutListener() {

        // Timeout and redirect follow the same path: build a description string, post their
        // message code, then record it with MobTrack under the method's own key.
        @Override
        public void onTimeout(int responseCode, String responseContent, String description) {
            Logger.d(TAG, "------ onTimeout() ------>");
            StringBuffer sb = new StringBuffer();
            sb.append("Response Code: ").append(responseCode).append(" Response Content: ").append(responseContent).append(" description: ").append(description);
            Message msg = mHandler.obtainMessage();
            msg.what = RESPONSE_TIMEOUT;
            mHandler.sendMessage(msg);
            MobTrack.putTrack(TAG + ".onTimeout.order.getOrderByPage", "http", 1, sb.toString(), "", 0);
            Logger.d(TAG, "<------ onTimeout() ------");
        }

        @Override
        public void onRedirect(int responseCode, String responseContent, String description) {
            // The combined code, content and description string is also written to the debug log,
            // unlike onTimeout.
            Logger.d(TAG, "------ onRedirect() ------>");
            StringBuffer sb = new StringBuffer();
            sb.append("Response Code: ").append(responseCode).append(" Response Content: ").append(responseContent).append(" description: ").append(description);
            Message msg = mHandler.obtainMessage();
            msg.what = RESPONSE_REDIRECTION;
            mHandler.sendMessage(msg);
            MobTrack.putTrack(TAG + ".onRedirect.order.getOrderByPage", "http", 3, sb.toString(), "", 0);
            Logger.d(TAG, "------ onRedirect() : " + sb + "------");
            Logger.d(TAG, "<------ onRedirect() ------");
        }
    };
}
