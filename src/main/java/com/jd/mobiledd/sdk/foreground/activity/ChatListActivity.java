/*
 * Shows the signed-in user's conversation list and keeps it current from three sources: the local
 * user store read through loaders, a server list fetched over HTTP when the store is empty, and
 * pushed packets delivered through a broadcast receiver. onCreate and onNewIntent both run
 * initTask, initView and initData and then register the packet listener, so the HTTP callbacks are
 * attached before the first request can go out. The in-memory list and the id-keyed map are
 * changed together: the list loaders rebuild both, incoming answers append to both, and deletion
 * removes from both. A Handler runs the delayed work: show-jd retries every two seconds until an
 * aid exists, a full reload after an auth packet, and a waiter-status poll posted 60 seconds after
 * each status reply. Tapping a row opens either the service-desk flow or a chat with one waiter,
 * chosen from the row's id and the show-jd flag.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.SdkPrefs;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.cache.BitmapDownloader;
import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.config.Constant;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.Fragment.MainFragment;
import com.jd.mobiledd.sdk.foreground.adapter.ChatListAdapter;
import com.jd.mobiledd.sdk.foreground.PacketListener;
import com.jd.mobiledd.sdk.foreground.view.ViewByWatchConnectivity;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoChatList;
import com.jd.mobiledd.sdk.http.protocol.TBoGetHistory;
import com.jd.mobiledd.sdk.http.protocol.TBoShowJd;
import com.jd.mobiledd.sdk.http.protocol.TBoWaiterInfo;
import com.jd.mobiledd.sdk.loader.TaskLoader;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.receive.TcpDownWaiterStatus;
import com.jd.mobiledd.sdk.message.receive.TcpDownWaiterSwitch;
import com.jd.mobiledd.sdk.message.request.TcpUpWaiterStatus;
import com.jd.mobiledd.sdk.utils.ActivityTransitionUtils;
import com.jd.mobiledd.sdk.utils.DialogUtils;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.VibratorUtil;
import com.jd.mobiledd.sdk.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Acts as its own loader callbacks, click, scroll, item and packet listener, so every list event
 * is handled on this one instance.
 */
