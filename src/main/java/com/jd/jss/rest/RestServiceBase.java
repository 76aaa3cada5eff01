/*
 * Base class for REST storage services: it holds the shared HttpClient, turns metadata into
 * request headers and signs requests with HMAC-SHA1 over a canonical string. authorizeRequest adds
 * Date, Host and Authorization headers to a request before it is sent, while buildSignature
 * returns a URL-encoded signature for use in a link. Both pick the signed path according to
 * Constants.appType and use the secret key from getProviderCredentials.
 */
package com.jd.jss.rest;

import com.jd.storage.auth.Credentials;
import com.jd.storage.error.ServiceException;
import com.jd.jss.sdk.http.HttpClientFactory;
import com.jd.storage.service.StorageServiceBase;
import com.jd.storage.config.ConfigHolder;
import com.jd.storage.constant.Constants;
import com.jd.sdk.util.HmacSigner;
import com.jd.sdk.util.HttpUtils;
import com.jd.sdk.util.JssLog;
import com.jd.sdk.util.RequestUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;


public abstract class RestServiceBase  extends StorageServiceBase {

	private static final ConfigHolder requestHelper = new ConfigHolder();

	public static boolean debugMode = false;

	/**
	 * Set once in the constructor from HttpClientFactory; subclasses execute their requests
	 * through it.
	 */
	protected HttpClient httpClient = null;

	public RestServiceBase(Credentials credentials) {
		super(credentials);
		httpClient = HttpClientFactory.getHttpClient();
	}

	
	/**
	 * createHttpRequest in the subclass builds requests for all of these except POST.
	 */
	protected enum HttpMethod {
		
		PUT, 
		
		POST, 
		
		HEAD, 
		
		GET, 
		
		DELETE
	}
	
	

	private static Map<String, Object> headersToMap(Header[] headers){
		Map<String, Object> headersMap = new HashMap<String, Object>();
		for (int i = 0; headers != null && i < headers.length; i++) {
			headersMap.put(headers[i].getName(), headers[i].getValue());
		}

		return headersMap;
	}
	
