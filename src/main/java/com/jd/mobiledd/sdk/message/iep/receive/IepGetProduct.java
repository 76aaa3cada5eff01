/*
 * Maps a product reply into one body holding ids, names, price text, links and a nested comment
 * summary with a count and a score. A new instance is built with an empty body and comment already
 * in place, so holders such as VerForDBorUi can read body.comment at once.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.json.lowjson.JsonKey;
import com.jd.mobiledd.sdk.message.IepBaseMessage;

import java.io.Serializable;

public class IepGetProduct extends IepBaseMessage {

	private static final long serialVersionUID = 1L;
	private static final String TAG = IepGetProduct.class.getSimpleName();

	@JsonKey(key = "body")
	public Body body = new Body();

	/**
	 * The field initializer has already created body when this runs, so body.comment can be
	 * assigned here. A new instance therefore reports a count and score of 0.
	 */
	public IepGetProduct() {
		body.comment = new Body.Comment();
	}

	public static class Body implements Serializable {

		private static final long serialVersionUID = 1L;

		@JsonKey(key = "id")
		public long id;
		@JsonKey(key = "name")
		public String name;
		@JsonKey(key = "brandId")
		public long brandId;
		@JsonKey(key = "brandName")
		public String brandName;
		@JsonKey(key = "venderName")
		public String venderName;
		@JsonKey(key = "venderId")
		public long venderId;
		@JsonKey(key = "shopName")
		public String shopName;
		@JsonKey(key = "storeId")
		public long storeId;
		@JsonKey(key = "class3")
		public long class3;
		@JsonKey(key = "imgurl")
		public String imgurl;
		/**
		 * Has no JsonKey tag, so unlike imgurl it is tied to no reply key.
		 */
		public String imgLocalPath;
		@JsonKey(key = "url")
		public String url;
		@JsonKey(key = "price")
		public String price;
		@JsonKey(key = "serviceInfo")
		public String serviceInfo;
		@JsonKey(key = "comment")
		public Comment comment;
		@JsonKey(key = "supplierCode")
		public String supplierCode;

		public static class Comment implements Serializable {
			private static final long serialVersionUID = 1L;

			@JsonKey(key = "count")
			public int count;

			@JsonKey(key = "score")
			public int score;

			@Override
			public String toString() {
				return "Comment [count=" + count + ", score=" + score + "]";
			}
		}

		@Override
		public String toString() {
			return "Body [id=" + id + ", name=" + name + ", imgUrl=" + imgurl
					+ ", imgLocalPath=" + imgLocalPath + ", price=" + price
					+ ", serviceInfo=" + serviceInfo + ", comment=" + comment
					+ ", brandName=" + brandName + ", venderName=" + venderName
					+ "]";
		}
	}

	@Override
	public String toString() {
		// Labels itself IepGetProductDownMsg in the text, which is the name to search for in logs.
		return "IepGetProductDownMsg [body=" + body + ", code=" + code
				+ ", msg=" + msg + "]";
	}
}