public class ChatListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Object>,
    View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener, PacketListener
{
    String TAG = ChatListActivity.class.getSimpleName();

    /**
     * Loader ids passed to restartLoader. They live in a different id space from the Handler what
     * codes below, so equal numbers here and there do not collide.
     */
    private static final int LOADER_INIT_CONVERSITION_LIST   = 1; 	// 初次获取新会话
    private static final int LOADER_UPDATE_CONVERSITION_LIST = 2;		// 获取更新的会话
    /**
     * The unread loader only fills oldVersionUserList. The rows shown are never built from its
     * result.
     */
    private static final int LOADER_GET_UNREAD_MESSAGE 		 = 3;		// 获取老用户的未读消息
    /**
     * Used by pull-to-refresh. Unlike the other list loaders, its result is merged into the
     * current list instead of replacing it.
     */
    private static final int LOADER_RELOAD_CONVERSION_LIST 	 = 4; 	// 重新加载会话列表

    /**
     *  Request_ChatList_Key 本地获取消息列表数据并展示刷新，
     *  Request_Show_Jd发送“是否显示jd选择”
     */
    public static final int Request_ChatList_Key		= 1;
    public static final int Request_Show_Jd 			= 2;

    // 同步消息状态的有效期为60s
    public static final int WAITER_STAUS_MESSAGE_INTERVAL = 60 * 1000;
    /**
     * Handler what code for the waiter-status poll. Each status reply removes any pending one and
     * posts a new one INTERVAL (60 000 ms) later, so at most one poll is queued at a time.
     */
    public static final int WAITER_STAUS_MESSAGE_WAHT = 200;

    /**
     * Pull-to-refresh wrapper. Item-click, scroll and refresh listeners go on the wrapper, while
     * the long-click listener goes on the inner ListView from getRefreshableView.
     */
    PullToRefreshListView chatlist;
    ChatListAdapter chatListAdapter;
    ForegroundAppSetting setting;
    ImageView mTitleBarLoading;
    /**
     * Conversation bodies backing the adapter. The init and update loaders replace it wholesale,
     * while packets and the reload loader append to it. It stays null until a list loader
     * delivers.
     */
    ArrayList<Object> list;
    private AutoCompleteTextView searchfriend;
    public TextView mTitleBarRightTv;
    public ImageView mTitleBarLeftBtn;
    public ImageView mTitleBarRightImg;
    public ImageView mTitleBarRightLine;
    private ImageView del;
    private Animation reverseAnimation;
    private int pos;


  /**
   *  mForegroundPacketRecevieBroadcast.action: IntentFilter { act=jd.im.sdk.packet.send_aura, jd.im.sdk.packet.receive_aura }
   * 
   */
    private ForegroundPacketListenerBroadcast mForegroundPacketRecevieBroadcast = new ForegroundPacketListenerBroadcast();
    /**
     * Each request object is reused for every call and shares the one event listener set in
     * initTask. onFinished tells the three apart by the identity of msg.obj.
     */
    TBoChatList mTBoChatList = new TBoChatList();
    TBoShowJd mTBoShowJd = new TBoShowJd();
    TBoWaiterInfo mTBoWaiterInfo = new TBoWaiterInfo();
    private TBoGetHistory mTBoGetHistory = new TBoGetHistory();

    String pin;
    /**
     * Index of list by conversation id, used to skip duplicates when packets or reloads arrive.
     * Its values are the same Body objects held in list, so a status set through either one is
     * seen by both.
     */
    HashMap<String, Object> map = new HashMap<String, Object>();

    /**
     * Set in onItemClick. processItemClicked and goToActivity read this field directly in addition
     * to the parameter they receive.
     */
    private	boolean  waiterIsPop = false ;
    private SharedPreferences mSharedPreferences;
    /**
     * True once a status request has gone out. The update loader sends one only while this is
     * false, and both onPause and the poll message reset it.
     */
    boolean isSendWaiterStatusMsg;

    /**
     * Sound who use to alarms for receiving message.
     */
    private boolean shouldPlayingSound = true;

    /**
     * Marked whether the conversition list need refresh.
     * when onPause, this flag will be changed to true;
     */
    private boolean isConversationListNeedUpdate = false;
    /**
     * Holds the unread loader's result, the String list returned by getUnreadChatMsgUserList.
     */
    List<String> oldVersionUserList = new ArrayList<String>();

    private ViewByWatchConnectivity viewByWatchConnectivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "chatlistActivity->onCreate() ------>时间 ：" + DateUtils.currentServerTime()) ;
        // Setting the extras class loader lets Parcelable extras of this app's own classes be
        // unmarshalled from the intent.
        if(getIntent() != null) getIntent().setExtrasClassLoader(getClassLoader());
        // Locks the screen to portrait. The call is skipped when the requested orientation is
        // already portrait.
        if ( getRequestedOrientation() != ActivityInfo
            .SCREEN_ORIENTATION_PORTRAIT ) {
            setRequestedOrientation( ActivityInfo
                .SCREEN_ORIENTATION_PORTRAIT );
        }

        mSharedPreferences = getSharedPreferences( "jd_im_sdk_client_preferences" ,
            Context.MODE_PRIVATE);

        setContentView( R.layout.activity_chat_list);
        // Registered with the application's activity registry. onDestroy removes it again.
        BaseApplication.getInstance().addActivity( this) ;
        // All setup lives in initFrist so that onNewIntent can run the same sequence.
        initFrist() ;

    }


    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );
        // setIntent must come before initFrist, because initData reads the pin extra through
        // getIntent().
        setIntent( intent );
        if(intent != null) intent.setExtrasClassLoader(getClassLoader());
        // Rerunning setup on the reused instance builds a new adapter, restarts the loaders and
        // adds this activity as packet listener again.
        initFrist();
    }


    private void initFrist() {
        // initTask must come before initData, because requestShowJd inside initData may execute
        // mTBoShowJd, whose listener is attached in initTask.
        initTask();
        initView();
        initData();
        // Registered last, after the adapter exists, because packet handling writes to
        // chatListAdapter.
        registPacketListener(this);
    }


    private void initView() {
        Logger.d(TAG, "initView() ------>");

        viewByWatchConnectivity = (ViewByWatchConnectivity) findViewById(R.id.net_state_view);
        // Sets the offline banner from the current connectivity. After that, onNetOn and onNetoff
        // keep it in step.
        intNetView();

        // Spinner rotation for the title bar, set to one loading_rotate pass per second at
        // constant speed.
        reverseAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(1000);

        setting = ForegroundAppSetting.getInstance();
        chatlist = (PullToRefreshListView) findViewById( R.id.chat_list);
        // The long-click listener is attached to the inner ListView, while item clicks and
        // scrolling go through the wrapper.
        chatlist.getRefreshableView().setOnItemLongClickListener(this);


        chatlist.setOnItemClickListener( this );
        chatlist.setOnScrollListener( this );


        mTitleBarLeftBtn = (ImageView) findViewById( R.id.title_bar_left_btn);
        mTitleBarLeftBtn.setOnClickListener( this );

        mTitleBarRightImg = (ImageView) findViewById( R.id.title_bar_right_img);
        mTitleBarRightImg.setOnClickListener(this );
        mTitleBarRightLine = (ImageView) findViewById( R.id.title_bar_right_line);

        mTitleBarRightTv = (TextView) findViewById( R.id.title_bar_right_tv);
        mTitleBarRightTv.setText( "设置" );
        mTitleBarRightTv.setOnClickListener( ChatListActivity.this );
        mTitleBarRightTv.setVisibility( View.VISIBLE );

        mTitleBarLoading  = (ImageView) findViewById( R.id.title_bar_loading);
    }

    private void initData() {
        Logger.d(TAG, "initData() ------>");
        // The pin comes from the launching intent. When it is empty, requestJdChatList falls back
        // to setting.userPin.
        pin = getIntent().getStringExtra( "pin" );
        // May defer itself: with no aid yet, it posts Request_Show_Jd two seconds ahead and
        // retries from the Handler.
        requestShowJd();		// 发送是否显示jd选择

        // A fresh adapter is built each time this runs, so rows shown before are dropped until a
        // loader delivers again.
        chatListAdapter = new ChatListAdapter( this );
        chatlist.setAdapter( chatListAdapter );
        chatlist.setFocusable( true );

        chatlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh merges store rows not yet in map. onLoadFinished calls
                // onRefreshComplete to close the header.
                getSupportLoaderManager().restartLoader(LOADER_RELOAD_CONVERSION_LIST, null,ChatListActivity.this);
            }
        });

        initChatListData();

        isConversationListNeedUpdate = false;

    }

    /**
     * Starts the title-bar spinner and restarts the unread and initial-list loaders. restartLoader
     * discards any earlier loader with the same id, so each call, such as the one after an m_auth
     * packet, reads the store again.
     */
    public void initChatListData()
    {
        mTitleBarLoading.setVisibility( View.VISIBLE );
        mTitleBarLoading.startAnimation( reverseAnimation );
        getSupportLoaderManager().restartLoader(LOADER_GET_UNREAD_MESSAGE, null, this);
        getSupportLoaderManager().restartLoader(LOADER_INIT_CONVERSITION_LIST, null, this);
    }

    @Override
    protected void onPause() {
        Logger.d(TAG, "onPause() ------>");

        // Cleared so that the next onResume's update loader sends a fresh status request.
        isSendWaiterStatusMsg = false;
        try
        {
            // Falls back to a new ServiceManager on the application context when no shared chat
            // manager exists, so the stop order can still be sent. Any exception here is
            // swallowed.
            ServiceManager reporter = ForegroundAppSetting.getInstance().getChatManager();
            if(reporter == null){
                reporter = new ServiceManager(getApplicationContext());
            }
            reporter.sendOrder(Constant.ORDER_CHAT_LIST_ONSTOP);
            // Normally muted while paused, so answers arriving in the background neither play a
            // sound nor vibrate from this screen.
            shouldPlayingSound = false;
        }
        catch ( Exception e )
        {
        }

        // When this page exit, conversition might be changed.
        isConversationListNeedUpdate = true;
        super.onPause();
    }

    @Override
    protected void onRestart() {
        Logger.d(TAG, "onRestart() ------>");

        super.onRestart();
    }

    @Override
    protected void onStart() {
        Logger.d(TAG, "onStart() ------>");

        super.onStart();
    }

    @Override
    protected void onResume()
    {
        Logger.d(TAG, "ChtaListActivity->onResume() ------>时间 ：" + DateUtils.currentServerTime()) ;
        try
        {
            // Mirrors onPause: tells the service the list is on screen, clears the status-bar
            // notification and re-enables sound and vibration for incoming answers.
            ServiceManager reporter = ForegroundAppSetting.getInstance().getChatManager();
            if(reporter == null){
                reporter = new ServiceManager(getApplicationContext());
            }
            reporter.sendOrder(Constant.ORDER_CHAT_LIST_ONSTART);


            new Notifier(this).cancelNotification();
            shouldPlayingSound = true;
        }
        catch ( Exception e )
        {
        }

        // Runs on every resume, including the first. It reloads the store list and sends a status
        // request if none has gone out since the last pause or poll.
        getSupportLoaderManager().restartLoader(LOADER_UPDATE_CONVERSITION_LIST, null ,ChatListActivity.this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        Logger.d(TAG, "onStop() ------>");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "onDestroy() ------>");
        // Each request's listener is detached before it is cancelled, so initTask's listener is no
        // longer attached to a request of this finished activity.
        mTBoChatList.setOnEventListener(null);
        mTBoChatList.cancel();
        mTBoShowJd.setOnEventListener(null);
        mTBoShowJd.cancel();
        mTBoWaiterInfo.setOnEventListener(null);
        mTBoWaiterInfo.cancel();

        // Removes all three Handler codes so that no delayed show-jd retry, reload or status poll
        // runs after destruction.
        mHandler.removeMessages(WAITER_STAUS_MESSAGE_WAHT);
        mHandler.removeMessages(Request_ChatList_Key);
        mHandler.removeMessages(Request_Show_Jd);
        BaseApplication.getInstance().removeActivity( this );
        // Unregisters the receiver and removes this activity from its listeners.
        unregistPacketListener(this);
        super.onDestroy();
    }

    /**
     * ChatListResponseHandler handles the replies (stores and shows the server's list, retries a
     * failed one as mRetryTime allows, stops the spinner once the fetch has ended); a list reply is
     * followed by the show-jd request for the open API.
     */
    private void initTask() {
        // One listener instance is shared by all three request objects. It hands each result to
        // replyHandler first and then branches on which request finished.
        final ChatListResponseHandler replyHandler = new ChatListResponseHandler(this);
        HttpTaskRunner.TaskEventListener eventListener = new HttpTaskRunner.TaskEventListener() {
            @Override
            public void onFinished( Message msg ) {
                replyHandler.onFinished( msg );
                Logger.d(TAG, "------ onFinished() ------>");
                Object task = msg.obj;

                  // Compared by identity, because msg.obj is the request object that finished.
                  // After a chat-list reply in open-API mode, the show-jd request is sent again.
                  if ( task == mTBoChatList ) {
                    Logger.d(TAG, "------ 是不是oApi数据,处理完成后发送请求显示jd数据  " + ApiConfig.isOpenApi + " ------");
                    if (ApiConfig.isOpenApi)
                    {
                        requestShowJd();
                    }

                } else if ( task == mTBoShowJd ) {
                    Logger.d(TAG, "------ 是否显示JD选项");
                }
            }
        };
        mTBoChatList.setOnEventListener( eventListener );
        mTBoShowJd.setOnEventListener( eventListener );
        mTBoWaiterInfo.setOnEventListener( eventListener );
    }


    /**
     * Called only when the local store returned no conversations. Exceptions from execute are
     * swallowed, which leaves the list empty.
     */
    final void requestJdChatList() {
        try {
            mTBoChatList.uid = TextUtils.isEmpty( pin ) ? setting.userPin
                : pin;
            mTBoChatList.aid = setting.userAid;
            mTBoChatList.execute();
        } catch ( Exception e ) {

        }
    }

    final void requestShowJd() {
        try {

            // Without an aid the request is not sent. Instead it re-posts Request_Show_Jd every
            // 2000 ms, and removeMessages first keeps a single retry pending.
            if ( TextUtils.isEmpty( ForegroundAppSetting.getInstance().userAid ) ) {
                mHandler.removeMessages( Request_Show_Jd );
                mHandler.sendEmptyMessageDelayed( Request_Show_Jd, 2000 );

            } else {
                mTBoShowJd.uid = ForegroundAppSetting.getInstance().userPin;
                mTBoShowJd.aid = ForegroundAppSetting.getInstance().userAid;
                mTBoShowJd.execute();
            }

        } catch ( Exception e ) {

        }
    }

    @Override
    public void onClick( View v ) {
        // The left button closes the screen with the exit transition. The right image and the "设置"
        // text both open SettingActivity after requestClick("a_sl_s").
        if ( v
            .getId() == R.id.title_bar_left_btn ) {
            finish();
            ActivityTransitionUtils.exitTransition( ChatListActivity.this, v );
        } else if ( v.getId() == R.id.title_bar_right_img || v.getId() == R.id.title_bar_right_tv) {
            super.requestClick("a_sl_s");
            startActivity( new Intent( this, SettingActivity.class ) );
        }
    }

    /**
     * Required by OnScrollListener. Both scroll callbacks are registered through
     * setOnScrollListener but do nothing.
     */
    @Override
    public void onScrollStateChanged( AbsListView view, int scrollState ) {

    }

    @Override
    public void onScroll( AbsListView view, int firstVisibleItem,
                          int visibleItemCount, int totalItemCount ) {

    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position,long id ) {

        // The adapter index is the clicked position minus one. Position 0 and null items are
        // ignored.
        int pos = position - 1;
        if ( pos < 0 || chatListAdapter.getItem( pos ) == null ) {
            return;
        }

        // Items are cast to IepChatList.Body. Their type and id decide the route taken below.
        int chatType = ((IepChatList.Body) chatListAdapter.getItem( pos )) .type;
        String pin = ((IepChatList.Body) chatListAdapter.getItem( pos )) .id;

        // waiterIsPop is false only for the "jdserver.com" row, and only when isShowJd is empty or
        // "1". For example, isShowJd "0" makes even that row open as a waiter chat, and any other
        // id always opens as a waiter.
        if(!TextUtils.isEmpty(TBoShowJd.isShowJd)){
             if("1".equals(TBoShowJd.isShowJd)){
                  if("jdserver.com".equals(pin)){
                      waiterIsPop = false;
                  }else {
                      waiterIsPop = true;
                  }

              }else {
                 waiterIsPop = true;
             }

        }else{
              if("jdserver.com".equals(pin)){
                  waiterIsPop = false;
              }else {
                  waiterIsPop = true;
              }
        }

        // The chosen row's id, nickname, venderName and brandName are copied into the shared
        // ForegroundAppSetting before navigating.
        setting.name 	= ((IepChatList.Body) chatListAdapter.getItem( pos )) .id;
        setting.alias 	= ((IepChatList.Body) chatListAdapter.getItem( pos )) .nickname;
        setting.prefix	= ((IepChatList.Body) chatListAdapter.getItem( pos )) .venderName;
        setting.detail 	= ((IepChatList.Body) chatListAdapter.getItem( pos )) .brandName;

        processItemClicked(setting.name, setting.prefix, setting.detail,
            ((IepChatList.Body) chatListAdapter.getItem( pos )).status, waiterIsPop, chatType);

        Logger.d(TAG, "<------ onItemClick() ------");
    }

    /**
     * Asks the server for one waiter's details. It is called when a switch or seller answer
     * arrives for a stored conversation that has no local avatar.
     */
    private void requestWaiterInfo(String pin) {
        try {
            mTBoWaiterInfo.uid = ForegroundAppSetting.getInstance().userPin;
            mTBoWaiterInfo.aid = ForegroundAppSetting.getInstance().userAid;
            mTBoWaiterInfo.waiter = pin;
            mTBoWaiterInfo.execute();
        } catch ( Exception e ) {

        }
    }

    @Override
    public void onHandlePacketMsg(BaseMessage packet)
    {
        Logger.i(TAG, "onHandlePacketMsg() --->");
        // Dispatch is by packet.type. Answers and waiter switches update the list and alert the
        // user, waiter-status replies update row statuses, ask packets are ignored, and an auth
        // packet triggers a full reload.
        if( packet == null ) return;

        Logger.i(TAG, "onHandlePacketMsg(), packet:" + packet.toString());

        if(packet.type.equals( "m_answer" ) || packet.type.equals( "m_answer_seller" )
            || packet.type.equals( "m_waiter_switch" ))
        {
            if( packet.type.equals( "m_waiter_switch" )
            || packet.type.equals( "m_answer_seller" ))
            {
                // Only an already stored conversation with an empty avatarLocal triggers a
                // waiter-info request. A sender with no stored conversation is not looked up here.
                Object object = ForegroundAppSetting.getInstance().getUserStore().getConversationItem(ForegroundAppSetting.getInstance().userPin, packet.from);
                if( object != null
                    && object instanceof IepChatList.Body
                    && TextUtils.isEmpty(((IepChatList.Body) object).avatarLocal)
                    )
                {
                    requestWaiterInfo(packet.from);
                }
            }


            // The switch text is saved as an answer message. With a positive groupId, the sender
            // is rewritten to "jdserver.com", setting.name is cleared and the group id is stored.
            // Otherwise the sending waiter becomes setting.name.
            if(packet.type.equals("m_waiter_switch")
                && packet instanceof TcpDownWaiterSwitch){
                TcpDownWaiterSwitch swithMsg = (TcpDownWaiterSwitch)packet;	
                /* 如果是智能转人工消息，发送一条转人工消息到消息队列 */
                TcpDownAnswer switchAnswerTomessage = (TcpDownAnswer) MessageFactory.createTcpDownAnswer(
                    0,
                    1,
                    swithMsg.data.text);

                switchAnswerTomessage.verForDBorUi.chatMsgType= 0;
                switchAnswerTomessage.verForDBorUi.msg_state =0;

                // Rewriting packet.from here also decides which row the code below marks. With
                // groupId 5, for example, the "jdserver.com" row is updated, not the waiter's row.
                if(swithMsg.data.groupId > 0){
                    swithMsg.from = "jdserver.com";
                    packet.from ="jdserver.com";
                    setting.name =null;
                    setting.state = swithMsg.data.groupId;
                    String groupId = setting.state + "";
                    setting.getUserStore().updateSkillGroupId(setting.userPin,groupId);
                }else {
                    setting.name= swithMsg.from;
                    switchAnswerTomessage.from = swithMsg.from;
                }

                // Saved under packet.to, the receiving side of the packet.
                ForegroundAppSetting.getInstance().getUserStore().saveChatMsg(packet.to,switchAnswerTomessage);
             }

            IepChatList.Body existBody;

            // An unknown sender gets a new row. Its nickname comes from the store or, if that is
            // empty, from the sender id. The row is appended, indexed, persisted and marked
            // visible, so it is part of what the next store load returns.
            if( !map.containsKey( packet.from ) )
            {
                existBody = new IepChatList.Body();
                existBody.id = packet.from;
                existBody.nickname = setting.getUserStore().getConversationNickname(setting.userPin, existBody.id);
                if( TextUtils.isEmpty(existBody.nickname) )
                {
                    existBody.nickname = packet.from;
                }

                existBody.status = 1;
                list.add( existBody );
                map.put(existBody.id, existBody);
                setting.getUserStore().saveOrUpdateConversation(setting.userPin, existBody);
                setting.getUserStore().setConversationIsShow(setting.userPin, existBody.id , 1);
                chatListAdapter.notifyDataSetChanged();
            }
            else
            {
                // For a known sender, the shared Body object is set to status 1 in place, which
                // also changes the entry in list.
                existBody = (IepChatList.Body) map.get( packet.from );
                existBody.status = 1;
            }

            // refreshItem runs for both new and existing rows.
            chatListAdapter.refreshItem( existBody );

            // Sound and vibration each need their own preference to equal 1, and
            // shouldPlayingSound must be true, which onPause clears.
            if ( SdkPrefs.getSoundMode(ChatListActivity.this, setting.userPin) == 1 && shouldPlayingSound)
            {
                setting.playMessageSound();	// 新消息提示音，
            }

            if ( SdkPrefs.getVibrationMode(ChatListActivity.this, setting.userPin) == 1 && shouldPlayingSound)
            {
                VibratorUtil.vibrate(ChatListActivity.this);		// 新消息震动
            }
        }
        else if( packet.type.equals( "m_waiter_status" ))
        {
            // 更新c端商户状态接口，
            if(packet  instanceof TcpDownWaiterStatus)
            {
                TcpDownWaiterStatus waiter = (TcpDownWaiterStatus)packet ;
                // After the statuses are applied, the next poll is scheduled 60 s out. The Handler
                // case resets isSendWaiterStatusMsg and sends for the adapter's current data, so
                // polling continues while replies keep arriving.
                processWaiterStatus( waiter );
                mHandler.removeMessages(WAITER_STAUS_MESSAGE_WAHT);
                mHandler.sendEmptyMessageDelayed(WAITER_STAUS_MESSAGE_WAHT, WAITER_STAUS_MESSAGE_INTERVAL);
            }
        }
        else if( packet.type.equals( "m_ask" )
            || packet.type.equals( "m_ask_seller" ))
        {
            // Ask packets leave the list unchanged.
            return;
        }
        else if( packet.type.equals( "m_auth" ))
        {
            // The reload goes through the Handler, and any queued reload is removed first, so a
            // burst of auth packets leaves a single pending reload.
            mHandler.removeMessages( Request_ChatList_Key );
            mHandler.sendEmptyMessage( Request_ChatList_Key );
        }

    }

    /**
     * For the service row (waiterIsPop false), the route depends on the stored link time. If none
     * is stored, or it is at least 15 hours old in open-API mode (24 otherwise), goToActivity
     * decides. A newer time opens the chat directly. Example: open API with a stored time 16 hours
     * ago goes to goToActivity, while 10 hours ago opens MainFragment.
     */
    private void processItemClicked( String pin, String venderName, String brandName,
                                     int status, boolean waiterIsPop, int chatType) {
        Logger.d(TAG, "processItemClicked() pin:" + pin+",status:"+status+",iswaiter:"+waiterIsPop);


        if ( !waiterIsPop)
        {

            super.requestClick("a_sl_jw");

            String readTime = SdkPrefs.getMLinkJdTime(ChatListActivity.this);

            if(TextUtils.isEmpty(readTime))
            {
                goToActivity( pin,status,waiterIsPop);
                return ;
            }

            try {
                // hoursSince can throw ParseException for a stored time it cannot parse. The catch
                // only prints the stack trace, so no screen opens in that case.
                long hours =  DateUtils.hoursSince(readTime);
                if((ApiConfig.isOpenApi && hours >= 15) || (!ApiConfig.isOpenApi && hours >= 24))
                {
                    goToActivity( pin,status,waiterIsPop);
                    return ;
                }

                Intent intent = new Intent( ChatListActivity.this, MainFragment.class );
                intent.putExtra( "which", "frgChat" );
                intent.putExtra( "mPopWaiterPin",pin);
                intent.putExtra( "waiterIsPop", waiterIsPop );
                intent.putExtra( "waiterState", status );

                if(!TextUtils.isEmpty("com.jd.start.dd.globalask")){
                    intent.putExtra( "action", "com.jd.start.dd.globalask" );
                }
                // Reads the field, which onItemClick set to the same value as the parameter. A
                // stored skill group id is restored into state as an int.
                if(!this.waiterIsPop){
                    // 清除群组信息
                    String groupId = setting.getUserStore().getSkillGroupId(setting.userPin);
                    if(!TextUtils.isEmpty(groupId)){
                        ForegroundAppSetting.getInstance().state = Integer.valueOf(groupId);
                    }
                }

                startActivity(intent);

             } catch (ParseException e) {
                 e.printStackTrace();
             }
        }
        else
        {
            // A waiter row also passes its vendor and brand names along with pin and status.
            super.requestClick("a_sl_w");

            Intent intent = new Intent( ChatListActivity.this, MainFragment.class );
            intent.putExtra( "mPopWaiterPin",pin);
            intent.putExtra( "mPopWaiterVerderName", venderName );
            intent.putExtra( "mPopWaiterBrandName", brandName );
            intent.putExtra( "which", "frgChat" );
            intent.putExtra( "waiterIsPop", waiterIsPop );
            intent.putExtra( "waiterState", status );



            if(!TextUtils.isEmpty("com.jd.start.dd.globalask")){
                intent.putExtra( "action", "com.jd.start.dd.globalask" );
            }
            if(!this.waiterIsPop){
                // 清除群组信息
                setting.getUserStore().getSkillGroupId(setting.userPin);
                if(!TextUtils.isEmpty(null)){
                    ForegroundAppSetting.getInstance().state = Integer.valueOf(null);
                }
            }
            startActivity( intent );
        }
    }

    /**
     * If there are no messages yet with "jdserver.com", SkillActivity opens with the
     * customer-service action. Otherwise the service chat opens in MainFragment with the same
     * extras as the direct path.
     */
    private void goToActivity(String pin,int status,boolean iswaiter){
        Intent intent ;

        if(ForegroundAppSetting.getInstance().getUserStore().getChatMsgCountWithUser(setting.userPin,"jdserver.com") == 0){
            intent = new Intent();
            intent.putExtra( "action", "com.jd.start.dd.customer.service.mgr" );
            intent.setClass(this , SkillActivity.class);
        } else {
            intent = new Intent( ChatListActivity.this, MainFragment.class );
            intent.putExtra( "which", "frgChat" );
            intent.putExtra( "mPopWaiterPin",pin);
            intent.putExtra( "waiterIsPop", iswaiter );
            intent.putExtra( "waiterState", status );

            if(!TextUtils.isEmpty("com.jd.start.dd.globalask")){
                intent.putExtra( "action", "com.jd.start.dd.globalask" );
            }
            if(!this.waiterIsPop){
                // 清除群组信息
                String groupId = setting.getUserStore().getSkillGroupId(setting.userPin);
                if(!TextUtils.isEmpty(groupId)){
                    ForegroundAppSetting.getInstance().state = Integer.valueOf(groupId);
                }
            }
        }

        startActivity( intent );
    }

    @Override
    public boolean onItemLongClick( AdapterView<?> adapterView, View view,
                                    int position, long id ) {
        // Uses the same minus-one mapping as onItemClick. Returning true consumes the long press,
        // also for the "jdserver.com" row, which offers no delete dialog.
        int pos = position - 1;
        if ( pos < 0 )
            return false;
        try {
            final IepChatList.Body conversationEntity = (IepChatList.Body) chatListAdapter.getItem( pos );

            if( !"jdserver.com".equals(conversationEntity.id)){
                final Dialog dialog = DialogUtils.createDialog(this , R.layout.dialog_delete_confirm);
                dialog.setCanceledOnTouchOutside(true);
                TextView textView = (TextView) dialog.findViewById(R.id.dialog_message);
                if(TextUtils.isEmpty(conversationEntity.nickname)){
                    textView.setText("确定删除"+conversationEntity.id+"客服吗？");
                }else {
                    textView.setText("确定删除"+conversationEntity.nickname+"客服吗？");
                }
                Button deleteDialog = (Button) dialog.findViewById(R.id.dialog_confirm_btn);
                Button cancelDialog = (Button) dialog.findViewById(R.id.dialog_cancel_btn);
                deleteDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting only sets the conversation's show flag to 0 in the store and
                        // removes it from both list and map, so the two stay in step. refresh then
                        // redraws the adapter.
                        setting.getUserStore().setConversationIsShow(setting.userPin, conversationEntity.id, 0);
                        list.remove(conversationEntity);
                        map.remove(conversationEntity.id);
                        dialog.dismiss();
                        chatListAdapter.refresh();
                    }
                });
                cancelDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } catch ( Exception e ) {
            Logger.eWithThrowable(TAG, "OnItemLongClick, 异常:", e );
        }
        Logger.d(TAG, "<------ onItemLongClick() ------");
        return true;

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Reads the row from list at position minus one and ignores positions below 2. The service
        // row gets no dialog. The confirm dialog and its delete step match the long-click ones.
        AdapterView.AdapterContextMenuInfo adapterContextMenu = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int pos = adapterContextMenu.position;
        if ( pos < 2 )
            return ;

        final IepChatList.Body conversationEntity = (IepChatList.Body) list.get(pos - 1);

        if( "jdserver.com".equals(conversationEntity.id)){
            return;
        }

        final Dialog dialog = DialogUtils.createDialog(this, R.layout.dialog_delete_confirm);
        dialog.setCanceledOnTouchOutside(true);
        TextView textView = (TextView) dialog.findViewById(R.id.dialog_message);
        if(TextUtils.isEmpty(conversationEntity.nickname)){
            textView.setText("确定删除"+conversationEntity.id+"客服吗？");
        }else {
            textView.setText("确定删除"+conversationEntity.nickname+"客服吗？");
        }
        Button deleteDialog = (Button) dialog.findViewById(R.id.dialog_confirm_btn);
        Button cancelDialog = (Button) dialog.findViewById(R.id.dialog_cancel_btn);
        deleteDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setting.getUserStore().setConversationIsShow(setting.userPin, conversationEntity.id, 0);
                list.remove(conversationEntity);
                map.remove(conversationEntity.id);
                dialog.dismiss();
                chatListAdapter.refresh();
            }
        });
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /**
     * 发送消息状态的请求
     *
     * @param list:
     *            会话列表用户数据
     */
    final void sendWaiterStatusMsg(ArrayList<Object> list)
    {
        // Joins every id except "jdserver.com" with "#". For example, ids w1, jdserver.com, w2
        // build "w1#w2#", and the trailing "#" is cut to give "w1#w2". A list holding only the
        // service row sends nothing.
        if (null == list || list.size() == 0)
            return;

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            IepChatList.Body body = (IepChatList.Body) list.get(i);
            if ("jdserver.com".equals(body.id))
                continue;
            sb.append(body.id).append("#");
        }
        if (sb.length()>0) {
            try
            {
                TcpUpWaiterStatus waiterSstatus = (TcpUpWaiterStatus) MessageFactory.creatWaiterStatus(sb
                    .substring(0, sb.length() - 1).toString());
                // Sent only when the network is available. Only then is isSendWaiterStatusMsg set,
                // so an offline attempt leaves it false for the next update load.
                if( BaseApplication.isNetworkAvailable(this) )
                {
                    setting.getChatManager().sendMessage( waiterSstatus );
                    isSendWaiterStatusMsg = true;
                }
            }
            catch ( NullPointerException e )
            {
                // A NullPointerException, such as one from a null chat manager, also cancels the
                // pending status poll.
                mHandler.removeMessages( WAITER_STAUS_MESSAGE_WAHT );
            }
        }
    }

    /**
     * 接收消息状态
     *
     * @param packet
     *            消息状态
     */
    private void processWaiterStatus(TcpDownWaiterStatus packet)
    {
        // Compares every reply entry with every row (pin against id) and writes each match to the
        // store, so the cost is replies × rows. Null or empty replies are ignored.
        if (packet == null)
            return;
        if (packet.data == null || packet.data.size() <= 0)
            return;

        try{
            ArrayList<Object> list = chatListAdapter.getData();

            for(TcpDownWaiterStatus.Body bodyNew : packet.data)
            {
                for (int i = 0; i < list.size(); i++)
                {
                    IepChatList.Body bodyOld = (IepChatList.Body) list.get(i);
                    if (bodyOld.id.equals(bodyNew.pin))
                    {
                        bodyOld.status = bodyNew.status;
                        setting.getUserStore().updateConversationItemStatus(ForegroundAppSetting.getInstance().userPin,bodyOld);
                    }
                }
            }

            Logger.i("processWaiterStatus-----"," chatListAdapter.notifyDataSetChanged");
            // A single redraw follows all updates. Any exception inside the try is printed and
            // skips this redraw.
            chatListAdapter.notifyDataSetChanged();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------------------------
    // 网络状态
    // ------------------------------------------------------------------------------------
    public void intNetView(){
        // Sets the offline banner once from the current state. The onNetOn and onNetoff callbacks
        // handle later changes.
        if(isNetworkAvailable(ChatListActivity.this)){
            viewByWatchConnectivity.setVisibility(View.GONE);
        }else{
            viewByWatchConnectivity.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNetOn(){
        viewByWatchConnectivity.setVisibility(View.GONE);
    }

    @Override
    public void onNetoff(){
        viewByWatchConnectivity.setVisibility(View.VISIBLE);
    }


    // ------------------------------------------------------------------------------------
    //  初始化网络消息接收广播
    // ------------------------------------------------------------------------------------

    public void registPacketListener(PacketListener l){
        try{
            // Listens for both the send and receive packet actions. The listener is added even if
            // registerReceiver throws.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("jd.im.sdk.packet.send_aura");
            intentFilter.addAction("jd.im.sdk.packet.receive_aura");
            registerReceiver(mForegroundPacketRecevieBroadcast,intentFilter);
        }catch(Exception e){
            // Maybe the receiver already register.
            e.printStackTrace();
        }
        mForegroundPacketRecevieBroadcast.registerListener(l);
    }

    public void unregistPacketListener(PacketListener l){
        try{
            // Removing the listener still runs if unregisterReceiver throws.
            unregisterReceiver(mForegroundPacketRecevieBroadcast);
        }catch (Exception e){
            // Maybe the receiver already unregister.
        }
        mForegroundPacketRecevieBroadcast.unregisterListener(l);
    }

    /**
     * Created with the no-argument constructor, so it runs on the thread that constructed the
     * activity. Each case removes its own pending duplicates before acting.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Request_ChatList_Key:
                    removeMessages(Request_ChatList_Key);
                    initChatListData();
                    break;
                case Request_Show_Jd:
                    removeMessages(Request_Show_Jd);
                    requestShowJd();
                    break;
                case WAITER_STAUS_MESSAGE_WAHT :
                    // Reset before sending, so a failed or offline send does not block the next
                    // update load.
                    isSendWaiterStatusMsg = false;
                    removeMessages(WAITER_STAUS_MESSAGE_WAHT);
                    sendWaiterStatusMsg(chatListAdapter.getData());
                    break ;

                default:
                    break;
            }
        }
    };

    int mRetryTime = 3;

    /**
     * Any message from the downloader redraws the list, so finished bitmap downloads show without
     * a reload.
     */
    BitmapDownloader mBitmapLoader = new BitmapDownloader(this, new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (chatListAdapter != null) {
                chatListAdapter.notifyDataSetChanged();
            }
        }
    });

    // ------------------------------------------------------------------------------------
    //  加载上次生销毁后的列表数据 和   及时生销毁时候的数据更新
    // ------------------------------------------------------------------------------------
    public Loader<Object> onCreateLoader(int id, Bundle args) {

        Logger.d(TAG, "------ onCreateLoader() ------>");

        // All four loaders read the user store through a TaskLoader. UPDATE and RELOAD also remove
        // queued reload and show-jd messages when they run. An unknown id returns null.
        switch(id)
        {
            case LOADER_INIT_CONVERSITION_LIST:
                Logger.d(TAG, "------ case LOADER_INIT_CONVERSITION_LIST ------");

                return new TaskLoader<Object>(ChatListActivity.this, new Callable<Object>() {
                    @Override
                    public Object call(){

                        return setting.getUserStore().getConversationList(setting.userPin);
                    }
                });
            case LOADER_UPDATE_CONVERSITION_LIST:
                Logger.d(TAG, "------ case LOADER_UPDATE_CONVERSITION_LIST ------");
                return new TaskLoader<Object>(ChatListActivity.this, new Callable<Object>() {
                    @Override
                    public Object call() {
                        mHandler.removeMessages(Request_ChatList_Key);
                        mHandler.removeMessages(Request_Show_Jd);
                        return setting.getUserStore()
                            .getConversationList(setting.userPin);
                    }
                });
            case LOADER_GET_UNREAD_MESSAGE:
                Logger.d(TAG, "------ case LOADER_GET_UNREAD_MESSAGE ------");
                return new TaskLoader<Object>(ChatListActivity.this, new Callable<Object>() {
                    @Override
                    public Object call() {
                        return setting.getUserStore().getUnreadChatMsgUserList(setting.userPin);
                    }
                });

            case LOADER_RELOAD_CONVERSION_LIST:
                Logger.d(TAG, "------ case LOADER_RELOAD_CONVERSION_LIST ------");
                return new TaskLoader<Object>(ChatListActivity.this, new Callable<Object>() {
                    @Override
                    public Object call() {
                        mHandler.removeMessages(Request_ChatList_Key);
                        mHandler.removeMessages(Request_Show_Jd);
                        return setting
                            .getUserStore().getConversationList(setting.userPin);
                    }
                });
        }

        Logger.d(TAG, "<------ onCreateLoader() ------");

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {

        Logger.d(TAG, "------ onLoadFinished() ------>");
        switch(loader.getId())
        {
            case LOADER_INIT_CONVERSITION_LIST:
                Logger.d(TAG, "------ case LOADER_INIT_CONVERSITION_LIST ------");

                // A non-empty store list replaces list. An entry equal to a new "jdserver.com"
                // body is removed, and unless an equal one is still present, that body with status
                // 1 is appended at the end. map is then rebuilt. An empty or null result falls
                // back to the server through requestJdChatList.
                list = (ArrayList<Object>) data;
                if(list != null && list.size() > 0)
                {
                    IepChatList.Body body = new IepChatList.Body();
                    body.id = "jdserver.com";
                    body.status = 1;

                    list.remove( body );
                    if( !list.contains( body ) )
                    {
                        list.add( body );
                    }

                    chatListAdapter.setData(list) ;
                    chatListAdapter.refresh();

                    map.clear();
                    for(Object obj : list){
                        map.put(((IepChatList.Body)obj).id,obj);

                    }
                }
                else
                {
                    requestJdChatList();	// 本地数据为空，则需要去服务器请求列表数据
                }
                break;
            case LOADER_UPDATE_CONVERSITION_LIST:
                Logger.d(TAG, "------ case LOADER_UPDATE_CONVERSITION_LIST ------");

                // Unlike the initial load, this sends a status request when none is pending and
                // installs any non-null result, even an empty one, so a store with no rows still
                // shows the service row. It does not fetch from the server.
                list = (ArrayList<Object>) data;
                if( isSendWaiterStatusMsg == false )
                {
                    sendWaiterStatusMsg(list);
                }

                if(list != null && list.size() >= 0)
                {
                    IepChatList.Body body = new IepChatList.Body();
                    body.id = "jdserver.com";
                    body.status = 1;

                    list.remove( body );
                    if( !list.contains( body ) )
                    {
                        list.add( body );
                    }

                    chatListAdapter.setData(list);
                    chatListAdapter.refresh();

                    map.clear();
                    for(Object obj : list){
                        map.put(((IepChatList.Body)obj).id,obj);
                    }
                }
                break;
            case LOADER_GET_UNREAD_MESSAGE:
                // Only stored here. The shown rows do not depend on it.
                oldVersionUserList = (List<String>) data;
                break;
            case LOADER_RELOAD_CONVERSION_LIST:
                Logger.d(TAG, "------ case LOADER_RELOAD_CONVERSION_LIST ------");


                // Merges instead of replacing: only ids missing from map are appended and
                // refreshed, and existing rows keep their in-memory values. onRefreshComplete runs
                // on every path, including a null result, so the pull header always closes.
                ArrayList<Object> reloadList = (ArrayList<Object>) data;

                if (reloadList != null && reloadList.size() >= 0) {


                    if(list == null)
                    {
                        list = new ArrayList<Object>();
                    }


                    for (Object obj : reloadList) {

                        if (!map.containsKey(((IepChatList.Body) obj).id)) {

                            map.put(((IepChatList.Body) obj).id, obj);
                            list.add(obj);
                            chatListAdapter.refreshItem((IepChatList.Body) obj);
                        }
                    }

                }

                chatlist.onRefreshComplete();
                 break;
        }
        Logger.d(TAG, "<------ onLoadFinished() ------");
    }

    /**
     * No loader data needs releasing here. list keeps its last value.
     */
    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

}
