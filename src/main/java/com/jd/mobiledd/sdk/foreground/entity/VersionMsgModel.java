/*
 * Version message that also carries patch and picture fields; unlike VersionModel, fileSize is an
 * int here, and the PRODUCT_ constants repeat the same 0 to 3 values.
 */
package com.jd.mobiledd.sdk.foreground.entity;

import java.util.List;

public class VersionMsgModel {
	public static final int PRODUCT_OBSOLETED = 0;
	public static final int PRODUCT_UNSTABITILY = 1;
	public static final int PRODUCT_CAN_UPGRADE = 2;
	public static final int PRODUCT_CANNOT_UPGRADE = 3;

	public String updateDate; //上传时间
	public String outLink;
	public String patchUrl;	 //补丁地址
	public Integer isObsolete;
	public List<String> featurePictures; //功能介绍的图片
	public String updateInfo; //更新内容
	public int fileSize; //文件大小
	public boolean isQuiet;
	
}
