/*
 * Static holder of the SDK's shared constants: broadcast intent actions, client identification
 * strings, preference and persisted-key names, Chinese notice texts, server hosts and ports, URL
 * paths, timing intervals, and integer notification, order and command codes. Nothing here is
 * instantiated; callers read the static fields directly. A static initializer puts one entry into
 * each of the two default server lists when the class loads. Several fields are not final
 * (DEBUG_ENABLED, IM_INTENT_ACTION, JIMI_INTENT_ACTION, REQUEST_HTTP_DOMAIN, JSS_CONFIG_FILE_NAME,
 * VERSION_UPDATE_SERVER_HOST, IMG_DEFAULT_HOSTNAME, IS_NOTICE_UPLOAD), so any code can reassign
 * them at runtime and every reader then sees the new value.
 */
package com.jd.mobiledd.sdk.config;

import com.jd.mobiledd.sdk.http.protocol.EntityServerInfo;

import java.util.ArrayList;

public class Constant {
	//广播
	public static final String ACTION_BROADCAST_START_IM = "com.jd.start.jd.im.dd";
	public static final String ACTION_BROADCAST_START_IM_CUSTOMER_SERVICE_MANAGER = "com.jd.start.dd.customer.service.mgr";
	public static final String ACTION_BROADCAST_START_JIMI = "com.jd.start.jd.jimi";
	public static final String ACTION_BROADCAST_START_LOGOUT = "com.jd.start.jd.im.dd.logout";
	
	public static final String ACTION_INSTALL_IM = "com.jd.IM_JIMI_SEND_INSTALL_IM";
	public static final String ACTION_INSTALL_JIMI = "com.jd.IM_JIMI_SEND_INSTALL_JIMI";
	public static final String ACTION_BROADCAST_GLOBAL_ASK = "com.jd.start.dd.globalask";
	public static final String ACTION_BROADCAST_SHOP_ASK = "com.jd.start.dd.shopask";
	public static final String ACTION_BROADCAST_PRODUCT_ASK = "com.jd.start.dd.productask";
	public static final String ACTION_BROADCAST_START_IM_ASK = "com.jd.start.jd.im.dd.ask";
	public static final String ACTION_BROADCAST_APP_GET_UNREAD_MSG_COUNT="com.jd.IM_JIMI_GET_UNREAD_MSG_COUNT";
	public static final String ACTION_BROADCAST_APP_REQUEST_LATEST_MSG="com.jd.IM_JIMI_REQUEST_LATEST_MSG";
	public static final String ACTION_BROADCAST_APP_RESPONSE_LATEST_MSG="com.jd.IM_JIMI_RESPONSE_LATEST_MSG";
	public static final String ACTION_BROADCAST_APP_SEND_UNREAD_MSG_COUNT = "com.jd.IM_JIMI_SEND_UNREAD_MSG_COUNT" ;
	public static final String ACTION_BROADCAST_CLEAR_CHAT_MSG="com.jd.IM_JIMI_CLEAR_CHAT_MSG";
	public static final String ACTION_BROADCAST_CLEAR_CACHE="com.jd.IM_JIMI_CLEAR_CACHE";
	
	/**
	 * These actions use a "jd.im.sdk." prefix instead of the "com.jd." prefix above, so an intent
	 * filter must list each exact string; no shared prefix covers both groups.
	 */
	public static final String ACTION_BROADCAST_NEW_MSG_COMING = "jd.im.sdk.new.msg.coming";
	public static final String ACTION_BROADCAST_TRANSFER_TO_IM = "jd.im.sdk.transfer.to.im";
	public static final String ACTION_BROADCAST_TRANSFER_TO_JIMI = "jd.im.sdk.transfer.to.jimi";
	public static final String ACTION_BROADCAST_PACKET_SEND = "jd.im.sdk.packet.send";
	public static final String ACTION_BROADCAST_PACKET_RECEIVE = "jd.im.sdk.packet.receive"; 
	
	//bundle通信
	public static final String BINDER_PACKET_KEY = "jd_im_sdk_packet_key";
	
