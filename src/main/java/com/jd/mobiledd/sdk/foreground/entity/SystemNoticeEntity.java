/*
 * Holds one system notice; ids and type are boxed so a missing value stays null, while readStatus
 * and isSingleNotice default to 0.
 */
package com.jd.mobiledd.sdk.foreground.entity;

public class SystemNoticeEntity {
	
	public Long noticeLogId;
	public Long outNoticeId;
    public String createdTime;
    public String receiver;
    public Long noticeId;
    public int readStatus;
    public int isSingleNotice;
    public Integer type;
    public String title;
    public String summary ;
    public String url;

    
}
