/*
 * Turns a JSON string handed over by the host app into a Serializable object that carries account,
 * source and consultation context across processes. The static parse reads the top-level keys
 * first, then parses the "body" value as a second JSON document. From that body it fills a nested
 * seller entity and four context fields of the outer object. Each body key is read in its own try
 * block, so one failing key leaves only that field null. parse returns null only for empty input;
 * input that fails to parse still yields an object, filled up to the point of failure.
 */
package com.jd.mobiledd.sdk.foreground.ipc;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;
import com.jd.mobiledd.sdk.utils.Logger;

import java.io.Serializable;

/**
 * 由主应用传入的json解析得到的跨进程传输实体类
 *
 */
public final class IpcTransferObject implements Serializable {
    public String pin; // 账号pin
    public String from; // 来源app

    public String pluginId; // 发起咨询的pluginId
    public String productId; // 发起咨询的productId
    public String feedId; // 发起咨询的feedId
    public String scene; // 发起咨询功能点

    public PopSellerEntity entity;
    /**
     * Being a primitive, this stays 0 whenever parse stops before reading customer_type.
     */
    public int customerType; // 客户类型，缺省为0

    @Override
    public final String toString() {
        // Reports only from, pin and entity, leaving out customerType and the four context fields.
        // entity prints through PopSellerEntity.toString, or as null when no body was read.
        return "IpcTransferObject [from=" + from + ", pin=" + pin + ", entity=" + entity + "]";
    }