	//常量
	public static final String HOST_TYPE = "android";	
	public static final String USER_TYPE = "customer";		
	public static final String PROTOCOL_VERSION = "1.0";	
	public static final String CLIENT_VERSION = "1.0.0";
	public static final String CLIENT_TYPE = "android";
	public static final String CLIENT_PLATFORM = "dd_sdk_apk";
	public static final String CLIENT_TRACKER_TYPE = "dd_sdk_apk";
	public static final String CLIENT_TRACKER_TYPE_T = "dd_sdk_apk_test";
	public static final String DEBUG_NETDATE_MONITOR = "*#*#jdpopsdk#*#*";
	/**
	 * Show flags are the strings "1" and "0", not booleans, so they must be compared with equals
	 * rather than ==.
	 */
	public static final String SHOW_JD = "1";
	public static final String NOT_SHOW_JD = "0";
	//通知
	
	public static final String DOWNLOADING_DIALOG_TITLE = "正在下载京东咚咚安装包";
	public static final String DOWNLOAD_APK_FAIL = "京东咚咚安装包下载失败:";
	public static final String DOWNLOADING_PLS_WAIT_MOMENT = "等待下载中，请稍后...";
	public static final String UPDATE_NOTICE = "您当前的京东咚咚已是最新版本";
	public static final String DOWNLOADED_TIPS = "已下载 : ";
	public static final String FIND_NEW_VERSION = "发现新的版本";
	public static final String UPDATE_NOTICE_ERROR = "更新包出错！";
	public static final String INSTALL_VERSION_NOW = "安装";
	public static final String UPDATE_VERSION_NOW = "立即更新";
	public static final String UPDATE_VERSION_NEXT = "稍候更新";
	public static final String UPDATE_VERSION_CANCEL = "取消";
	public static final String LOGIN_FIALED = "登录失败,请检查网络...";
	public static final String SERVICE_HANDLE_EXCEPTION_PLEASE_WAIT_AND_TRY_AGIN = "客服处理异常，请稍候重试";
	public static final String YOU_PUNTED_BY_ANOTHER = "您的账号已在异地登录";
	public static final int DOWNLOAD_APK_REQUEST_CODE = 15;
	
	//sharedPreference 
	public static final String SHARED_PREFERENCE_NAME = "jd_im_sdk_client_preferences";
	public static final String SETTINGS_NOTIFY_SOUND_ENABLED = "SETTINGS_SOUND_ENABLED";
    public static final String SETTINGS_NOTIFY_VIBRATE_ENABLED = "SETTINGS_VIBRATE_ENABLED";
    public static final String SETTINGS_SPEAKER_PHONE_ON = "SETTINGS_SPEAKER_PHONE_ON";	
    
	/**
	 * The integer code 3 is the value tested against HTTP response error codes for the
	 * not-authorized case.
	 */
	public static final int HTTP_RESPONSE_ERROR_CODE_3_NOT_AUTH=3;
    
	public static final String NORMAL_AUTH_TYPE = "normal";	
	public static final String AUTO_AUTH_TYPE = "auto";	
	
