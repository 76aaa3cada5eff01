/*
 * Shows the chat history with one vendor, fetched page by page over HTTP and listed in a
 * RecyclerView through MessageAdapter. initView reads the vendor id, app id and avatar from the
 * intent's "bundle" extra, builds the list, and requests page 1 if the session has a pin. Each
 * pull-to-refresh advances mPage and requests that page; loadHistory fills the one shared
 * TBoGetHistory and hands it to HttpTaskExecutor. Replies go to the listeners, which reset the
 * loading state through mHandler, then either roll back mPage or let envelopeData turn the entries
 * into ChatMessage objects sorted by time and prepended to the adapter.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.listener.EndlessScrollListener;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.db.ProtocolConvertBeanUtils;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.http.base.HttpTaskExecutor;
import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoGetHistory;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.TcpChatMessageBody;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetHistory;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.ui.adapter.MessageAdapter;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.DialogUtils;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.PermissionsUtil;
import com.jd.mobiledd.sdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActivityHistory extends BaseActivity implements View.OnClickListener {

    /**
     * Used both as the log tag and as the prefix of every MobTrack event name in this class.
     */
    static String TAG = ActivityHistory.class.getName();

    /**
     * What codes handled by mHandler; MSG_STOP_AUTH_PROGRESSBAR only produces a log line there.
     */
    static int MSG_STOP_AUTH_PROGRESSBAR = 16;
    static int MSG_LOADING_TIMEOUT = 17;
    static int MSG_REQUEST_AUTH_STATUS = 18;
    static int MSG_STOP_LOADING = 19;


    /**
     * Page 1 is handled apart: if it comes back empty or fails, the whole screen changes instead
     * of showing a toast. Refresh raises this value before each request, and a failed later page
     * lowers it again.
     */
    int mPage = 1;
    int mPageSize = 10;

    MessageAdapter mChatAdapter;
    RecyclerView mChatListView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Message list handed to MessageAdapter when it is built; filled only through envelopeData's
     * prepend.
     */
    private ArrayList<Object> mChatDataArrays;
    private String mVenderId;
    private String mAppId;
    private String mAvatar;
    TextView mNoDataTextViewTips;
    RelativeLayout mReloadLayout;
    private LinearLayout mSpeekModeLayoutl;
    private TextView mSpeekModeText;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Blocks a second refresh while one is in flight; set in onRefresh and cleared only by
     * MSG_STOP_LOADING or MSG_LOADING_TIMEOUT on mHandler.
     */
    boolean mIsLoading;
    /**
     * One request object is reused for every page: loadHistory overwrites its fields before each
     * execute, and its listeners are attached once in initView.
     */
    private TBoGetHistory mTBoGetHistory = new TBoGetHistory(IepGetHistory.class, true);

    //请求超时与重定向监听器
    private HttpTaskRunner.RedirectTimeoutListener mOnTimeOutOrRedirectListener = new HttpTaskRunner.RedirectTimeoutListener() {
        // A timeout is handled like any other failure: the loading state is reset and the page
        // counter is rolled back.
        @Override
        public void onTimeout(int responseCode, String responseContent, String description) {
            mHandler.sendEmptyMessage(MSG_STOP_LOADING);
            dismissLoading();
            // Example: after refresh moves mPage from 2 to 3, a timeout sets it back to 2 and
            // shows a toast, so the next pull asks for page 3 again. On page 1 the reload view
            // appears instead and mPage stays 1 for the reload button.
            if (mPage == 1) {
                showReloadView();
            } else {
                mPage--;
                ToastUtil.showLong(R.string.load_history_failure);
            }

            // The diagnostics sent to MobTrack use code 1 for timeouts, while redirects use 3 and
            // exceptions or bad results use 2.
            StringBuffer mSBuffer = new StringBuffer();
            mSBuffer.append("Response Code: ").append(responseCode);
            mSBuffer.append(" Response Content: ").append(responseContent);
            mSBuffer.append(" description: ").append(description);
            MobTrack.putTrack(TAG + ".onTimeout.chatlogs", "http", 1,
                    mSBuffer.toString(), "", 0);
        }

        // A redirect is handled exactly like a timeout and only differs in its track name and
        // code.
        @Override
        public void onRedirect(int responseCode, String responseContent, String description) {
            mHandler.sendEmptyMessage(MSG_STOP_LOADING);
            dismissLoading();

            if (mPage == 1) {
                showReloadView();
            } else {
                mPage--;
                ToastUtil.showLong(R.string.load_history_failure);
            }

            StringBuffer mSBuffer = new StringBuffer();
            mSBuffer.append("Response Code: ").append(responseCode);
            mSBuffer.append(" Response Content: ").append(responseContent);
            mSBuffer.append(" description: ").append(description);
            MobTrack.putTrack(TAG + ".onRedirect.chatlogs", "http", 3,
                    mSBuffer.toString(), "", 0);
        }
    };

    /**
     * Built without an explicit Looper, so it binds to the thread that creates the activity. The
     * HTTP callbacks post MSG_STOP_LOADING here so the refresh indicator is reset on that thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MSG_STOP_AUTH_PROGRESSBAR) {
                Logger.d(TAG, "handleMessage(Message msg) >>> MSG_STOP_AUTH_PROGRESSBAR");

            } else if (msg.what == MSG_LOADING_TIMEOUT) {

                Logger.d(TAG, "handleMessage(Message msg) >>> MSG_LOADING_TIMEOUT");

                // Fires 10 s after a request whether or not a reply has come back, so a stuck
                // request cannot keep refresh locked forever.
                mIsLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
                dismissLoading();
            } else if (msg.what == MSG_REQUEST_AUTH_STATUS) {

                Logger.d(TAG, "handleMessage(Message msg) >>> MSG_REQUEST_AUTH_STATUS");
                // Errors from ServiceManager are printed and swallowed, so this message never
                // crashes the handler.
                try {
                    ServiceManager.getInstance();
                    ServiceManager.sendOrder2(257);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == MSG_STOP_LOADING) {
                Logger.d(TAG, "handleMessage(Message msg) >>> MSG_STOP_LOADING");
                mIsLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view by id.
        setContainer(R.layout.jd_dongdong_sdk_history_msg_layout);
        initView();
    }

    /**
     * 查找view
     */
    public void initView() {
        // If the extra is missing, the vendor id, app id and avatar stay null and are sent that
        // way in each request.
        Intent intent = getIntent();

        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                mVenderId = bundle.getString("venderId");
                mAppId = bundle.getString("appId");
                mAvatar = bundle.getString("vendor_avatar");
            }
        }
        TextView centertitle = (TextView) findViewById(R.id.centerText);
        centertitle.setText(R.string.history_message_title);

        ImageView mReturn = (ImageView) findViewById(R.id.leftImage);
        //返回按钮显示
        mReturn.setVisibility(View.VISIBLE);
        mReturn.setImageResource(R.drawable.jd_dongdong_sdk_titlebar_btn_back_seletor);
        centertitle.setVisibility(View.VISIBLE);
        mReturn.setOnClickListener(this);

        mReloadLayout = (RelativeLayout) findViewById(R.id.reload_rel);
        mReloadLayout.setOnClickListener(this);
        mNoDataTextViewTips = (TextView) findViewById(R.id.jd_dongdong_sdk_empty);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.jd_dongdong_sdk_lv_list_srl);
        mSwipeRefreshLayout.setEnabled(true);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a request is still loading is ignored; the indicator stays on until
                // that request ends or times out.
                if (mIsLoading) {
                    Logger.d(TAG, "onRefresh() >>> status is loading");
                    return;
                }
                mIsLoading = true;
                // The page is advanced before the request, which is why every failure path lowers
                // mPage again.
                mPage++;
                loadHistory(mPage, mPageSize);
                mHandler.sendEmptyMessageDelayed(MSG_LOADING_TIMEOUT, 10000L);
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.dodgerblue, R.color.goldenrod,
                R.color.chartreuse, R.color.tomato);


        mChatListView = (RecyclerView) findViewById(R.id.jd_dongdong_sdk_lv_chat_his);
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mChatListView.setLayoutManager(mLayoutManager);
        mChatListView.setItemAnimator(new DefaultItemAnimator());

        // Reuses an existing list; initView is only called from onCreate, so normally this creates
        // the list.
        if (mChatDataArrays == null) {
            mChatDataArrays = new ArrayList<>();
        }
        mChatAdapter = new MessageAdapter(this, mChatDataArrays, mSpeekModeLayoutl, mSpeekModeText, mAvatar);
        mChatListView.setAdapter(mChatAdapter);

        mChatListView.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore() {
            }

            @Override
            public void onLastOffset(int lastOffset) {
            }

            @Override
            public void onScrollState(int newState) {
            }
        });
        // Without a pin no first page is requested and no loading dialog is shown.
        String localPin = UserSession.getInstance().pin;
        if (localPin != null) {
            showLoading();
            loadHistory(mPage, mPageSize);
            mHandler.sendEmptyMessageDelayed(MSG_LOADING_TIMEOUT, 10000L);
        }

        //请求超时与重定向监听器
        mTBoGetHistory.setOnTimeOutOrRedirectListener(mOnTimeOutOrRedirectListener);
        //结果监听器
        mTBoGetHistory.setOnEventListener(new HttpTaskRunner.HttpResultListener<IepGetHistory>() {
            // A no-op; the four-argument onSuccess below does the work.
            @Override
            public void onSuccess(IepGetHistory iepGetHistory) {
                //The default user implements onSuccess(Object result, int responseCode, String responseContent, String requestUrl)
            }

            @Override
            public void onSuccess(IepGetHistory iepGetHistory, int responseCode, String responseContent, String requestUrl) {
                mHandler.sendEmptyMessage(MSG_STOP_LOADING);
                // Shows the list and re-enables swipe before the empty check; the empty branches
                // then hide or disable what they need.
                showRecentView();

                // An empty later page disables pull-to-refresh, which stops further paging, and
                // mPage is left on the empty page. Example: if page 3 is empty, swipe is turned
                // off and mPage stays 3.
                if (iepGetHistory == null || iepGetHistory.body == null || iepGetHistory.body.size() <= 0) {
                    if (mPage == 1) {
                        showNoDataView();
                    } else {
                        // Posted to the UI thread, as the view changes in showNoDataView and the
                        // other show methods are.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setEnabled(false);
                            }
                        });
                        ToastUtil.showLong(R.string.no_history);
                    }
                    dismissLoading();

                    return;
                }

                envelopeData(iepGetHistory, responseCode, responseContent, requestUrl);
                dismissLoading();
            }

            @Override
            public void onException(Exception e) {
                // A thrown exception is handled like a timeout, with page rollback, and tracked
                // with code 2.
                mHandler.sendEmptyMessage(MSG_STOP_LOADING);
                dismissLoading();
                if (mPage == 1) {
                    showReloadView();
                } else {
                    mPage--;
                    ToastUtil.showLong(R.string.load_history_failure);
                }
                MobTrack.putTrack(TAG + ".onException.chatlogs", "http", 2,
                        e.toString(), "", 0);

            }

            // Called for a reply that is not a success; the rollback is the same and the tracked
            // text holds the code, body and description.
            @Override
            public void onResult(int responseCode, String responseContent, String description) {
                mHandler.sendEmptyMessage(MSG_STOP_LOADING);
                dismissLoading();
                if (mPage == 1) {
                    showReloadView();
                } else {
                    mPage--;
                    ToastUtil.showLong(R.string.load_history_failure);
                }

                StringBuffer mSBuffer = new StringBuffer();
                mSBuffer.append("Response Code: ").append(responseCode);
                mSBuffer.append(" Response Content: ").append(responseContent);
                mSBuffer.append(" description: ").append(description);
                MobTrack.putTrack(TAG + ".onResult.chatlogs", "http", 2,
                        mSBuffer.toString(), "", 0);

            }
        });
    }

    /**
     * The parameters shadow the fields of the same names, so callers pass the page explicitly.
     * Exceptions while filling or executing the request are printed and not rethrown, so no
     * listener callback follows them.
     */
    final void loadHistory(int mPage, int mPageSize) {
        Logger.d(TAG, "loadHistory(int page, int pageSize >>> page is " + mPage + ", pageSize is " + mPageSize);

        try {
            mTBoGetHistory.customer = UserSession.getInstance().pin;
            mTBoGetHistory.venderId = mVenderId;
            mTBoGetHistory.page = mPage;
            mTBoGetHistory.type = 2;
            mTBoGetHistory.pageSize = mPageSize;
            mTBoGetHistory.appId = mAppId;
            // Both customer and pin carry the session pin.
            mTBoGetHistory.pin = UserSession.getInstance().pin;
            mTBoGetHistory.aid = UserSession.getInstance().aid;
            mTBoGetHistory.clientType = "android";

            HttpTaskExecutor.getInstance().execute(mTBoGetHistory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The reload button retries the current mPage, which is 1 after a first-page failure.
        // Unlike refresh, this path neither sets mIsLoading nor schedules MSG_LOADING_TIMEOUT.
        int id = v.getId();
        if (id == R.id.leftImage) {// 返回
            finish();
        } else if (id == R.id.reload_rel) {
            showLoading();
            loadHistory(mPage, mPageSize);
        }
    }


    /**
     * Converts one page of history entries into ChatMessage objects. Invalid entries are skipped
     * and tracked with the shared diagnostics string built here.
     */
    final void envelopeData(IepGetHistory iepGetHistoryList, int responseCode, String responseContent, String requestUrl) {
        StringBuffer mSBufferTBodyRelatetData = new StringBuffer();
        mSBufferTBodyRelatetData.append("Response Code: ").append(responseCode);
        mSBufferTBodyRelatetData.append(" Response Content: ").append(responseContent);
        mSBufferTBodyRelatetData.append(" Request Url: ").append(requestUrl);

        final ArrayList<Object> mListData = new ArrayList<Object>();
        for (IepGetHistory.Body history : iepGetHistoryList.body) {
            // Entries missing a sender or recipient cannot be given a direction, so they are
            // dropped.
            if (history == null || history.from == null || history.to == null) {

                MobTrack.putTrack(TAG + ".envelopeData.chatlogs", "http", 2,
                        mSBufferTBodyRelatetData.toString(), "", 0);

                continue;
            }

            // A text entry needs content; every other type needs a url. Entries without them are
            // dropped and tracked.
            if (history.type.equals("text")) {
                if (TextUtils.isEmpty(history.content)) {
                    MobTrack.putTrack(TAG + ".envelopeData.chatlogs", "http", 2,
                            mSBufferTBodyRelatetData.toString(), getString(R.string.history_content_is_null), 0);

                    continue;
                }
            } else {
                if (TextUtils.isEmpty(history.url)) {
                    MobTrack.putTrack(TAG + ".envelopeData.chatlogs", "http", 2,
                            mSBufferTBodyRelatetData.toString(), getString(R.string.history_content_is_null), 0);

                    continue;
                }
            }


            // Entries sent by the current user become outgoing TcpUpAsk messages whose id is the
            // history mid. All others become incoming TcpDownAnswer messages with a newly
            // generated id and carry the mid as a separate argument.
            if (UserSession.getInstance().pin.equals(history.from.pin)) {
                TcpChatMessageBody.ChatInfo chatDetail = new TcpChatMessageBody.ChatInfo();
                TcpChatMessageBody tcpChatNessageBody = new TcpChatMessageBody(history.type, history.content, history.url,
                        history.thumbnail, history.duration, chatDetail, history.title, history.image, history.desc, history.name, history.size);
                TcpUpAsk tcpUpAsk = new TcpUpAsk(String.valueOf(history.mid), UserSession.getInstance().aid, UserSession.getInstance().pin, history.to.pin, tcpChatNessageBody, history.to.app);
                ChatMessage chatMessage = ProtocolConvertBeanUtils.convertTcpUpAsk2ChatMessage(tcpUpAsk);

                // The time is set after conversion here, but on the answer before conversion in
                // the incoming branch.
                chatMessage.datetime = history.datetime;
                // History is already delivered, so both branches mark each message as read and
                // sent.
                chatMessage.messageReadStatus = EnumMessageReadStatus.READ;
                chatMessage.messageSendStatus = EnumMessageSendStatus.MSG_SUCCESS;
                mListData.add(chatMessage);
            } else {
                TcpChatMessageBody.ChatInfo chatInfo = new TcpChatMessageBody.ChatInfo();
                TcpChatMessageBody tcpChatMessageBody = new TcpChatMessageBody(history.type, history.content, history.url,
                        history.thumbnail, history.duration, chatInfo, history.title, history.image, history.desc, history.name, history.size);
                TcpDownAnswer tcpDownAnswer = new TcpDownAnswer
                        (MessageFactory.generateMessageId(), UserSession.getInstance()
                                .aid, history.from.pin, UserSession.getInstance()
                                .pin, history.mid, tcpChatMessageBody);
                tcpDownAnswer.datetime = history.datetime;
                ChatMessage chatMessage = ProtocolConvertBeanUtils.convertTcpDownAnswer2ChatMessage(tcpDownAnswer);
                chatMessage.messageReadStatus = EnumMessageReadStatus.READ;
                chatMessage.messageSendStatus = EnumMessageSendStatus.MSG_SUCCESS;
                mListData.add(chatMessage);
            }

        }

        // sort by time
        Collections.sort(mListData, new TimeComparator());

        // Adapter changes run on the UI thread. The scroll target equals the number of new items,
        // e.g. 10 after a full page, which points at the first item that follows them.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mChatAdapter.prependMessages(mListData);
                mChatListView.smoothScrollToPosition(mListData.size());
            }
        });
    }

    /**
     * Used when page 1 has no messages: only the empty hint stays visible and refresh is disabled.
     */
    final void showNoDataView() {
        Logger.d(TAG, "------ showNoDataView() ------>");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mReloadLayout.setVisibility(View.GONE);
                mChatListView.setVisibility(View.GONE);
                mNoDataTextViewTips.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setEnabled(false);
            }
        });
        Logger.d(TAG, "<------ showNoDataView() ------");
    }

    /**
     * Used when page 1 fails: only the reload layout is visible, and it restarts loading on click.
     */
    final void showReloadView() {
        Logger.d(TAG, "------ showReloadView() ------>");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mReloadLayout.setVisibility(View.VISIBLE);
                mChatListView.setVisibility(View.GONE);
                mNoDataTextViewTips.setVisibility(View.GONE);
                mSwipeRefreshLayout.setEnabled(false);
            }
        });
        Logger.d(TAG, "<------ showReloadView() ------");
    }

    /**
     * Restores the normal state: the list is visible and pull-to-refresh is enabled.
     */
    final void showRecentView() {
        Logger.d(TAG, "------ showRecentView() ------>");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mReloadLayout.setVisibility(View.GONE);
                mChatListView.setVisibility(View.VISIBLE);
                mNoDataTextViewTips.setVisibility(View.GONE);
                mSwipeRefreshLayout.setEnabled(true);
            }
        });
        Logger.d(TAG, "<------ showRecentView() ------");
    }

    public String getVenderId() {
        return mVenderId;
    }

    @Override
    protected void onResume() {
        //更新通知
        new Notifier(ActivityHistory.this).cancelNotification();
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        // Removes the result listener before teardown; the timeout/redirect listener set in
        // initView stays attached.
        mTBoGetHistory.setOnEventListener(null);

        HttpTaskExecutor.getInstance().clearInstance();
        dismissLoading();
        super.onDestroy();
    }

    /**
     * Compares messages by datetime, converted to a millisecond string and parsed as a long. It
     * never returns 0: equal times give -1. Example: 1000 against 2000 gives -1, so the earlier
     * message sorts first. A non-numeric string makes Long.valueOf throw.
     */
    private class TimeComparator implements Comparator<Object> {
        @Override
        public int compare(Object lhs, Object rhs) {
            BaseMessage message_left = (BaseMessage) lhs;
            BaseMessage message_right = (BaseMessage) rhs;
            String time_left = DateUtils.parseDateToMillis(message_left.datetime);
            String time_right = DateUtils.parseDateToMillis(message_right.datetime);
            return Long.valueOf(time_left).longValue() > Long.valueOf(time_right).longValue() ? 1 : -1;
        }
    }

    /**
     * Handles request code 0 and checks only the first permission and its result for storage
     * access. If denied but a rationale may still be shown, the same request is made again with
     * code 0; otherwise a dialog explains the permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0: {
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //request succeed
                } else {

                    //request failed
                    if (PermissionsUtil.shouldShowRationale(this, permissions)) {
                        //此次申请失败，但可以继续请求
                        PermissionsUtil.getInstance().requestPermission(this, permissions, 0, this);
                    } else {
                        //此次申请失败，不可以继续请求

                        DialogUtils.showPermissionDialog(this, getString(R.string.permission_storage));

                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
