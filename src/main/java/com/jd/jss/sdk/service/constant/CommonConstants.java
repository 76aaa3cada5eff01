/*
 * Shared settings and string constants for the SDK. Most fields are public static and non-final,
 * so the JCSService class initializer overwrites the host name, outlink domain, timeouts and app
 * type with values from ConfigManager, and any code can change them at runtime.
 */
package com.jd.jss.sdk.service.constant;

/**
 * 一些常量定义
 *  
 */
public class CommonConstants {	
	
		//以下属性可能会被设置，因此做成非final
		/**
		 * debug模式，测试环境	线上环境为false
		 */
		public static boolean DEBUG_ENABLED = false;
			
		/**
		 * 默认JDS存储服务的终端地址
		 */
		public static String CS_DEFAULT_HOSTNAME = "172.17.55.82";		

		/**
		 * SDK的版本号信息
		 */
		public static String JSS_SDK_VERSION = "JSSSDK/2.0.7";
		// User-Agent对应值
		public static String CS_SERVICE_PLATFORM_PREFIX = "platform";
		public static String CS_SERVICE_OUTLINK_PREFIX = "outLinkServicePoint";
		// 几个常见的常量
		public static char VIRGULE = '/';
		/**
		 * Concatenating a char with an empty string yields the one-character string "/".
		 */
		public static String FILE_PATH_DELIM = VIRGULE + "";

		public static String URL_PARAM_QUESTION_MARK = "?";

		/**
		 *  缺省的socket超时时间 读。 单位是毫秒，为0表示无超时
		 */
		public static int SOCKET_TIME_OUT_INIT = 30000;
		
		/**
		 *  缺省的connect超时时间 连接 。单位是毫秒，为0表示无超时
		 */
		public static int CONNECT_TIME_OUT_INIT = 10000;

		
		public static final long DEFAULT_OBJECT_LIST_CHUNK_SIZE = 1000;
		

		// 空格符
		public static char SPACE = ' ';
		
		// JSS sdk 配置文件路径	为了sharepreference加入
		public static String CONFIG_PATH = "jss_config.properties";
		
		// host name
		public static String HOST_NAME = "HOST_NAME";
		// socket_time_out
		public static String SOCKET_TIME_OUT = "SOCKET_TIME_OUT";
		// connect_time_out
		public static String CONNECT_TIME_OUT = "CONNECT_TIME_OUT";
	    //time_out_default
		public static String TIME_OUT_DEFAULT = "10000";
		//connect_time_out_defult
		public static String CONNECT_TIME_OUT_DEFAULT = "10000";
		
	    // 编码默认为UTF-8
	    public static String DEFAULT_ENCODING = "UTF-8";
		 
		// JDF协议头部常量定义
		public static final String REST_HEADER_PREFIX = "";
		public static final String REST_HEADER_DATE = "Date";
		public static final String REST_HEADER_ETAG = "ETag";
		public static final String REST_HEADER_LAST_MODIFIED = "Last-Modified";
		public static final String REST_METADATA_PREFIX = "";
		public static final String REST_METADATA_ALTERNATE_DATE = "x-jd-date";

		// 各种签名算法
		//计算RFC 2104-compliant HMAC signature.
		 
		public static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

		/**
		 * Possible app type values; APP_TYPE_VALUE starts at 0, which matches none of them, until
		 * ConfigManager supplies a stored value.
		 */
		public static final int JSS_FOR_TIMLINE=1;	
		public static final int JSS_FOR_DONGDONG=2;
		public static final int JSS_FOR_OTHER=3;
		//SDK是否为TimeLine 而做 
		public static final String APP_TYPE="APP_TYPE";
		/**
		 * Set from ConfigManager.getAppType when JCSService loads; APP_TYPE_INIT is the fallback
		 * used when no value is stored.
		 */
		public static  int APP_TYPE_VALUE = 0;
		public static  int APP_TYPE_INIT = 0;
		
		
		//零时的outlink域名
		public static String OUTLINK_DOMAIN = "storage.example";
		/**
		 * Only the first URL parameter fragment lacks a leading "&", so it fits first after "?"
		 * and the other two follow it.
		 */
		public static final String OUTLINK_HTTP="http://";
		//自定义下载链接参数名，时间，签名，accesskey
		public static final String OUTLINK_URL_PARAM1_EXPIRES="Expires=";		
		public static final String OUTLINK_URL_PARAM2_ACCESSKEY="&AccessKey=";		
		public static final String OUTLINK_URL_PARAM3_SIGNATURE="&Signature=";
		
		/**
		 * Fixed reference timestamp string in "yyyy-MM-dd HH:mm:ss" layout.
		 */
		public static final String EXPIRES_TIME_START="1900-01-01 00:00:00";	
	
}
