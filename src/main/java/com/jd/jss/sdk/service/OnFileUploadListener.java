/*
 * Callback for upload progress, reporting a running total and a stop signal.
 */
package com.jd.jss.sdk.service;

public interface OnFileUploadListener {
	
	 long UNKNOW_LENGTH = -1;
	
	 /**
     * 此回调将在数据传输过程中多次调用.
     * 
     * @param total 数据传输的总量
     */
    void onProgress(long total);
    
    
    /**
     * 此callback将在服务停止的时候调用
     */
    void onStop();

}
