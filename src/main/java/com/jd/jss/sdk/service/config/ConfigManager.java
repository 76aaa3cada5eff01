/*
 * Singleton store for host name, timeouts and app type, backed by a PreferenceStore file named by
 * CONFIG_PATH. init creates the store and writes the values; each getter then reads one key and
 * falls back to a CommonConstants default when it is absent. Getters called before init throw
 * NullPointerException because the store is still null.
 */
package com.jd.jss.sdk.service.config;

import android.content.Context;

import com.jd.jss.sdk.service.constant.CommonConstants;
import com.jd.sdk.util.JssLog;
import com.jd.sdk.util.PreferenceStore;

/**
 * 配置项管理，保存host、超时时间和app类型
 *
 */
public class ConfigManager  {
	
    private String TAG="JSS-SDK";
    private Context context;
    private PreferenceStore sp;
 
    //静态私有成员变量，保存唯一的 ConfigManager 实例
    private static ConfigManager config_for_android = new ConfigManager();

 
	public void init(Context context,int appType,String host,String timeOut){

        JssLog.debug(TAG,"ConfigManager appType:"+appType+", host:"+host+", timeout:"+timeOut);
		this.context=context;
		 
		// Recreated on every init call, so the context from the last call is the one used.
		sp=new PreferenceStore(context,CommonConstants.CONFIG_PATH);
		
		sp.saveString(CommonConstants.HOST_NAME, host);
		sp.saveString(CommonConstants.CONNECT_TIME_OUT, timeOut);
		// Same key string as CommonConstants.APP_TYPE, which getAppType reads.
		sp.saveInt("APP_TYPE", appType);
	}
	
    /**
     *通过static修饰符，让ConfigManager类有且只有一个实例
     *将这个方法设置为static，是为了在该类被实例化的时候，通过该方法能够返回实例
     * @return 该实例
     */
    public static ConfigManager getInstance() {
        return config_for_android;
    }
	
	
	/**
	 * 此方法将到本地保存的host信息
	 * @return 如果没有保存，返回默认值
	 */
	 public String getHostName() {
		 String hostName=null;	
		 hostName = sp.getString(CommonConstants.HOST_NAME,CommonConstants.CS_DEFAULT_HOSTNAME);	
	     JssLog.debug(TAG,"getHostName:"+hostName);     
	     return hostName;
		}
	
	/**
	 * 此方法将到本地保存的socket超时时间
	 *
	 * @return 如果没有保存，返回默认值
	 */
	 public int getTimeOut() {
		 String timeOut=null;
		 int timeOutInt = 0;
		 timeOut=sp.getString(CommonConstants.SOCKET_TIME_OUT, CommonConstants.TIME_OUT_DEFAULT);
		 // Integer.valueOf throws NumberFormatException if the stored string is not a decimal
		 // integer; the default "10000" gives 10000.
		 timeOutInt=Integer.valueOf(timeOut);
		 return timeOutInt ;
	}
	/**
	 * 此方法将到本地保存的connect超时时间
	 *
	 * @return 如果没有保存，返回默认值
	 */
	 public int getConnectTimeOut() {
		 String timeOut=null;
		 int timeOutInt = 0;
		 timeOut=sp.getString(CommonConstants.CONNECT_TIME_OUT, CommonConstants.CONNECT_TIME_OUT_DEFAULT);
		 timeOutInt=Integer.valueOf(timeOut);
		 return timeOutInt ;
	}
	 public int getAppType() {
		 
		 int appType;
		 appType = sp.getInt(CommonConstants.APP_TYPE,CommonConstants.APP_TYPE_INIT);	
	     JssLog.debug(TAG,"ConfigManager() getAppType: "+appType);     
	     return appType;
		}
}
