/*
 * Shows a read-only copy of one conversation's stored messages so the user can pick messages to
 * delete, confirm, and have them removed from the local database. Messages load from
 * ChatMessageDao in pages of INCREMENTAL, newest first on screen, and scrolling to the top pulls
 * in earlier pages behind a temporary null placeholder row. The delete selection list is shared
 * with ChatAdapter, which receives it at construction, and is read back when the delete icon is
 * tapped. A single Handler on the activity sequences the work: it polls the waiter's online status
 * every minute, retries the auth order until an auth event reports success, and finishes a page
 * load 500 ms after it starts. Service packets and auth events arrive through
 * onServiceReceivedPacket and onEventMainThread and only update the title icon, message send
 * states and the auth progress view.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.listener.EndlessScrollListener;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.receive.TcpDownWaiterStatus;
import com.jd.mobiledd.sdk.message.request.TcpUpWaiterStatus;
import com.jd.mobiledd.sdk.ui.adapter.ChatAdapter;
import com.jd.mobiledd.sdk.ui.audio.AudioPlayer2;
import com.jd.mobiledd.sdk.ui.audio.AudioRecorderManager;
import com.jd.mobiledd.sdk.utils.DialogUtils;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.NetworkUtil;
import com.jd.mobiledd.sdk.utils.ToastUtil;
import com.jd.mobiledd.sdk.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityChattingEdit extends BaseActivity implements
        View.OnClickListener {
    
    /**
     * Page size for both the first load and each "load earlier" step, and also the minimum list
     * size before a load-more placeholder is added.
     */
    private static final int INCREMENTAL = 10;

    /**
     * Handler what values; MSG_LOADING_TIMEOUT is only logged by mHandler, the others drive auth
     * and paging as handled there.
     */
    public static final int MSG_STOP_AUTH_PROGRESSBAR = 16;

    public static final int MSG_LOADING_TIMEOUT = 17;

    public static final int MSG_REQUEST_AUTH_STATUS = 18;

    public static final int MSG_STOP_LOADING = 19;

    static final String TAG = ActivityChattingEdit.class.getSimpleName();

    private View mViewTitleBar;

    private TextView mLeftTitlebarText;

    private TextView mCenterTitlebarTextView;

    private TextView mTypeName;

    private ImageView mIsOnline;

    private RecyclerView mChatListView;

    /**
     * Progress view shown while auth is pending; onResume, mHandler and onEventMainThread toggle
     * it according to mIsAuth.
     */
    View mAuthProgressView;

    /**
     * Message ids chosen for deletion; the same list object is given to ChatAdapter, so it must
     * not be replaced, only mutated.
     */
    private ArrayList<String> mDelList = new ArrayList<String>();

    private ChatAdapter mChatAdapter;

    /**
     * Rows backing the adapter; index 0 may hold a null load-more placeholder while a page load is
     * pending.
     */
    private List<Object> mChatDataArrays;

    private ImageView mDelImageView;

    public String mVenderId;

    public String mWaiterApp;

    public String mVenderName;

    public int mPopWaiterStatus;

    public int mWaiterType;

    /**
     * True only between inserting the null placeholder and removing it, so removal never drops a
     * real message.
     */
    private boolean mIsLoadMore = false;

    // 记录系统提示消息数
    private int mSystemMsgNum = 0;

    // 上一次刷新的聊天消息数 
    private int mRefreshMsgNum = 0;
    
    private EndlessScrollListener mEndlessRecyclerOnScrollListener2;

    private LinearLayoutManager mLayoutManager;

    int mLastOffset; // 加载更早消息，恢复到刚加载时所在的位置

    // 查询状态间隔时间
    public static final int WAITER_STAUS_MESSAGE_INTERVAL = 1000 * 60;

    public static final int WAITER_STAUS_MESSAGE_WAHT = 200;

    /**
     * Updated from auth events; onResume uses it to decide whether to show the auth progress view.
     */
    private boolean mIsAuth = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Missing extras leave the vendor fields null or zero; initData then skips loading when
        // mVenderId is empty.
        super.onCreate(savedInstanceState);
        setContainer(R.layout.jd_dongdong_sdk_chat_edit_layout);
        Intent intent = getIntent();
        if (null != intent) {
            try {
                Bundle b = intent.getBundleExtra("bundle");
                if (null != b) {
                    mVenderId = b.getString("venderId");
                    mVenderName = b.getString("venderName");
                    mPopWaiterStatus = b.getInt("venderStatus");
                    mWaiterApp = b.getString("venderApp");
                    mWaiterType = b.getInt("venderType");
                }
            } catch (Exception e) {
                Logger.eWithThrowable(TAG, "onCreate(): ", e);
            }
        }
        // Views must be bound before initFrist, which writes titles into them and attaches the
        // adapter.
        initView();
        initFrist();

    }

    /**
     * 初始化标题栏控件
     */
    private void initTitleView() {
        mViewTitleBar = findViewById(R.id.centerChat);
        mViewTitleBar.setVisibility(View.VISIBLE);
        mLeftTitlebarText = (TextView) findViewById(R.id.leftText);
        mLeftTitlebarText.setVisibility(View.VISIBLE);
        mLeftTitlebarText.setText(R.string.jd_dd_cancel);
        mLeftTitlebarText.setOnClickListener(this);
        mTypeName = (TextView) findViewById(R.id.jd_dongdong_sdk_title_typename);
        mIsOnline = (ImageView) findViewById(R.id.jd_dongdong_sdk_title_online_status);
        mCenterTitlebarTextView = (TextView) findViewById(R.id.jd_dongdong_sdk_title_text);
    }

    private void initChatListView() {
        mAuthProgressView = findViewById(R.id.jd_dongdong_sdk_loading_pb);
        mChatListView = (RecyclerView) findViewById(R.id.jd_dongdong_sdk_lv_chat_edit);
        mChatListView.setHasFixedSize(true);
        mChatListView.setItemAnimator(new DefaultItemAnimator());
    }

    public void initView() {
        Logger.d(TAG, "initView() ------>");
        initTitleView();
        initChatListView();
        mDelImageView = (ImageView) findViewById(R.id.del_image);
        mDelImageView.setOnClickListener(this);
    }

    private void initFrist() {
        Logger.d(TAG, "ChatEditFragment: initFrist() ---------->");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (mChatDataArrays == null) {
            mChatDataArrays = new ArrayList<Object>();
        }
        // The adapter is attached before initData so setMessages can pass it the loaded rows.
        mChatAdapter = new ChatAdapter(this, mChatDataArrays, mDelList);
        mChatAdapter.resetLoadingItem();
        mChatListView.setAdapter(mChatAdapter);
        handleAction();
        // Before loading, image messages in this conversation that are still marked in progress
        // are switched to failed in the database.
        ChatMessageDao.getInst().updateProgressToSendFailChatMsg(UserSession.getInstance().pin, mVenderId, "image");
        initData();
        // The layout manager is created after initData so the initial scroll targets the last
        // loaded message.
        mLayoutManager = new LinearLayoutManager(this);
        // 滚动到最后一个 title position
        mLayoutManager.scrollToPosition(mChatAdapter.getMessageCount() - 1);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mChatListView.setLayoutManager(mLayoutManager);

        mEndlessRecyclerOnScrollListener2 = new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore() {
                Logger.d(TAG, "------ onLoadMore() ------>");
                addLoadMoreProgressBar();
                // The placeholder stays visible briefly; MSG_STOP_LOADING later removes it and
                // prepends the earlier page.
                mHandler.sendEmptyMessageDelayed(MSG_STOP_LOADING, 500);
                Logger.d(TAG, "<------ onLoadMore() ------");
            }

            @Override
            public void onLastOffset(int offset) {
                // 加载更新的消息后，恢复到刚加载更早的消息时刚才位置
                mLastOffset = offset;
            }

            @Override
            public void onScrollState(int newState) {
            }
        };

        mChatListView.addOnScrollListener(mEndlessRecyclerOnScrollListener2);
    }

    final void addLoadMoreProgressBar() {
        Logger.d(TAG, "------ addLoadMoreProgressBar() ------>");
        // The size check stops a placeholder for a list shorter than one page, and the index-0
        // null check stops two placeholders from being stacked.
        if (mChatDataArrays != null && mChatDataArrays.size() >= INCREMENTAL && mChatDataArrays.get(0) != null) {
            // add 'More' button to top of the list
            mIsLoadMore = true;
            mChatDataArrays.add(0, null);
            Logger.d(TAG, "------ addLoadMoreProgressBar()  ,notifyItemInserted() ------");
            mChatAdapter.notifyItemInserted(0);
        }
        Logger.d(TAG, "<------ addLoadMoreProgressBar() ------");
    }

    final void removeLoadMoreProgressBar() {
        Logger.d(TAG, "------ removeLoadMoreProgressBar() ------>");
        // Only removes index 0 when it is the placeholder this class inserted, so a real first
        // message is never dropped.
        if (mIsLoadMore) {
            // remove 'More' button from top
            if (mChatDataArrays != null && !mChatDataArrays.isEmpty() && mChatDataArrays.get(0) == null) {
                mChatDataArrays.remove(0);
                Logger.d(TAG, "------ removeLoadMoreProgressBar()  ,notifyItemRemoved() ------");
                mChatAdapter.notifyItemRemoved(0);
            }
            mIsLoadMore = false;
        }

        int dbMsgCount = ChatMessageDao.getInst().getChatMsgNumberEdit(UserSession.getInstance().pin, mVenderId, "jimi");
        Logger.d("mSystemMsgNum ", String.valueOf(mSystemMsgNum));
        Logger.d("mChatAdapter.getCount() ", String.valueOf(mChatAdapter.getMessageCount()));
        Logger.d("mRefreshMsgNum ", String.valueOf(mRefreshMsgNum));
        Logger.d("mSystemMsgNum ", String.valueOf(mSystemMsgNum));

        // add up to INCREMENTAL earlier messages from db
        mRefreshMsgNum = mChatAdapter.getMessageCount() - mSystemMsgNum;
        // Example with 25 stored: showing 10 gives 10+10 <= 25, so 10 rows from offset 5 are
        // fetched; showing 20 gives 30 > 25 and falls to the branch below.
        if (mRefreshMsgNum + INCREMENTAL <= dbMsgCount) {
            ArrayList<Object> data = ChatMessageDao.getInst().getChatMsgLimitEdit(UserSession.getInstance().pin, mVenderId, dbMsgCount - mRefreshMsgNum - INCREMENTAL, INCREMENTAL,
                    false, "jimi");
            if (data != null) {
                mChatDataArrays.addAll(0, data);
            }
        } else if (mRefreshMsgNum < dbMsgCount) {
            // Fewer than a page remain: with 25 stored and 20 shown, the remaining 5 are fetched
            // from offset 0; with all 25 shown nothing is loaded.
            ArrayList<Object> data = ChatMessageDao.getInst().getChatMsgLimitEdit(UserSession.getInstance().pin, mVenderId, 0, dbMsgCount - mRefreshMsgNum, false, "jimi");
            if (data != null) {
                mChatDataArrays.addAll(0, data);
            }
        }
        Logger.d(TAG, "------ removeLoadMoreProgressBar()  ,notifyDataSetChanged() ------");
        mChatAdapter.notifyDataSetChanged();
        Logger.d(TAG, "------ removeLoadMoreProgressBar()  ,scrollToPositionWithOffset() ------");
        // The target index equals the number of rows just prepended: with 20 rows now and 10 shown
        // before, position 10 is the old top message, restored at mLastOffset.
        mLayoutManager.scrollToPositionWithOffset(mChatAdapter.getMessageCount() - mRefreshMsgNum - mSystemMsgNum, mLastOffset);
        Logger.d(TAG, "<------ removeLoadMoreProgressBar() ------");
    }

    public void initData() {
        // Without a user pin or vendor id nothing is queried, and the empty list given to the
        // adapter stays in place.
        if (null == mChatDataArrays || TextUtils.isEmpty(UserSession.getInstance().pin) || TextUtils.isEmpty(mVenderId)) {
            return;
        }
        mChatDataArrays.clear();
        int dbMsgCount = ChatMessageDao.getInst().getChatMsgNumberEdit(UserSession.getInstance().pin, mVenderId, "jimi");
        Logger.d(TAG, "ChatEditFragment: initData() dbMsgCount: " + dbMsgCount);
        // Picks the newest page: 25 stored gives offset 15 and count 10; 4 stored clamps to offset
        // 0 and count 4.
        int startFrom = dbMsgCount - INCREMENTAL;
        if (startFrom < 0) {
            startFrom = 0;
        }
        // The field is replaced by the returned list, and that new list is what setMessages
        // receives.
        mChatDataArrays = ChatMessageDao.getInst().getChatMsgLimitEdit(UserSession.getInstance().pin, mVenderId, startFrom, dbMsgCount - startFrom, false, "jimi");
        if (mChatDataArrays != null && mChatDataArrays.size() > 0 && mChatAdapter != null) {
            mChatAdapter.setMessages(mChatDataArrays);
            scrollToEnd();
        }
    }

    @Override
    public void onResume() {
        // clear notification
        try {
            // Clears this SDK's notification while the conversation is open; failures are only
            // printed.
            new Notifier(ActivityChattingEdit.this).cancelNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // auth
        try {
            ServiceManager.getInstance();
            // The order is sent on every resume, so auth is requested again each time the screen
            // returns.
            ServiceManager.sendOrder2(257);
        } catch (Exception e) {
            Logger.eWithThrowable(TAG, "------ exception: ", e);
        }

        // The view stays visible until an auth result or auth event hides it.
        if (mIsAuth) {
            mAuthProgressView.setVisibility(View.GONE);
        } else {
            mAuthProgressView.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "ChatEditFragment: onPause --->");
        super.onPause();
    }

    @Override
    public void onStop() {
        Logger.d(TAG, "ChatEditFragment: onStop --->");
        // Audio recording and playback are released whenever the screen stops being visible.
        AudioRecorderManager.release();
        AudioPlayer2.reset();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "ChatEditFragment: onDestroy --->");
        try {
            // Stops the status poll chain, which otherwise keeps rescheduling itself every minute.
            mHandler.removeMessages(ActivityChattingEdit.WAITER_STAUS_MESSAGE_WAHT);
        } catch (Exception e) {
            Logger.d("ChatEditFragment: onDestroy", e.toString());
        }

        dismissLoading();
        super.onDestroy();
    }

    @Override
    public void onServiceReceivedPacket(BaseMessage message) {
        if (null != message) {
            try {
                String type = message.type;
                // Any failure while handling a packet, including a null type, is caught and
                // printed below.
                if (type.equals("chat_has_waiter_online")) {
                    if (message instanceof TcpDownWaiterStatus) {
                        handleVenderStatus((TcpDownWaiterStatus) message);
                        // Each reply restarts the countdown, so the next poll comes a full
                        // interval after the latest status.
                        mHandler.removeMessages(ActivityChattingEdit.WAITER_STAUS_MESSAGE_WAHT);
                        mHandler.sendEmptyMessageDelayed(ActivityChattingEdit.WAITER_STAUS_MESSAGE_WAHT,
                                ActivityChattingEdit.WAITER_STAUS_MESSAGE_INTERVAL);
                    }
                } else if (type.equals("auth_result")) {
                    Logger.d(TAG, "------ onServiceReceivedPacket(),MESSAGE_DOWN_AUTH ------ ");
                    mHandler.sendEmptyMessage(MSG_STOP_AUTH_PROGRESSBAR);
                } else if (type.equals("chat_guide") || type.equals("chat_message_result")) {
                    // Marks the adapter row whose id matches the packet as sent successfully.
                    mChatAdapter.updateMsgState(message.id, EnumMessageSendStatus.MSG_SUCCESS.value());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.leftText) {
            // Cancel closes the screen without touching the database, then hides the soft keyboard
            // for the tapped view.
            finish();
            ViewUtils.hideSoftInputWindow(ActivityChattingEdit.this, v);
        } else if (id == R.id.del_image) {
            // Deleting requires at least one selected message; otherwise only a short toast is
            // shown.
            if (null != mDelList && mDelList.size() > 0) {
                createDelMsgDialog(ActivityChattingEdit.this, mDelList);
            } else {
                ToastUtil.showShort(R.string.select_del_msg);
            }
        }
    }

    private void handleAction() {
        if (!TextUtils.isEmpty(mVenderName)) {
            mCenterTitlebarTextView.setText(mVenderName);
        } else {
            mCenterTitlebarTextView.setText(mVenderId);
        }
        String tag = "";
        // Types 1 and 7 share the shop label and background; any other type hides the label, and
        // it is then given an empty string.
        switch (mWaiterType) {

            case 1:
                tag = getString(R.string.shop);
                mTypeName.setBackgroundResource(R.drawable.jd_dongdong_sdk_shop_background_selector);
                break;
            case 2:
                tag = getString(R.string.brand);
                mTypeName.setBackgroundResource(R.drawable.jd_dongdong_sdk_brand_background_selector);
                break;
            case 3:
                tag = getString(R.string.official);
                mTypeName.setBackgroundResource(R.drawable.jd_dongdong_sdk_jd_background_selector);
                break;
            case 7:
                tag = getString(R.string.shop);
                mTypeName.setBackgroundResource(R.drawable.jd_dongdong_sdk_shop_background_selector);
                break;
            default:
                mTypeName.setVisibility(View.GONE);
                break;
        }
        mTypeName.setText(tag);

        // Any status other than 0 shows the online icon.
        mIsOnline.setImageResource(mPopWaiterStatus == 0 ? R.drawable.jd_dongdong_sdk_offline : R.drawable.jd_dongdong_sdk_online);

        // Queries the status at once and starts the polling chain one second later; after that
        // mHandler repeats it every WAITER_STAUS_MESSAGE_INTERVAL.
        sendWaiterStatusMsg();
        mHandler.sendEmptyMessageDelayed(WAITER_STAUS_MESSAGE_WAHT, 1000);
    }

    public void createDelMsgDialog(Activity activity, final ArrayList<String> list) {
        final Dialog dialog = DialogUtils.createDialog(activity, R.layout.jd_dongdong_sdk_common_ok_cancel_dialog);
        dialog.setCanceledOnTouchOutside(true);
        TextView tv_title = (TextView) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_title);
        tv_title.setText(R.string.del_msg_sure);
        Button checkout = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn);
        Button cancel = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_cancel_btn);
        checkout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Sets ActivityChatting's static flag before deleting, and the screen closes once
                // the rows are removed.
                ActivityChatting.mFromEditChat = true;
                ChatMessageDao.getInst().deleteChatMsg(list);
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    final void sendWaiterStatusMsg() {
        // No request is built without a vendor id, and none is sent while the network is
        // unavailable, though polling continues to call this.
        if (!TextUtils.isEmpty(mVenderId)) {
            try {
                TcpUpWaiterStatus message = (TcpUpWaiterStatus) MessageFactory.buildWaiterStatus(mVenderId, mWaiterApp);
                if (NetworkUtil.isNetworkAvailable()) {
                    ServiceManager.getInstance();
                    ServiceManager.sendMessage4(message);
                }
            } catch (NullPointerException e) {
                // On a null pointer during building or sending, any pending poll message is
                // removed.
                mHandler.removeMessages(ActivityChattingEdit.WAITER_STAUS_MESSAGE_WAHT);
            }
        }
    }

    private void handleVenderStatus(TcpDownWaiterStatus message) {
        // Only the first body entry whose vendor id matches updates the icon; later entries and
        // other vendors are ignored.
        if (null != message && null != message.body && message.body.size() > 0) {
            List<TcpDownWaiterStatus.Body> mr = message.body;
            for (TcpDownWaiterStatus.Body r : mr) {
                if (r.venderId.equals(mVenderId)) {
                    if (r.online == 0) {
                        mIsOnline.setImageResource(R.drawable.jd_dongdong_sdk_offline);
                    } else {
                        mIsOnline.setImageResource(R.drawable.jd_dongdong_sdk_online);
                    }
                    return;
                }
            }
        }
    }

    private void scrollToEnd() {
        // Scrolls to the newest row only when there are at least two messages.
        if (mChatAdapter != null && mChatListView != null && mChatAdapter.getMessageCount() > 1) {
            mChatListView.smoothScrollToPosition(mChatAdapter.getMessageCount() - 1);
        }
    }

    /**
     * Built with the default constructor, so it uses the looper of the thread creating the
     * activity, and all UI changes below run there.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_STOP_AUTH_PROGRESSBAR) {
                Logger.d(TAG, "------ msg.what == MSG_STOP_AUTH_PROGRESSBAR ------");
                mAuthProgressView.setVisibility(View.GONE);
            } else if (msg.what == MSG_LOADING_TIMEOUT) {
                Logger.d(TAG, "------ msg.what == MSG_LOADING_TIMEOUT ------");
            } else if (msg.what == MSG_REQUEST_AUTH_STATUS) {
                Logger.d(TAG, "------ msg.what == MSG_REQUEST_AUTH_STATUS ------");
                // Retries re-show the auth progress view if something hid it, then resend the same
                // auth order as onResume.
                if (!mAuthProgressView.isShown()) {
                    mAuthProgressView.setVisibility(View.VISIBLE);
                }

                // auth
                try {
                    ServiceManager.getInstance();
                    ServiceManager.sendOrder2(257);
                } catch (Exception e) {
                    Logger.eWithThrowable(TAG, "------ exception: ", e);
                }
            } else if (msg.what == MSG_STOP_LOADING) {
                Logger.d(TAG, "------ msg.what == MSG_STOP_LOADING ------");
                removeLoadMoreProgressBar();
            } else if (ActivityChattingEdit.WAITER_STAUS_MESSAGE_WAHT == msg.what) {
                sendWaiterStatusMsg();
                // Reschedules itself, so polling runs until onDestroy removes the pending message.
                mHandler.sendEmptyMessageDelayed(ActivityChattingEdit.WAITER_STAUS_MESSAGE_WAHT, ActivityChattingEdit.WAITER_STAUS_MESSAGE_INTERVAL);
            }
        }
    };

    // 接收授权消息
    public void onEventMainThread(Intent intent) {
        Logger.i(TAG, "------ onEventMainThread() ------>");
        if (null != intent) {
            // Only intents tagged as auth status are handled; the boolean is read from the nested
            // bundle under the same key.
            if ("auth_status_tag".equals(intent.getStringExtra("tag"))) {
                Bundle bundle = intent.getBundleExtra("bundle");
                if (null != bundle) {
                    Logger.d(TAG, "------ onEventMainThread(), bundle: " + bundle.toString() + " ------");
                    mIsAuth = bundle.getBoolean("auth_status_tag");
                    if (!mIsAuth) {
                        // Failed auth schedules one retry after a second; each retry ends with
                        // another event that may schedule the next.
                        mHandler.sendEmptyMessageDelayed(MSG_REQUEST_AUTH_STATUS, 1000);
                    } else {
                        // Success cancels any pending retry so the progress view is not shown
                        // again.
                        mHandler.removeMessages(MSG_REQUEST_AUTH_STATUS);
                        mAuthProgressView.setVisibility(View.GONE);
                    }
                    Logger.d(TAG, "------ onEventMainThread(), mIsAuth: " + mIsAuth + " ------");
                }
            }
        }
        Logger.i(TAG, "<------ onEventMainThread() ------");
    }
}
