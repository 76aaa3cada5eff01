/*
 * Describes one available version with text fields for its details; isObsolete is a boxed Integer,
 * so it can be null, and the PRODUCT_ constants run from 0 to 3.
 */
package com.jd.mobiledd.sdk.foreground.entity;

public class VersionModel {
	public static final int PRODUCT_OBSOLETED = 0;
	public static final int PRODUCT_UNSTABITILY = 1;
	public static final int PRODUCT_CAN_UPGRADE = 2;
	public static final int PRODUCT_CANNOT_UPGRADE = 3;
	public static final int MUST_UPGRADE_VERSION_CODE = 403;
	public static final int STABITILY_VERSION_CODE = 401;

	
	public String versionNum; //版本号
	public String updateInfo; //更新内容
	public String updateDate; //上传时间
	public String fileSize; //文件大小
	public String outLink;
	public Integer isObsolete;
	
	
}
