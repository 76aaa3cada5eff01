/*
 * Serializable holder for a source tag, a user pin, a customer type and an optional nested
 * PopSellerEntity with product, order, shop and service fields, all kept as strings.
 * jsonToTransferObject builds it from a JSON string whose "body" field is itself a JSON string,
 * parsed a second time into the entity. Each entity field is copied in its own try block, so a
 * failing field is logged and skipped without stopping the rest. Input that parses only partly
 * still yields an object holding whatever was filled before the failure.
 */
package com.jd.mobiledd.sdk.ui.entity;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.utils.Logger;

import java.io.Serializable;

public class IpcTransferObjectOld implements Serializable {

    public String from;// 当前从哪里
    public String pin;//发起者的pin
    /**
     * Filled from JSON with 0 passed as the fallback value; it has no accessor and is read as a
     * public field.
     */
    public int customer_type;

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

    /**
     * Stays null unless the JSON carries a "body" string that parses.
     */
    public PopSellerEntity popSellerEntity;

    public PopSellerEntity getPopSellerEntity() {
        return popSellerEntity;
    }

    public void setPopSellerEntity(PopSellerEntity popSellerEntity) {
        this.popSellerEntity = popSellerEntity;
    }

    /**
     * Inner rather than static, so each entity holds its enclosing object; it is created with
     * ipcTransferObject.new, and serializing it also serializes that enclosing object, which must
     * therefore stay Serializable.
     */
    public class PopSellerEntity implements Serializable {
        public String getEntry() {
            return entry;
        }

        public void setEntry(String entry) {
            this.entry = entry;
        }

        public String getProductUrl() {
            return productUrl;
        }

        public void setProductUrl(String productUrl) {
            this.productUrl = productUrl;
        }

        public String getOrderValue() {
            return orderValue;
        }

        public void setOrderValue(String orderValue) {
            this.orderValue = orderValue;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public void setOrderTime(String orderTime) {
            this.orderTime = orderTime;
        }

        //entry             入口编码
        //productUrl        商品链接
        //orderValue        订单总金额
        //orderTime         下单时间
        //content           文本描述
        //repairId          售后编码
        //skillId           技能组编码
        public String entry, productUrl, orderValue, orderTime, content, repairId, skillId;
        /**
         * pid, pname, pprice and purl are filled from JSON keys of the same names; none is parsed
         * as a number, so a price keeps its text form.
         */
        public String pid;
        public String pname;
        public String pprice;
        public String venderId;                //商家id
        public String orderId;                 //订单id
        public String purl;
        public String shopId;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getRepairId() {
            return repairId;
        }

        public void setRepairId(String repairId) {
            this.repairId = repairId;
        }

        public String getSkillId() {
            return skillId;
        }

        public void setSkillId(String skillId) {
            this.skillId = skillId;
        }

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
        /**
         * Lists only the product, order, shop and vendor fields; entry, productUrl, orderValue,
         * orderTime, content, repairId and skillId are left out.
         */
        @Override
        public String toString() {
            return "PopSellerEntity [pid=" + pid + ", pname=" + pname + ", pprice=" + pprice + ", purl=" + purl
                    + ", orderId=" + orderId + ", shopId=" + shopId + ", venderId=" + venderId + "]";
        }

    }

    @Override
    public String toString() {
        // Leaves out customer_type and labels the text with the name IpcTransferObject.
        return "IpcTransferObject [from=" + from + ", pin=" + pin + ", entity=" + popSellerEntity + "]";
    }

