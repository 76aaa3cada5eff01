/*
 * Names service points, each with an endpoint string. Uploads pass PLATFORM and out-link creation
 * passes OUTLINKSERVICEPOINT to the subclass hooks.
 */
package com.jd.storage.constant;

/**
 * 服务点类型
 */
public enum ServicePointType {
    MULTIBLOCKTRANSFER("multiBlockTransfer"),
    PLATFORM("platform"),
    SECRET("secretUrlServicePoint"),
    OUTLINKSERVICEPOINT("outLinkServicePoint");

    private  String endpoint;

    /**
     * 构造方法
     *
     * @param endpoint 服务点
     */
    private  ServicePointType(String endpoint) {
        this.endpoint = endpoint;
    }
}
