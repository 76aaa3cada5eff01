/*
 * Carries a sender tag, a pin and an optional nested seller record, and builds them from a JSON
 * string through jsonToTransferObject. The outer JSON supplies from and pin directly, while its
 * body value is parsed again as a separate JSON object whose keys fill a PopSellerEntity. Both
 * classes are Serializable, so an instance can be passed whole through serialization. The nested
 * entity exists only when a body key is present.
 */
package com.jd.mobiledd.sdk.foreground.entity;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.utils.Logger;

import java.io.Serializable;

public class IpcTransferObject implements Serializable {
	/**
	 * Fixed, so instances serialized before a compatible field change can still be read back.
	 */
	private static final long serialVersionUID = 1L;
	public String from;
	public String pin;
	public PopSellerEntity popSellerEntity;
	
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getPin() {
		return pin;
	}
	public void setPin(String pin) {
		this.pin = pin;
	}
	public PopSellerEntity getPopSellerEntity() {
		return popSellerEntity;
	}
	public void setPopSellerEntity(PopSellerEntity popSellerEntity) {
		this.popSellerEntity = popSellerEntity;
	}
	
	@Override
	public String toString() {
		return "IpcTransferObject [from=" + from + ", pin=" + pin + ", entity=" + popSellerEntity + "]";
	}



	/**
	 * A non-static inner class, so each instance keeps a reference to its enclosing
	 * IpcTransferObject and must be created through an existing outer object; serializing it also
	 * serializes that outer object.
	 */
	public class PopSellerEntity implements Serializable {

		private static final long serialVersionUID = 1L;

		public String pid;
		public String orderId;
		public String shopId;
		public String venderId;
	    public String pname;
	    public String pprice;
	    public String purl;

		public String getPid() {
			return pid;
		}
		public void setPid(String pid) {
			this.pid = pid;
		}
		public String getOrderId() {
			return orderId;
		}
		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}
		public String getShopId() {
			return shopId;
		}
		public void setShopId(String shopId) {
			this.shopId = shopId;
		}
		public String getVenderId() {
			return venderId;
		}
		public void setVenderId(String venderId) {
			this.venderId = venderId;
		}
		public String getPname() {
			return pname;
		}
		public void setPname(String pname) {
			this.pname = pname;
		}
		public String getPprice() {
			return pprice;
		}
		public void setPprice(String pprice) {
			this.pprice = pprice;
		}
		public String getPurl() {
			return purl;
		}
		public void setPurl(String purl) {
			this.purl = purl;
		}
		
		@Override
		public String toString() {
			return "PopSellerEntity [pid=" + pid + ", pname=" + pname + ", pprice=" + pprice + ", purl=" + purl + ", orderId=" + orderId
					+ ", shopId=" + shopId + ", venderId=" + venderId + "]";
		}


	}

	/**
	 * Returns null for null or empty input; otherwise it always returns a new object, even when
	 * parsing fails, with whatever fields were set before the failure and the rest left null.
	 */
	public static IpcTransferObject jsonToTransferObject(String jsonObjectStr) {
		IpcTransferObject iobject = null;
		if (!TextUtils.isEmpty(jsonObjectStr)) {
			Logger.e("来自主战的json =  ", jsonObjectStr);
			iobject = new IpcTransferObject();
			try {
				// A parse failure here or on body jumps to the outer catch, which only logs, so
				// callers must check fields for null rather than expect an exception.
				JSONObjectProxy jsonobject = new JSONObjectProxy(jsonObjectStr);
				iobject.from = jsonobject.getStringOrNull("from");
				iobject.pin = jsonobject.getStringOrNull("pin");

				// body is read as a string and then parsed as its own JSON object; without it
				// popSellerEntity stays null.
				String bodyJson = jsonobject.getStringOrNull("body");
				if (bodyJson != null) {
					JSONObjectProxy json = new JSONObjectProxy(bodyJson);
					iobject.popSellerEntity = iobject.new PopSellerEntity();
					
					// Each key has its own try, so a failure reading one leaves only that field
					// null and the remaining keys are still read.
					try {
						iobject.popSellerEntity.setPid(json.getStringOrNull("pid"));
					} catch (Exception e) {
						Logger.e("TAG", "pid,Exception:" + e.toString());
					}

					try {
						iobject.popSellerEntity.setPname(json.getStringOrNull("pname"));
					} catch (Exception e) {
						Logger.e("TAG", "pname,Exception:" + e.toString());
					}

					try {
						iobject.popSellerEntity.setPprice(json.getStringOrNull("pprice"));
					} catch (Exception e) {
						Logger.e("TAG", "pprice,Exception:" + e.toString());
					}

					try {
						iobject.popSellerEntity.setPurl(json.getStringOrNull("purl"));
					} catch (Exception e) {
						Logger.e("TAG", "purl,Exception:" + e.toString());
					}

					try {
						iobject.popSellerEntity.setOrderId(json.getStringOrNull("orderId"));
					} catch (Exception e) {
						Logger.e("TAG", "orderId,Exception:" + e.toString());
					}

					try {
						iobject.popSellerEntity.setShopId(json.getStringOrNull("shopId"));
					} catch (Exception e) {
						Logger.e("TAG", "shopId,Exception:" + e.toString());
					}

					try {
						iobject.popSellerEntity.setVenderId(json.getStringOrNull("venderId"));
					} catch (Exception e) {
						Logger.e("TAG", "venderId,Exception:" + e.toString());
					}

				}
			} catch (Exception e) {
				Logger.e("TAG", "PopSellerEntity,Exception:" + e.toString());
			}
		}
		return iobject;
	}
}