	/**
	 * Adds each metadata entry as a request header, skipping null keys and using the value's
	 * toString. A name with non-ASCII characters throws a ServiceException. So does a name that
	 * matches an earlier one when case is ignored but carries a different value; with an equal
	 * value the header is simply added again.
	 */
	protected static void addMetadataHeaders(HttpRequestBase request, Map<String, Object> metadata) {
		Map<String, String> normalizedMetadataMap = new HashMap<String, String>(metadata.size());
		
		Iterator<Entry<String, Object>> metadataIter = metadata.entrySet().iterator();
		while (metadataIter.hasNext()) {
			Map.Entry<String,Object> entry = metadataIter.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			
			if (key == null) {
				continue;
			}
			String strValue = value.toString();
			
            // header names must be plain ASCII
			boolean isAscii = false;
			UnsupportedEncodingException uee = null;
			try {
                // Any non-ASCII character encodes differently in the two charsets (for example "é"
                // is one substituted byte in ASCII but two bytes in UTF-8), so the arrays differ.
                isAscii = Arrays.equals(key.getBytes("ASCII"), key.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                uee = e;
            }
            if (!isAscii) {
                String logMessage = "用户元数据的名称与REST服务接口不兼容, 仅 ASCII characters"
                            + "被出现在HTTP HEADS:" + key;
                if (uee == null) {
                    throw new ServiceException(logMessage);
                } else {
                    throw new ServiceException(logMessage, uee);
                }
            }
            
            String lowerCaseKey = key.toLowerCase();
            // Names are compared in lower case, so "X-A" and "x-a" count as the same header.
            String duplicateValue = normalizedMetadataMap.get(lowerCaseKey);
            if (duplicateValue != null && !duplicateValue.equals(strValue)) {
                
                throw new ServiceException("元数据重复," + "重复的元数据的key: '"+key+"',"+"所有的元数据: " + metadata);
                
            }
            
			request.addHeader(key,strValue);
			
            normalizedMetadataMap.put(lowerCaseKey, strValue);
			
		}
	}

	@Override
	public String getMetadataPrefix(){
		return null;
	
	}
	
	@Override
	public String getMetadataKeyPrefix(){
		return null;
	
	}
	
	/**
	 * Adds Date, Host and Authorization headers. The signed path is "/bucket/object" built from
	 * the raw names for appTypes 1 and 2, and the URI's raw path for any other type. The canonical
	 * string covers the method, that path and every header then on the request, and is signed with
	 * HMAC-SHA1 using the secret key. A NullPointerException during signing becomes a
	 * ServiceException with code "111".
	 */
	public final void authorizeRequest(HttpRequestBase httpMethod, String bucketName, String objectName) {

		 JssLog.debug("JSS-SDK","authorizeHttpRequest() ---->");
		 JssLog.debug("JSS-SDK","JCSRestService, "  + "authorizeHttpRequest" + "("
		  																				  + "APP_TYPE_VALUE: " + Constants.appType
		  																				  + ")" 
		  																				  + "");
		String resultUrl = "";
		
		switch(Constants.appType){
		case 1:
			resultUrl = Constants.pathSeparator + bucketName + Constants.pathSeparator + objectName;
			break;
		case 2:
			resultUrl = Constants.pathSeparator + bucketName + Constants.pathSeparator + objectName;
			break;
		case 3:
		default:
		    resultUrl = httpMethod.getURI().getRawPath();
			break;                 
		}
	
		JssLog.debug("JSS-SDK","StorageServiceBase, " + "getCurrentTime() ---->" + System.currentTimeMillis());
		String dateString = HttpUtils.formatRfc822Date(new Date(System.currentTimeMillis()));
		// Keeps the date text only up to the first "GMT", with "GMT" added back.
		String[] substr = dateString.split("GMT");
		if(null != substr) {
			dateString = substr[0] + "GMT"; 
		}
		
		JssLog.debug("JSS-SDK","http header," + "date" + ":  " + dateString);
		
		String host = Constants.defaultHost;
		JssLog.debug("JSS-SDK","http header," + "host" + ":  " + host);
		
		// Date and Host are added before the canonical string is built, so both are signed.
		httpMethod.addHeader("Date",dateString);
		httpMethod.addHeader("Host",host);

		String canonicalString;
		try
		{
			canonicalString = RequestUtil.buildCanonicalString(httpMethod.getMethod(),
					resultUrl, headersToMap(httpMethod.getAllHeaders()));
		} catch (UnsupportedEncodingException e1)
		{
			throw new ServiceException(e1);
		}
		String accessKey = getProviderCredentials().getAccessKey();
		String secretKey = getProviderCredentials().getSecretKey();
		String token = null;
		try {
			 token = HmacSigner.hmacSha1(canonicalString, secretKey);
			 JssLog.debug("JSS-SDK","authorizeHttpRequest, "+ "token: " + " " + token);
			 
		}catch (java.lang.NullPointerException e) {
            throw new ServiceException(e.getMessage(), "111",e);
		}
		
		 JssLog.debug("JSS-SDK","authorizeHttpRequest , "
		          + "url" + "  " + resultUrl);
		 JssLog.debug("JSS-SDK","authorizeHttpRequestr, "
		          + "summary: " 
		          + " "+ canonicalString);

		// The header value is the literal scheme word, the access key, a colon and the HMAC token.
		String Authorization = "jingdong " + accessKey + ":" + token;
		JssLog.debug("JSS-SDK","Authorization,"+ "AccessKey: " + accessKey);
		JssLog.debug("JSS-SDK","Authorization,"+ "clientToken: " + token);
		
		JssLog.debug("JSS-SDK","http header," + "Authorization" + ":  " + Authorization);
		
		httpMethod.addHeader("Authorization", Authorization);
		
	
	}

	/**
	 * Signs the request for use in a link rather than in an Authorization header. The path is
	 * chosen as in authorizeRequest, but the canonical string comes from
	 * buildOutLinkCanonicalString. The result is the HMAC-SHA1 token, URL-encoded as UTF-8 so it
	 * can go straight into a query string.
	 */
	public final String buildSignature(HttpRequestBase httpMethod, String bucketName, String objectName) 
		throws UnsupportedEncodingException{
		
		JssLog.debug("JSS-SDK","JCSRestService, " + "concatsignature" + "("
																		  + "APP_TYPE_VALUE: " + Constants.appType
																		  + ")");
		
		String resultUrl = "";
		
		switch(Constants.appType){
		case 1:
			resultUrl = Constants.pathSeparator + bucketName + Constants.pathSeparator + objectName;
			break;
		case 2:
			resultUrl = Constants.pathSeparator + bucketName + Constants.pathSeparator + objectName;
			break;
		case 3:
		default:
		    resultUrl = httpMethod.getURI().getRawPath();
			break;                 
		}
		
		String canonicalString;
		try
		{
			canonicalString = RequestUtil.buildOutLinkCanonicalString(httpMethod.getMethod(),
					resultUrl, headersToMap(httpMethod.getAllHeaders()));
		} catch (UnsupportedEncodingException e1)
		{
			throw new ServiceException(e1);
		}
		
		String secretKey = getProviderCredentials().getSecretKey();
		String token = HmacSigner.hmacSha1(canonicalString, secretKey);
		 JssLog.debug("JSS-SDK","concatsignature, "+ "token: " + " " + token);

		try {
			URLEncoder.encode(token, "UTF-8");
		}catch (java.lang.NullPointerException e) {
            throw new ServiceException(e.getMessage(), "111",e);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		 JssLog.debug("JSS-SDK","concatsignature, "+ "fullUrl: " + resultUrl);
		 JssLog.debug("JSS-SDK","concatsignature, "
		          + "summary: " 
		          + " "+ canonicalString);
		
		// The HMAC is computed again and URL-encoded; this encoded value is what the caller gets.
		return URLEncoder.encode(HmacSigner.hmacSha1(canonicalString, secretKey), "UTF-8");
		
	}
}