    /**
     * Returns null for null or empty input; any other input yields an object, even if the JSON is
     * invalid, in which case from and pin stay null and customer_type stays 0.
     */
    public static IpcTransferObjectOld jsonToTransferObject(String responseJson) {
        IpcTransferObjectOld ipcTransferObject = null;
        if (!TextUtils.isEmpty(responseJson)) {
            Logger.e("来自主战的json =  ", responseJson);
            ipcTransferObject = new IpcTransferObjectOld();
            try {
                // A parse failure here jumps to the outer catch, which logs it and returns the
                // empty object created just above.
                JSONObjectProxy jopPoup = new JSONObjectProxy(
                        responseJson);
                ipcTransferObject.from = jopPoup.getStringOrNull("from");
                ipcTransferObject.pin = jopPoup.getStringOrNull("pin");
                ipcTransferObject.customer_type = jopPoup.getInt("customer_type",0);
                // The body is a JSON document encoded as a string; if it does not parse, the outer
                // catch keeps from, pin and customer_type but leaves popSellerEntity null.
                String body = jopPoup.getStringOrNull("body");
                if (body != null) {
                    JSONObjectProxy jop = new JSONObjectProxy(body);
                    // The entity is attached before any field is copied, so it stays attached and
                    // partly filled if a later field fails.
                    PopSellerEntity entity = ipcTransferObject.new PopSellerEntity();
                    ipcTransferObject.popSellerEntity = entity;
                    // Each key gets its own try so that one failing lookup is logged and the
                    // remaining fields are still copied.
                    try {
                        ipcTransferObject.popSellerEntity.setEntry(jop.getStringOrNull("entry"));
                    } catch (Exception ex) {
                        Logger.e("TAG", "entry,Exception:" + ex.toString());
                    }
                    try {
                        ipcTransferObject.popSellerEntity.setRepairId(jop.getStringOrNull("repairId"));
                    } catch (Exception ex) {
                        Logger.e("TAG", "repairid,Exception:" + ex.toString());
                    }
                    try {
                        ipcTransferObject.popSellerEntity.setPid(jop.getStringOrNull("pid"));
                    } catch (Exception ex) {
                        Logger.e("TAG", "pid,Exception:" + ex.toString());
                    }
                    try {
                        ipcTransferObject.popSellerEntity.setPname(jop.getStringOrNull("pname"));
                    } catch (Exception ex) {
                        Logger.e("TAG", "pname,Exception:" + ex.toString());
                    }
                    try {
                        ipcTransferObject.popSellerEntity.setPprice(jop.getStringOrNull("pprice"));
                    } catch (Exception ex) {
                        Logger.e("TAG", "pprice,Exception:" + ex.toString());
                    }
                    try {
                        ipcTransferObject.popSellerEntity.setPurl(jop.getStringOrNull("purl"));
                    } catch (Exception ex) {
                        Logger.e("TAG", "purl,Exception:" + ex.toString());
                    }
                    try {
                        ipcTransferObject.popSellerEntity.setOrderId(jop.getStringOrNull("orderId"));
                    } catch (Exception ex) {
                        Logger.e("TAG", "orderId,Exception:" + ex.toString());
                    }
                    try {
                        ipcTransferObject.popSellerEntity.setShopId(jop.getStringOrNull("shopId"));
                    } catch (Exception ex) {
                        Logger.e("TAG", "shopId,Exception:" + ex.toString());
                    }
                    try {
                        ipcTransferObject.popSellerEntity.setVenderId(jop.getStringOrNull("venderId"));
                    } catch (Exception ex) {
                        Logger.e("TAG", "venderId,Exception:" + ex.toString());
                    }
                    try {
                        ipcTransferObject.popSellerEntity.setProductUrl(
                                jop.getStringOrNull("productUrl"));
                    } catch (Exception ex) {
                        Logger.e("TAG", "productUrl,Exception:" + ex.toString());
                    }
                    try {
                        ipcTransferObject.popSellerEntity.setOrderValue(jop.getStringOrNull("orderValue"));
                    } catch (Exception ex) {
                        Logger.e("TAG", "orderValue,Exception:" + ex.toString());
                    }
                    try {
                        ipcTransferObject.popSellerEntity.setOrderTime(jop.getStringOrNull("orderTime"));
                    } catch (Exception ex) {
                        Logger.e("TAG", "productUrl,Exception:" + ex.toString());
                    }
                    try {
                        ipcTransferObject.popSellerEntity.setSkillId(jop.getStringOrNull("skillId"));
                    } catch (Exception ex) {
                        Logger.e("TAG", "skillId,Exception:" + ex.toString());
                    }
                    try {
                        ipcTransferObject.popSellerEntity.setContent(jop.getStringOrNull("content"));
                    } catch (Exception ex) {
                        Logger.e("TAG", "content,Exception:" + ex.toString());
                    }
                }
            } catch (Exception ex) {
                // Catches failures from either parse and from the top-level lookups; the object is
                // returned with whatever was set before the exception.
                Logger.e("TAG", "PopSellerEntity,Exception:" + ex.toString());
            }

        }
        return ipcTransferObject;
    }
}
