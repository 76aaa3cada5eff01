package com.jd.jss.sdk.security;

import com.jd.storage.constant.ServicePointType;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * 专门用来生成各种签名信息
 *
 */
public interface JCSRequestToken {

    /**
     * 为每个jcservice 请求创建验证信息
     * @param httpRequestBase  http 请求对象
     * @param servicePoint     service point 对象
     * @param bucketName       名称
     */
    void authorizeHttpRequest(HttpRequestBase httpRequestBase, ServicePointType servicePoint, String bucketName);

    /**
     * 为每个jss 请求创建验证信息
     * @param httpRequestBase       http 请求对象
     * @param servicePoint          service point 对象
     * @param bucketName            名称
     * @param eTagBytes             服务端资源的 hashcode 验证资源是否被修改
     */
    void authorizeHttpRequest(HttpRequestBase httpRequestBase, ServicePointType servicePoint, String bucketName, String eTagBytes);

}