	/**
	 * The default host uses port 6180, while SERVER_HOST below uses 6280, so a host from one pair
	 * must not be combined with the port from the other.
	 */
	public static final String DEFAULT_SERVER_HOST = "chat6.im-service.example";
	public static final int DEFAULT_SERVER_PORT = 6180;
	/**
	 * This test host is a private-range 192.168.x.x address, so it is reachable only from inside a
	 * local network.
	 */
	public static final String DEFAULT_SERVER_HOST_T = "192.168.146.122";
	public static final int DEFAULT_SERVER_PORT_T = 6180;
	public static final String DEFAULT_USER_NAME_T = "test_agent_005";
	public static final String SERVER_HOST = "ent.im-service.example";//服务端ip
	public static final int SERVER_PORT = 6280;//服务端口
	/**
	 * Mutable and false until some code sets it, so checks of it read whatever value was last
	 * assigned.
	 */
	public static boolean DEBUG_ENABLED = false;
	public static final String MESSAGE_CHARSET = "utf-8";
    public static final String PK_HOST = "host";
    public static final String PK_PORT = "port";
    public static final String PK_TIME = "time";
    public static final String PK_PIN = "pin";
    public static final String PK_UPDATE_TIME = "update_time";
    public static final String PK_HISTORY_LAUNCHED = "historyLaunched";
    public static final String PK_ORDER_LAUNCHED = "orderLaunched";
    /**
     * 3*60*1000 = 180000 ms, three minutes; the operands are int, and the product fits easily
     * before widening to long.
     */
    public static final long NOTIFIER_TIME = 3*60*1000;
  	/**
  	 * 4*60*1000 = 240000 ms, four minutes.
  	 */
  	public static final long ReceiveMessageInterval = 4*60*1000;
    public static final long HOUR_TIME = 60*60*1000;
    /**
     * 60*1000 = 60000 ms, one minute, against the 3600000 ms of HOUR_TIME above.
     */
    public static final long HOUR_TIME_T = 60*1000;
    /**
     * 30*60*1000 = 1800000 ms, thirty minutes between heartbeat-like packets.
     */
    public static final long TRACKER_TIME_INTERVAL = 30*60*1000;	//心跳(类似)包间隔时间
	/**
	 * 30*1000 = 30000 ms, stored as int because socket timeout APIs take an int in milliseconds.
	 */
	public static final int SOCKET_TIME_OUT = 30*1000;
	/**
	 * 2*60*1000 = 120000 ms, two minutes, also an int.
	 */
	public static final int KeepAliveInterval = 2*60*1000;
	public static final int HOUR_TIMES_T = 15;
	public static final String CLINENT_MSG_KEY = "CLIENT_TO_SERVICE_KEY";
	public static final String SERVICE_MSG_KEY = "SERVICE_TO_CLINET_KEY";
	public static final String JD_WAITER = "waiter-server.example";
	public static final String TO_SERVER = "im.im-service.example";
	public static final String EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";
	public static final String DEVICE_ID = "DEVICE_ID";
	public static final  String  Persistent_AskSkillWaiter="ask_skill_waiter";
	//通知
	public static final int NOTIFY_CONNECT_SUCCESS = 100;
	public static final int NOTIFY_CONNECT_FAILED = 101;
	public static final int NOTIFY_RECONNECTING = 102;
	public static final int NOTIFY_NETWORK_DISCONNECTED = 103;
	public static final int NOTIFY_LOGIN_SUCCESS = 113;
	public static final int NOTIFY_LOGIN_FAILED = 114;
	public static final int NOTIFY_RELOGIN = 115;
	public static final int EGG_PAIN_TIME_10MIN = 10;
	/**
	 * Order codes 0 to 4 are service lifecycle commands, and 10 to 13 below are UI start/stop
	 * events; every value is distinct, so one handler can switch on them all.
	 */
	public static final int ORDER_= 0;
	public static final int ORDER_START_SERVICE = 1;
	public static final int ORDER_STOP_SERVICE = 2;
	public static final int ORDER_RECONNECT = 3;
	public static final int ORDER_LOGOUT = 4;
	public static final int ORDER_CHAT_DIALOG_ONSTART = 10;
	public static final int ORDER_CHAT_DIALOG_ONSTOP = 11;
	public static final int ORDER_CHAT_LIST_ONSTART = 12;
	public static final int ORDER_CHAT_LIST_ONSTOP = 13;
	public static String IM_INTENT_ACTION = "android.intent.action.im";	
	public static String JIMI_INTENT_ACTION = "android.intent.action.jimi";
	
	
	//客服服务命令
	public static final int SERVICE_COMMOND_LOGIN_AT_ANOTHER_DEVICE = 0x05;
	/**
	 * Declared as a boxed Integer, unlike the int beside it, so it is not a compile-time constant
	 * and cannot serve as a switch case label; comparing it to an int unboxes it.
	 */
	public static final Integer SERVICE_COMMOND_RELOGIN = 0x06;
	
