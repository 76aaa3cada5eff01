/*
 * Shows the signed-in user's orders as a paged vertical list, fetching each page with the shared
 * HTTP executor and a single reused TBoOrderList request. Every HTTP callback, including timeout
 * and redirect, only posts a message to mHandler, and that handler alone changes the list, the
 * loading indicator and the switch between list, reload and no-data views. Scrolling near the end
 * bumps mPageIndex and calls reload() again, with a null placeholder row shown meanwhile. Tapping
 * an order opens a confirmation dialog fragment, with mIsShowDialog keeping a second one from
 * opening.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.core.NotificationHelper;
import com.jd.mobiledd.sdk.http.base.HttpTaskExecutor;
import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoOrderList;
import com.jd.mobiledd.sdk.listener.LoadMoreScrollListener;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.ui.Fragment.SendOrderInfoConfirmDialogFragment;
import com.jd.mobiledd.sdk.ui.adapter.OrderListAdapter;
import com.jd.mobiledd.sdk.ui.widget.DividerItemDecoration;
import com.jd.mobiledd.sdk.utils.LogUtils;

import java.util.ArrayList;

public class ActivityMyOrder extends BaseActivity implements DialogInterface.OnCancelListener,
        View.OnClickListener, HttpTaskRunner.OnEventListener<IepOrderList> {
    /**
     * Log tag and also the prefix of every MobTrack event name sent from this class.
     */
    static String TAG = ActivityMyOrder.class.getName();

    /**
     * Values for Message.what, set by the HTTP callbacks and matched in mHandler.handleMessage.
     */
    public static final int RESPONSE_ON_SUCCESS = 2;
    public static final int RESPONSE_ON_RESULT = 3;
    public static final int RESPONSE_ON_EXCEPTION = 4;
    public static final int RESPONSE_TIMEOUT = 5;
    public static final int RESPONSE_REDIRECTION = 6;

    /**
     * Backing list handed to OrderListAdapter in initView, so changes here show up after an
     * adapter notify; while a page loads it may end with one null placeholder entry.
     */
    ArrayList<IepOrderList.Body> mData;

    private RecyclerView mListView;//订单列表

    OrderListAdapter mAdapter;

    private RelativeLayout mReloadLayout;//失败时显示的reload布局

    private TextView mNoDataTextViewTips;

    private LinearLayoutManager mLayoutManager;

    /**
     * Page sent by reload(); onLoadMore raises it by one before each further request, and it is
     * never lowered in this class.
     */
    int mPageIndex = 1;//第几页，默认为1

    private int mPageSize = 10;//每页数据量

    private TBoOrderList mOrderList = new TBoOrderList(IepOrderList.class);

    /**
     * Guards against opening a second confirmation dialog; cleared only through setIsShowDialog or
     * the catch in the item click handler.
     */
    boolean mIsShowDialog = false;

    /**
     * Becomes true after the first response with a non-null result list and is never reset here,
     * so later failures leave the loaded rows visible instead of showing the reload view.
     */
    boolean mIsSuccess = false;

    /**
     * True only while addLoadMoreProgressBar's null entry sits at the end of mData, so
     * removeLoadMoreProgressBar removes nothing else.
     */
    private boolean mIsLoadMore = false;

    /**
     * Built with the default constructor during activity construction, so it runs on the main
     * thread and all view updates happen there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "------ handleMessage() ------>");
            if (msg.what == RESPONSE_ON_SUCCESS) {
                LogUtils.d(TAG, "------ msg.what == RESPONSE_ON_SUCCESS ------");
                // The placeholder is removed before new rows are appended, so it never ends up
                // between pages.
                removeLoadMoreProgressBar();
                dismissLoading();
                // Any other object type is ignored, leaving only the placeholder and loading
                // indicator cleared.
                if (msg.obj instanceof IepOrderList) {
                    IepOrderList result = (IepOrderList) msg.obj;
                    if (null != result && null != result.result) {
                        LogUtils.d(TAG, "------ null != result && null != result.result ------");
                        mIsSuccess = true;
                        if (result.result.size() > 0) {
                            LogUtils.d(TAG, "------ result.result.size() > 0 ------");
                            LogUtils.d(TAG, "------ before: data.size():" + result.result.size()
                                    + " ------");
                            showOrderView();
                            // Page 1 fills the adapter's shared list directly; later pages go
                            // through addItem, and one notifyDataSetChanged below redraws the
                            // whole list either way.
                            if (mPageIndex == 1) {
                                mData.addAll(result.result);
                            } else {
                                for (IepOrderList.Body body : result.result) {
                                    mAdapter.addItem(body);
                                }
                            }
                           LogUtils.d(TAG, "------ after data.size():" + result.result.size() + " ------");
                            mAdapter.notifyDataSetChanged();
                        } else {
                            LogUtils.d(TAG, "------ get result .size()==0 ------");
                            // An empty page shows the no-data view only when nothing was loaded
                            // before; for example an empty page 3 after two full pages keeps the
                            // existing rows.
                            if (mData == null || mData.size() == 0) {
                                LogUtils.d(TAG, "------ origin data .size()==0 ------");
                                showNoDataView();
                            } else {
                                LogUtils.d(TAG, "------ origin data .size()!=0 ------");
                            }
                        }
                    } else {
                        // A missing body or result list counts as a failure and shows the reload
                        // view even if earlier pages loaded.
                        LogUtils.d(TAG, "------ null == result or null == result.result ------");
                        showReloadView();
                    }
                }
            } else if (msg.what == RESPONSE_ON_RESULT) {
                LogUtils.d(TAG, "------ msg.what == RESPONSE_ON_RESULT ------");
                removeLoadMoreProgressBar();
                dismissLoading();
                if (!mIsSuccess) {
                    showReloadView();
                }
            } else if (msg.what == RESPONSE_ON_EXCEPTION) {
                LogUtils.d(TAG, "------ msg.what == RESPONSE_ON_EXCEPTION ------");
                removeLoadMoreProgressBar();
                dismissLoading();
                if (!mIsSuccess) {
                    showReloadView();
                }
            } else if (msg.what == RESPONSE_TIMEOUT) {
                LogUtils.d(TAG, "------ RESPONSE_TIMEOUT ------");
                removeLoadMoreProgressBar();
                dismissLoading();
                if (!mIsSuccess) {
                    showReloadView();
                }
            } else if (msg.what == RESPONSE_REDIRECTION) {
                LogUtils.d(TAG, "------ RESPONSE_REDIRECTION ------");
                removeLoadMoreProgressBar();
                dismissLoading();
                if (!mIsSuccess) {
                    showReloadView();
                }
            }
            LogUtils.d(TAG, "<------ handleMessage() ------");
        }

    };

    /**
     * Timeout and redirect arrive through this separate listener but still end up in mHandler,
     * each reported to MobTrack with its response code, content and description.
     */
    private HttpTaskRunner.OnTimeOutOrRedirectListener mOnTimeOutOrRedirectListener = new HttpTaskRunner.OnTimeOutOrRedirectListener() {
        @Override
        public void onTimeout(int responseCode, String responseContent, String description) {
            LogUtils.d(TAG, "------ onTimeout() ------>");
            // Text sent with the tracking event; only the message code reaches the handler.
            StringBuffer ret = new StringBuffer();
            ret.append("Response Code: ").append(responseCode).append(" Response Content: ")
                    .append(responseContent).append(" description: ").append(description);
            Message msg = mHandler.obtainMessage();
            msg.what = RESPONSE_TIMEOUT;
            mHandler.sendMessage(msg);
            MobTrack.putTrack(TAG + ".onTimeout.order.getOrderByPage", "http",
                    1, ret.toString(), "", 0);
            LogUtils.d(TAG, "<------ onTimeout() ------");
        }

        @Override
        public void onRedirect(int responseCode, String responseContent, String description) {
            LogUtils.d(TAG, "------ onRedirect() ------>");
            StringBuffer ret = new StringBuffer();
            ret.append("Response Code: ").append(responseCode).append(" Response Content: ")
                    .append(responseContent).append(" description: ").append(description);
            Message msg = mHandler.obtainMessage();
            msg.what = RESPONSE_REDIRECTION;
            mHandler.sendMessage(msg);
            MobTrack.putTrack(TAG + ".onRedirect.order.getOrderByPage", "http",
                    3, ret.toString(), "", 0);

            LogUtils.d(TAG, "------ onRedirect() : " + ret + "------");
            LogUtils.d(TAG, "<------ onRedirect() ------");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "------ onCreate() ------>");
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContainer(R.layout.jd_dongdong_sdk_my_order);
        // initView already issues the first request through reload, so these listeners are
        // attached after that request has been handed to the executor.
        initView();
        mOrderList.setOnEventListener(this);
        mOrderList.setOnTimeOutOrRedirectListener(mOnTimeOutOrRedirectListener);
        LogUtils.d(TAG, "<------ onCreate() ------");
    }

    /**
     * 初始化UI布局
     */
    public void initView() {
        LogUtils.d(TAG, "------ initView() ------>");

        //标题栏布局
        TextView centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText(R.string.jd_my_order_title);
        centerText.setVisibility(View.VISIBLE);

        ImageView leftIv = (ImageView) findViewById(R.id.leftImage);
        leftIv.setVisibility(View.VISIBLE);
        leftIv.setImageResource(R.drawable.jd_dongdong_sdk_titlebar_btn_back_seletor);
        leftIv.setOnClickListener(this);

        // Loading indicator stays up until mHandler gets any response message and calls
        // dismissLoading.
        showLoading();

        mData = new ArrayList<IepOrderList.Body>();
        // The adapter keeps mData, so the handler's addAll on page 1 and the placeholder entries
        // reach the list.
        mAdapter = new OrderListAdapter(this, mData);

        mListView = (RecyclerView) findViewById(R.id.jd_dongdong_sdk_order_list);
        mListView.setHasFixedSize(true);

        //使用线性布局
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mListView.setLayoutManager(mLayoutManager);
        // 添加分割线
        mListView.addItemDecoration(
                new DividerItemDecoration(this, R.drawable.jd_dongdong_sdk_divider));
        //动画，默认为DefaultItemAnimator
        mListView.setItemAnimator(new DefaultItemAnimator());

        mAdapter.enableFooter();
        mListView.setAdapter(mAdapter);

        mListView.addOnScrollListener(new LoadMoreScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                LogUtils.d(TAG, "------ onLoadMore() ------>");
                addLoadMoreProgressBar();
                mPageIndex++;
                onLoadMoreData(mPageIndex);//pageIndex的初始值是2
                LogUtils.d(TAG, "<------ onLoadMore() ------");
            }
        });

        mAdapter.setOnItemClickListener(new OrderListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // getItem may return null, for example on the placeholder row, and a null body
                // opens no dialog.
                IepOrderList.Body body = mAdapter.getItem(position);
                if (body != null) {
                    try {
                        // The fragment is built on every tap, but shown only while no confirmation
                        // dialog is marked open.
                        SendOrderInfoConfirmDialogFragment sendOrderInfoConfirmDialogFragment =
                                new SendOrderInfoConfirmDialogFragment(body, ActivityMyOrder.this);
                        if (!mIsShowDialog){
                            sendOrderInfoConfirmDialogFragment.show(getSupportFragmentManager(), "order");
                            mIsShowDialog = true;
                        }
                    } catch (Exception e) {
                        // A failed show resets the flag so a later tap can try again.
                        mIsShowDialog = false;
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        mReloadLayout = (RelativeLayout) findViewById(R.id.reload_rel);
        mReloadLayout.setOnClickListener(this);

        mNoDataTextViewTips = (TextView) findViewById(R.id.jd_dongdong_sdk_empty);

        // First request uses mPageIndex 1, so its result goes into mData through the page-1 branch
        // of the handler.
        reload();
        LogUtils.d(TAG, "<------ initView() ------");
    }

    @Override
    public void onClick(View view) {
        LogUtils.d(TAG, "------ onClick() ------>");
        //标题栏布局中返回按钮
        if (view.getId() == R.id.leftImage) {
            finish();
        }
        //更新按钮
        if (view.getId() == R.id.reload_rel) {
            showLoading();
            reload();
        }
        LogUtils.d(TAG, "<------ onClick() ------");
    }

    @Override
    protected void onStart() {
        LogUtils.d(TAG, "------ onStart() ------>");
        super.onStart();
        LogUtils.d(TAG, "<------ onStart() ------");
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(TAG, "------ onDestroy() ------>");
        super.onDestroy();
        // Drops queued response messages so the handler does not touch views after destruction,
        // and detaches this activity from the reused request.
        mHandler.removeCallbacksAndMessages(null);
        mOrderList.setOnEventListener(null);
        HttpTaskExecutor.getInstance().clearInstance();
        LogUtils.d(TAG, "<------ onDestroy() ------");
    }

    /**
     * Lets other code clear or set the dialog-open flag that guards the item click handler.
     */
    public void setIsShowDialog(boolean isShow) {
        LogUtils.d(TAG, "------ setIsShowDialog(), isShow: " + isShow + "------>");
        mIsShowDialog = isShow;
        LogUtils.d(TAG, "<------ setIsShowDialog() ------");
    }

    /**
     * Shows the list and hides the reload view, then refills the shared request with session
     * credentials, the current page and the page size of 10 before executing it; execution errors
     * are only printed.
     */
    private void reload() {
        LogUtils.d(TAG, "------ reload() ------>");
        mListView.setVisibility(View.VISIBLE);
        mReloadLayout.setVisibility(View.GONE);
        mOrderList.appId="im.customer";
        mOrderList._token_=UserSession.getInstance().aid;
        mOrderList._pin_=UserSession.getInstance().pin;
        mOrderList.pin = UserSession.getInstance().pin;
        mOrderList.page = mPageIndex;
        mOrderList.pageSize = mPageSize;
        try {
            HttpTaskExecutor.getInstance().execute(mOrderList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "<------ reload() ------");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        LogUtils.d(TAG, "------ onCancel() ------>");
        HttpTaskExecutor.getInstance().clearInstance();
        removeLoadMoreProgressBar();
        mHandler.removeCallbacksAndMessages(null);
        LogUtils.d(TAG, "<------ onCancel() ------");
    }

    @Override
    protected void onResume() {
        LogUtils.d(TAG, "------ onResume() ------>");
        // Cancels the notification through NotificationHelper each time the screen comes to the
        // foreground.
        new NotificationHelper(this).cancelNotification();
        super.onResume();
        LogUtils.d(TAG, "<------ onResume() ------");
    }

    @Override
    protected void onPause() {
        LogUtils.d(TAG, "------ onPause() ------>");
        super.onPause();
        LogUtils.d(TAG, "<------ onPause() ------");
    }

    @Override
    public void onSuccess(IepOrderList result) {
        LogUtils.d(TAG, "------ onSuccess() ------>");
        Message msg = mHandler.obtainMessage();
        msg.what = RESPONSE_ON_SUCCESS;
        msg.obj = result;
        mHandler.sendMessage(msg);
        LogUtils.d(TAG, "<------ onSuccess() ------");
    }

    /**
     * This overload does nothing; only the one-argument onSuccess posts to the handler.
     */
    @Override
    public void onSuccess(IepOrderList result, int responseCode, String responseContent,
                          String description) {

    }

    @Override
    public void onException(Exception e) {
        LogUtils.d(TAG, "------ onException() ------>");
        Message msg = mHandler.obtainMessage();
        msg.what = RESPONSE_ON_EXCEPTION;
        mHandler.sendMessage(msg);
        MobTrack.putTrack(TAG + ".onException.order.getOrderByPage", "http", 2,
                e.toString(), "", 0);
        LogUtils.d(TAG, "<------ onException() ------");
    }

    @Override
    public void onResult(int responseCode, String responseContent, String description) {
        LogUtils.d(TAG, "------ onResult() ------>");
        Message msg = mHandler.obtainMessage();
        msg.what = RESPONSE_ON_RESULT;
        mHandler.sendMessage(msg);
        StringBuffer ret = new StringBuffer();
        ret.append("Response Code: ").append(responseCode).append(" Response Content: ")
                .append(responseContent).append(" description: ").append(description);
        MobTrack.putTrack(TAG + ".onResult.order.getOrderByPage", "http", 2,
                ret.toString(), "", 0);
        LogUtils.d(TAG, "<------ onResult() ------");
    }

    /**
     * 上拉加载
     */
    final void onLoadMoreData(int pageIndex) {
        LogUtils.d(TAG, "------ onLoadMoreData() ------>");
        reload();
        LogUtils.d(TAG, "<------ onLoadMoreData() ------");
    }

    final void addLoadMoreProgressBar() {
        LogUtils.d(TAG, "------ addLoadMoreProgressBar() ------>");
        // 数据多于10条时才添加加载更多的占位项
        if (mData != null && mData.size() > 10) {
            mIsLoadMore = true;
            // The null entry is the placeholder row at the end of the list.
            mData.add(null);
            mAdapter.notifyItemInserted(mData.size() - 1);
        }
        LogUtils.d(TAG, "<------ addLoadMoreProgressBar() ------");
    }

    final void removeLoadMoreProgressBar() {
        LogUtils.d(TAG, "------ removeLoadMoreProgressBar() ------>");
        if (mIsLoadMore) {
            // 移除加载更多的占位项
            mData.remove(mData.size() - 1);
            mAdapter.notifyItemRemoved(mData.size());
            mIsLoadMore = false;
        }
        LogUtils.d(TAG, "<------ removeLoadMoreProgressBar() ------");
    }

    /**
     * Used only when an empty page arrives with no earlier rows; hides both the list and the
     * reload view.
     */
    final void showNoDataView() {
        LogUtils.d(TAG, "------ showNoDataView() ------>");
        mReloadLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mNoDataTextViewTips.setVisibility(View.VISIBLE);
        LogUtils.d(TAG, "<------ showNoDataView() ------");
    }

    /**
     * Shown on failures before any page has loaded, and on a success without a result list;
     * tapping it triggers onClick's reload.
     */
    final void showReloadView() {
        LogUtils.d(TAG, "------ showReloadView() ------>");
        mReloadLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mNoDataTextViewTips.setVisibility(View.GONE);
        LogUtils.d(TAG, "<------ showReloadView() ------");
    }

    /**
     * Called before the new page's rows are added, so the list becomes visible again after a
     * reload view.
     */
    final void showOrderView() {
        LogUtils.d(TAG, "------ showOrderView() ------>");
        mReloadLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mNoDataTextViewTips.setVisibility(View.GONE);
        LogUtils.d(TAG, "<------ showOrderView() ------");
    }

}