    /**
     * 传入json字符串，返回IpcTransferObject实体类；字符串为空时返回null
     */
    public static IpcTransferObject parse(String jsonString) {
        // Null and zero-length input both return here, before anything is logged or parsed.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        Logger.e("来自主战的json =  ", jsonString);
        // Created before the try so every exception caught below still leaves an object to return.
        // For example, if parsing the body throws, from, pin and customerType are already set but
        // entity is still null, because it is assigned only after the body parses.
        IpcTransferObject ipcTransferObject = new IpcTransferObject();
        try {
            JSONObjectProxy jsonObjectProxy = new JSONObjectProxy(jsonString);
            ipcTransferObject.from = jsonObjectProxy.getStringOrNull("from");
            ipcTransferObject.pin = jsonObjectProxy.getStringOrNull("pin");
            // This key uses an underscore, unlike the camelCase keys inside body; 0 is passed as
            // the fallback value.
            ipcTransferObject.customerType = jsonObjectProxy.optInt("customer_type", 0);

            // The body value is itself a JSON string, so a second proxy parses it. When body is
            // null, entity and the four context fields below all keep their null defaults.
            String body = jsonObjectProxy.getStringOrNull("body");
            if (body != null) {
                JSONObjectProxy bodyJsonObjectProxy = new JSONObjectProxy(body);

                // PopSellerEntity is a non-static inner class, so it has to be created through an
                // outer instance and keeps a reference to it.
                ipcTransferObject.entity = ipcTransferObject.new PopSellerEntity();

                // Each key is wrapped on its own so that a failing read is logged and skipped
                // without aborting the keys after it.
                try {
                    ipcTransferObject.entity.entry = bodyJsonObjectProxy.getStringOrNull("entry");
                } catch (Exception e) {
                    Logger.e("TAG", "entry,Exception:" + e.toString());
                }

                try {
                    ipcTransferObject.entity.repairId = bodyJsonObjectProxy.getStringOrNull("repairId");
                } catch (Exception e) {
                    Logger.e("TAG", "repairid,Exception:" + e.toString());
                }

                try {
                    ipcTransferObject.entity.pid = bodyJsonObjectProxy.getStringOrNull("pid");
                } catch (Exception e) {
                    Logger.e("TAG", "pid,Exception:" + e.toString());
                }

                try {
                    ipcTransferObject.entity.pname = bodyJsonObjectProxy.getStringOrNull("pname");
                } catch (Exception e) {
                    Logger.e("TAG", "pname,Exception:" + e.toString());
                }

                try {
                    ipcTransferObject.entity.pprice = bodyJsonObjectProxy.getStringOrNull("pprice");
                } catch (Exception e) {
                    Logger.e("TAG", "pprice,Exception:" + e.toString());
                }

                try {
                    ipcTransferObject.entity.purl = bodyJsonObjectProxy.getStringOrNull("purl");
                } catch (Exception e) {
                    Logger.e("TAG", "purl,Exception:" + e.toString());
                }

                try {
                    ipcTransferObject.entity.orderId = bodyJsonObjectProxy.getStringOrNull("orderId");
                } catch (Exception e) {
                    Logger.e("TAG", "orderId,Exception:" + e.toString());
                }

                try {
                    ipcTransferObject.entity.shopId = bodyJsonObjectProxy.getStringOrNull("shopId");
                } catch (Exception e) {
                    Logger.e("TAG", "shopId,Exception:" + e.toString());
                }

                try {
                    ipcTransferObject.entity.venderId = bodyJsonObjectProxy.getStringOrNull("venderId");
                } catch (Exception e) {
                    Logger.e("TAG", "venderId,Exception:" + e.toString());
                }

                try {
                    ipcTransferObject.entity.productUrl = bodyJsonObjectProxy.getStringOrNull("productUrl");
                } catch (Exception e) {
                    Logger.e("TAG", "productUrl,Exception:" + e.toString());
                }

                try {
                    ipcTransferObject.entity.orderValue = bodyJsonObjectProxy.getStringOrNull("orderValue");
                } catch (Exception e) {
                    Logger.e("TAG", "orderValue,Exception:" + e.toString());
                }

                try {
                    ipcTransferObject.entity.orderTime = bodyJsonObjectProxy.getStringOrNull("orderTime");
                } catch (Exception e) {
                    Logger.e("TAG", "productUrl,Exception:" + e.toString());
                }

                try {
                    ipcTransferObject.entity.skillId = bodyJsonObjectProxy.getStringOrNull("skillId");
                } catch (Exception e) {
                    Logger.e("TAG", "skillId,Exception:" + e.toString());
                }

                try {
                    ipcTransferObject.entity.content = bodyJsonObjectProxy.getStringOrNull("content");
                } catch (Exception e) {
                    Logger.e("TAG", "content,Exception:" + e.toString());
                }

                // These four keys are read from body but stored on the outer object rather than on
                // entity.
                try {
                    ipcTransferObject.pluginId = bodyJsonObjectProxy.getStringOrNull("pluginId");
                } catch (Exception e) {
                    Logger.e("TAG", "pluginId,Exception:" + e.toString());
                }

                try {
                    ipcTransferObject.productId = bodyJsonObjectProxy.getStringOrNull("productId");
                } catch (Exception e) {
                    Logger.e("TAG", "productId,Exception:" + e.toString());
                }

                try {
                    ipcTransferObject.feedId = bodyJsonObjectProxy.getStringOrNull("feedId");
                } catch (Exception e) {
                    Logger.e("TAG", "feedId,Exception:" + e.toString());
                }

                try {
                    ipcTransferObject.scene = bodyJsonObjectProxy.getStringOrNull("scene");
                } catch (Exception e) {
                    Logger.e("TAG", "scene,Exception:" + e.toString());
                }


            }
        } catch (Exception e) {
            // Failures outside the per-key blocks land here, such as a top-level string that
            // cannot be parsed. The partly filled object is still returned below.
            Logger.e("TAG", "PopSellerEntity,Exception:" + e.toString());
        }

        return ipcTransferObject;
    }

    /**
     * pop商家实体类
     */
    public final class PopSellerEntity implements Serializable {
        public String entry; // 进入来源标识
        public String repairId; // 售后工单号
        public String pid;
        public String pname;
        public String pprice;
        public String purl;
        public String shopId; // 店铺id
        public String venderId; // 商家id
        public String orderId; // 订单号
        public String productUrl;
        public String orderValue; // 订单金额
        public String orderTime; // 订单时间
        public String skillId; // 技能组id
        public String content; // 消息内容

        @Override
        public final String toString() {
            // Prints seven of the fourteen fields; entry, repairId, productUrl, orderValue,
            // orderTime, skillId and content are not shown.
            return "PopSellerEntity [pid=" + pid + ", pname=" + pname + ", pprice=" + pprice + ", purl=" + purl
                    + ", orderId=" + orderId + ", shopId=" + shopId + ", venderId=" + venderId + "]";
        }
    }
}