	/**
	 * 1000 sits outside the 100 to 115 notification range, so it cannot collide with those codes.
	 */
	public static final int NOTIFY_SERVER_TRACKER = 1000;
	/**
	 * Each path ends in "?", so parameters appended straight after it form the query string, for
	 * example "/domainList.action?" followed by "a=1".
	 */
	public static final String  REQUEST_TRACKER_URL = "/domainList.action?" ;
	public static final String  REQUEST_SERVER_URL = "/clientRoute.action?" ;
	public static final String REQUEST_HTTP_URL = "/mobile/api?";
	public static final String TRACKER_DOMAIN = "http://chat.im-service.example";
	public static final String TRACKER_DOMAIN_T = "http://chat.im-service.example";
	/**
	 * Unlike the final test domain below it, this domain is reassignable, and code that reads it
	 * later sees any new value.
	 */
	public static String REQUEST_HTTP_DOMAIN = "http://chat6.im-service.example";
	public static final String REQUEST_HTTP_DOMAIN_T = "http://192.168.146.122";
	public static final String HTTP_CRASH_DOMIN = "http://gw.m.shop-service.example/client.action?";
	public static final String HTTP_CRASH_DOMIN_T = "http://beta.m.shop-service.example/client.action?";
	public static final int REQUEST_HOST_OUTTIME_30MINUTES = 30 ;
	public static final int SKILL_OUTTIME_24HOUR = 24 ;
	public static final int SKILL_OUTTIME_NEGATIVE1HOUR = -1 ;
	public static final int SLEEP_NEVER = 0;
	public static final int SLEEP_ONE = 1;
	public static final int SLEEP_TWE = 12;
	public static final int SLEEP_FOURTY = 24;
	public static final int SLEEP_SIX = 6;
	
	//默认服务器列表
	public static final ArrayList<EntityServerInfo> DEFAULT_SERVER_LIST = new ArrayList<EntityServerInfo>();
	/**
	 * The static block below adds the test host to this list.
	 */
	public static final ArrayList<EntityServerInfo> DEFAULT_SERVER_LIST_T = new ArrayList<EntityServerInfo>();
	
	
	static {
		
		// Runs once at class initialization, so each list starts with exactly one entry; final
		// fixes only the list reference, and callers can still add, remove or clear entries, which
		// changes the list for all users.
		DEFAULT_SERVER_LIST.add(new EntityServerInfo(DEFAULT_SERVER_HOST, DEFAULT_SERVER_PORT));
		
		// The default list holds only the default host; the test host goes in the test list.
		// Both use port 6180.
		DEFAULT_SERVER_LIST_T.add(new EntityServerInfo(DEFAULT_SERVER_HOST_T,
				DEFAULT_SERVER_PORT_T));
	}
	
	/**
	 * Non-final preferences name; the jss key strings below name the values stored under it.
	 */
	public static String JSS_CONFIG_FILE_NAME = "jd_im_sdk_jss_cfg";
	public static final String PK_dateTime = "jssdateTime";
	public static final String PK_jssAccessKey = "jssAccessKey";
	public static final String PK_jssSercretkey = "jssSercretkey";
	public static final String PK_jssImgBucketName = "jssImgBucketName";
	public static final String PK_jssFileBucketName = "jssFileBucketName";
	public static final String PK_jssTimeout = "jssTimeout";
	public static final String PK_jssHostName = "jssHostName";

	public static String VERSION_UPDATE_SERVER_HOST = "chat6.im-service.example";
	public static final String CHECK_VERSION_URL = "http://"+VERSION_UPDATE_SERVER_HOST+"/clientApi/checkVersion2.action";
	
	public static final String JD_MALL_PACKAGENAME = "com.weltetia.app.mall";
	
	public static String IMG_DEFAULT_HOSTNAME = "360buyimg";
	
	public static boolean IS_NOTICE_UPLOAD = false;
	
	/**
	 * The download flags are string values "1" and "0", and TOTAL_FILE_IMAGE below is also "1", so
	 * a value alone does not tell which of these settings it came from.
	 */
	public static final String AutoImageDownLoad = "1";//自动下载图片
	public static final String NotAutoImageDownLoad = "0";//不自动下载图片
	public static final String TOTAL_FILE_IMAGE = "1";//全能文件
	
}
