/*
 * Maps an order-list reply into a list of orders. Each order has a status code and text, a time,
 * customer, payment, price and delivery strings, and carrier details. It also holds two nested
 * lists, one of OrderTracks steps and one of Products lines.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.json.lowjson.JsonKey;
import com.jd.mobiledd.sdk.message.IepBaseMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class IepOrderList extends IepBaseMessage {

	private static final long serialVersionUID = 1L;
	private static final String TAG = IepOrderList.class.getSimpleName();

	@JsonKey(key = "body")
	public ArrayList<Body> body;

	/**
	 * One tracking step: who acted, what happened and when, all kept as strings.
	 */
	public static class OrderTracks implements Serializable {
		/**
		 * A fixed serialVersionUID stops Java serialization from deriving one from the class
		 * shape. Adding a field then does not by itself change the identifier.
		 */
		private static final long serialVersionUID = -2361985104127154806L;
		@JsonKey(key = "operator")
		public String operator;
		@JsonKey(key = "content")
		public String content;
		@JsonKey(key = "opTime")
		public String opTime;
	}

	public static class Products implements Serializable {

		private static final long serialVersionUID = -2361985104127154805L;

		@JsonKey(key = "id")
		public long id;

		@JsonKey(key = "name")
		public String name;

		@JsonKey(key = "price")
		public String price;

		@JsonKey(key = "url")
		public String url;

		@JsonKey(key = "imgurl")
		public String imgurl;

		@JsonKey(key = "promotion")
		public String promotion;

		@JsonKey(key = "stock")
		public String stock;
	}

	public static class Body implements Serializable {
		private static final long serialVersionUID = 1L;
		@JsonKey(key = "orderid")
		public String orderid;

		@JsonKey(key = "statusCode")
		public int statusCode;

		@JsonKey(key = "status")
		public String status;

		@JsonKey(key = "time")
		public String time;

		@JsonKey(key = "img")
		public String img;

		/**
		 * Not tagged with JsonKey, so unlike img it has no reply key.
		 */
		public String imgLocalPath;

		@JsonKey(key = "customer")
		public String customer;

		@JsonKey(key = "paytype")
		public String paytype;

		@JsonKey(key = "orderprice")
		public String orderprice;

		@JsonKey(key = "sendway")
		public String sendway;

		@JsonKey(key = "orderTypeCode")
		public int orderTypeCode;

		@JsonKey(key = "orderTypeName")
		public String orderTypeName;

		@JsonKey(key = "carrier")
		public String carrier;

		@JsonKey(key = "carriageId")
		public String carriageId;

		/**
		 * The key strings keep the m prefix of the field names, so they are mOrderTracks and
		 * mProducts.
		 */
		@JsonKey(key = "mOrderTracks")
		public ArrayList<OrderTracks> mOrderTracks;

		@JsonKey(key = "mProducts")
		public ArrayList<Products> mProducts;

		@JsonKey(key = "shipmentType")
		public String shipmentType;// 海外标志

		@JsonKey(key = "repairPid")
		public int repairPid;// 维修卡片

		@Override
		public String toString() {
			// Concatenates one string and wraps it in a StringBuffer; img, imgLocalPath and both
			// nested lists are left out.
			return new StringBuffer()
					.append("Body [orderid=" + orderid + ", statusCode="
							+ statusCode + ", status=" + status + ", time="
							+ time + ", customer=" + customer + ", paytype="
							+ paytype + ", orderprice=" + orderprice
							+ ", sendway=" + sendway + ", orderTypeCode="
							+ orderTypeCode + ", orderTypeName="
							+ orderTypeName + ", carrier=" + carrier
							+ ", carriageId=" + carriageId + ", shipmentType="
							+ shipmentType + ", repairPid=" + repairPid + "]").toString();
		}



	}

	@Override
	public String toString() {
		// Prints the literal text body=body, not the list entries, followed by the base code, msg
		// and type.
		return "IepOrderList [body=body, code=" + code + ", msg=" + msg
				+ ", type=" + type + "]";
	}

}
