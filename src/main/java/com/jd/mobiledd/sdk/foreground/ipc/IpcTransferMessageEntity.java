/*
 * Holds one chat message together with the sender's type, display name and avatar address as plain
 * strings, and is Serializable so it can be carried between processes. Each field is set and read
 * only through its paired final accessor, and no value is checked or converted on the way in or
 * out.
 */
package com.jd.mobiledd.sdk.foreground.ipc;

import java.io.Serializable;

public final class IpcTransferMessageEntity implements Serializable {
	private String content; // 消息体
	private String date; // 发送时间
	private String customerType; // 客户类型
	private String customerName; // 客户显示名称
	private String customerHeadIconUrl; // 客户头像url

	public final String getContent() {
		return content;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final String getDate() {
		return date;
	}

	public final void setDate(String date) {
		this.date = date;
	}

	public final String getCustomerType() {
		return customerType;
	}

	public final void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

	public final String getCustomerName() {
		return customerName;
	}

	public final void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public final String getCustomerHeadIconUrl() {
		return customerHeadIconUrl;
	}

	public final void setCustomerHeadIconUrl(String customerHeadIconUrl) {
		this.customerHeadIconUrl = customerHeadIconUrl;
	}

	/**
	 * Builds a bracketed summary of all five fields. A field that was never set prints as the text
	 * null, and customerType is labelled in lowercase as customertype.
	 */
	@Override
	public final String toString() {
		return "IpcTransferMessageEntity [content=" + content + ", date=" + date + ", customertype="
				+ customerType + ", customerName=" + customerName + ", customerHeadIconUrl=" + customerHeadIconUrl
				+ "]";
	}

}
