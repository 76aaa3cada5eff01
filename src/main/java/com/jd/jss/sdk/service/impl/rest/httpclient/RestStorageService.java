/*
 * Adapts JCS credentials to the storage REST base by passing their access and secret keys into a
 * new Credentials object.
 */
package com.jd.jss.sdk.service.impl.rest.httpclient;

import com.jd.jss.rest.RestServiceBase;
import com.jd.jss.sdk.security.JCSCredentials;
import com.jd.storage.auth.Credentials;

/**
 * JCSService的REST基类：用JCS密钥在存储REST实现(RestServiceBase)上工作.
 */
public abstract class RestStorageService extends RestServiceBase {

	public RestStorageService(JCSCredentials credentials) {
		super(new Credentials(credentials.getAccessKey(), credentials.getSecretKey()));
	}
}
