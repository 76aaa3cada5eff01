/*
 * Builds, signs and sends REST requests for object storage, and also builds presigned download
 * links. doCreateOutLink makes an unsent GET through createHttpRequest, adds headers, and lets
 * signRequest stamp an Expires header and compute a link signature, then writes that signature
 * into the returned URL. doPutObject wraps the object in a streaming entity, settles its
 * Content-Type and calls performRestPut. performRestPut builds a PUT and hands it to
 * performRequest, which authorizes, executes and checks the status code. Constants.appType decides
 * the URL shape: types 1 and 2 leave the bucket out of the path, and any other value puts it in.
 */
package com.jd.jss.rest;

import com.jd.storage.auth.Credentials;
import com.jd.storage.error.ServiceException;
import com.jd.storage.service.JcsService;
import com.jd.storage.constant.Constants;
import com.jd.storage.constant.ServicePointType;
import com.jd.sdk.storage.StorageObject;
import com.jd.sdk.storage.StreamUploadEntity;
import com.jd.sdk.util.DateUtil;
import com.jd.sdk.util.HttpUtils;
import com.jd.sdk.util.JssLog;
import com.jd.sdk.util.RequestUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Final subclass that returns empty metadata prefixes where the base class returns null.
 */
public final class RestService extends JcsService {
	/**
	 * Log tag for the instance methods; the static helpers pass the same literal directly.
	 */
	private final String serviceName = "JSS-SDK";

	public RestService(Credentials credentials) {
		super(credentials);
		JssLog.debug(serviceName , "JCSRestService," + "JCSRestService" + "(" + "credentials: " + credentials + ")");
	}
	
	@Override
	public final String getMetadataPrefix() {
		return "";
	}

	@Override
	public final String getMetadataKeyPrefix() {
		return "";
	}

	/**
	 * Returns a signed GET link without sending any request; the request object exists only to
	 * carry the headers that go into the signature. The invalidTime and isSecret parameters end up
	 * in that request's query string but not in the returned link.
	 */
	@Override
	protected final String doCreateOutLink(String bucketName, String objectName, ServicePointType serviceEnum)
	{
    	
		JssLog.debug(serviceName ,"JCSRestService," +  "createOutLinkImpl" + "(" 
				+ "bucketName: " + bucketName + ", "
				+ "objectName:" + objectName + ", "
				+ "invalidTime:0, "
				+ "isSecret:false, "
				+ "serviceEnum:" + serviceEnum
				+ ")" );
			
		// Stays empty; it only seeds metaMap and appears in the log line.
		Map<String, String> metadata = new HashMap<String, String>();
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("invalidTime", "0");
		requestParams.put("isSecret", Boolean.toString(false));
		
		JssLog.debug(serviceName ,"JCSRestService, " +  "createnewOutLinkImpl" + "(" 
																										   + "bucketName: " + bucketName + ", "
																										   + "objectKey:" + objectName + ", "
																										   + "contentType: " + null + ", "
																										   + "requestEntity:" + null + ", "
																										   + "metadata:" + metadata + ", "
																										   + "requestParams:" + requestParams + ", "
																										   + "serviceEnum:" + serviceEnum 
																										   + ")" );
		

		Map<String, Object> metaMap = new HashMap<String, Object>(metadata);
        // Octet-stream becomes a header before signing, so it is among the headers passed to the
        // link canonical string.
        metaMap.put("Content-Type", "application/octet-stream");
        JssLog.debug(serviceName , "JCSRestService, " +  "performnewRestPut" + "(" 
														+ "bucketName: " + bucketName + ", "
														+ "objectKey:" + objectName + ", "
														+ "metadata: " + metaMap + ", "
														+ "requestParameters:" + requestParams + ", "
														+ "requestEntity:" + null + ", "
														+ "autoRelease:true" + ", " 
														+ "serviceEnum:" + serviceEnum
														+ ")"
														+ " ---->" );

        String signature = "";
        // Order matters: metadata headers must be on the request before signRequest, because
        // buildSignature reads every header present at that moment.
        HttpRequestBase httpMethod = createHttpRequest(HttpMethod.GET, bucketName, objectName, requestParams, serviceEnum);
        addMetadataHeaders(httpMethod, renameMetadataKeys(metaMap));
        signature = signRequest(httpMethod, serviceEnum, bucketName, objectName);
        JssLog.debug(serviceName, "signature:" + signature);
       
        // The Expires header is only there because signRequest added it on the previous step; the
        // same value goes into the link so the server sees what was signed.
        long expireTime = Long.parseLong(httpMethod.getFirstHeader("Expires").getValue()); 
        String outlinkUrl = "";
        
        JssLog.debug(serviceName ,"JCSRestService, " +  "createOutLinkImpl" + "(" 
																										   + "APP_TYPE_VALUE: " + Constants.appType 
																										   + ")" );
        // Only the object name is path-encoded here; it fills the path segment in every branch
        // below.
        String objectName1 = RequestUtil.encodePath(objectName);
        // app types 1 and 2 leave the bucket out of the link path
        switch(Constants.appType){
        // For types 1 and 2 the link is host, separator, encoded object, query mark, then Expires,
        // AccessKey and Signature parameters in that order.
        case 1:
        	outlinkUrl = "http://" + Constants.defaultHost 
        			+ Constants.pathSeparator
        			+ objectName1
        			+ Constants.queryMark
        			+ "Expires="
        			+ Long.toString(expireTime)
        			+ "&AccessKey="
        			+ this.getProviderCredentials().getAccessKey()
        			+ "&Signature="
        			+ signature;
            break;
        // Produces exactly the same link as type 1.
        case 2:	
        	 outlinkUrl = "http://" + Constants.defaultHost 
        			+ Constants.pathSeparator
        			+ objectName1
        			+ Constants.queryMark
        			+ "Expires="
        			+ Long.toString(expireTime)
        			+ "&AccessKey="
        			+ this.getProviderCredentials().getAccessKey()
        			+ "&Signature="
        			+ signature;
        	break;
        // Any appType other than 1 or 2 lands here and puts the bucket name and a separator before
        // the object.
        case 3:
        default:
        	 outlinkUrl = "http://" + Constants.defaultHost 
	        		+ Constants.pathSeparator
	            	+ bucketName
	            	+ Constants.pathSeparator
	            	+ objectName1
	            	+ Constants.queryMark
	            	+ "Expires="
	            	+ Long.toString(expireTime)
	            	+ "&AccessKey="
	            	+ this.getProviderCredentials().getAccessKey()
	            	+ "&Signature="
	            	+ signature;
        	break;
         }
        
        return outlinkUrl;
	}

	/**
	 * Uploads the object's data with one PUT and returns the same StorageObject instance. Its
	 * content is streamed from a StreamUploadEntity, its headers come from a copy of its metadata,
	 * and a Content-Type is always set. Any status other than 200 surfaces as a ServiceException
	 * from performRequest.
	 */
	@Override
	protected final StorageObject doPutObject(String bucketName,StorageObject object, ServicePointType serviceEnum) {
		
		JssLog.debug(serviceName , "JCSRestService, " + "putObjectImpl" + "(" 
								   + "bucketName: " + bucketName + ", "
								   + "object:" + object + ", "
								   + "serviceEnum: " + serviceEnum + ", "
								   + "explicitContinue:" + false + ", "
								   + "isCheckContent:" + false
								   + ")" );
		
		// The entity streams the object's data as the PUT body; its content length is read again
		// after the upload.
		HttpEntity requestEntity = new StreamUploadEntity(object);
		
		JssLog.debug(serviceName , "JCSRestService, " + "putObjectWithRequestEntityImpl" + "(" 
				   + "bucketName: " + bucketName + ", "
				   + "object:" + object + ", "
				   + "requestEntity: " + requestEntity + ", "
				   + "requestParams:" + null + ", "
				   + "serviceEnum:" + serviceEnum
				   + ")" );	
		String objectName = object.getKey();

		
		 JssLog.debug(serviceName , "StoragetObject, " + "getContentType() ----> " + " getMetadata(METADATA_HEADER_CONTENT_TYPE): " + (String)object
					.getMetadata("Content-Type"));
		String contentType = (String)object.getMetadata("Content-Type");
		
		Map<String, Object> metadata = object.getMetadataMap();
		
		JssLog.debug(serviceName ,"JCSRestService, "+ "createObjectImpl" + "(" 
																										   + "bucketName: " + bucketName + ", "
																										   + "objectKey:" + objectName + ", "
																										   + "contentType: " + contentType + ", "
																										   + "requestEntity:" + requestEntity + ", "
																										   + "metadata:" + metadata + ", "
																										   + "requestParams:" + null + ", "
																										   + "serviceEnum:" + serviceEnum 
																										   + ")" );
		// Copies the object's metadata so that header changes here never touch the object's own
		// map; a null map yields an empty copy.
		Map<String,Object> metadataMap = null;
		if(metadata == null){
			metadataMap = new HashMap<String, Object>();
		} else{
			metadataMap = new HashMap<String, Object>(metadata);
		}


		// Keeps the object's own Content-Type if it has one, otherwise falls back to
		// application/octet-stream, so the header is never missing.
		if (contentType != null) {
			
			metadataMap.put("Content-Type", contentType);
			JssLog.debug(serviceName, "http header," + "Content-Type" + ":  " + contentType);
			
		}
		else{
			metadataMap.put("Content-Type", "application/octet-stream");
			JssLog.debug(serviceName, "http header," + "Content-Type" + ":  " + "application/octet-stream");
			
		}

        // The key passes through RequestUtil.formatObjectKey before createHttpRequest path-encodes
        // it.
        HttpResponse httpResponse = performRestPut(bucketName, RequestUtil.formatObjectKey(objectName), metadataMap, requestEntity, serviceEnum);

		Map<String,Object> resultMetadata = new HashMap<String, Object>();
		resultMetadata.putAll(metadataMap);
		resultMetadata.putAll(headersToMap(httpResponse.getAllHeaders()));
		// The response headers have been copied, so the response body stream is closed here.
		closeEntity(httpResponse.getEntity());
		resultMetadata.put("Content-Length", String.valueOf(requestEntity.getContentLength()));
		HttpUtils.filterHeaders(resultMetadata, "", "");
		// Marks the source as not yet read before handing the object back.
		object.setHasReadSource(false);
		return object;

	}
	
	/**
	 * Maps each header name to its value; a repeated name keeps its last value, and a null array
	 * gives an empty map.
	 */
	private static Map<String, Object> headersToMap(Header[] headers){
		JssLog.debug("JSS-SDK" ,"JCSRestService, "+ "convertHeadersToMap" + "(" 
				+ "headers: " + headers
				+ ")" ); 
		Map<String, Object> headersMap = new HashMap<String, Object>();
        for (int i = 0; headers != null && i < headers.length; i++) {
            headersMap.put(headers[i].getName(), headers[i].getValue());
        }
           
        return headersMap;
	}
	
	/**
	 * Closes the entity's content stream if there is an entity; IllegalStateException and
	 * IOException are swallowed so cleanup never throws.
	 */
	private static void closeEntity(HttpEntity requestEntity){
		JssLog.debug("JSS-SDK" , "JCSRestService, "+ "closeEntity" 
								   + "(" + "requestEntity: " + requestEntity + ")" ); 
		
	    try{
	            if (requestEntity != null) {
	                requestEntity.getContent().close();
	            }
		    }
	    catch (IllegalStateException e) {
			// ignored on close
		}
	    catch (IOException e){
			// ignored on close
		}

	}
	
	
	/**
	 * Sends a PUT with no query parameters, with the metadata as headers and the given entity as
	 * body, accepting only status 200. The request entity is closed once performRequest returns
	 * normally.
	 */
	private HttpResponse  performRestPut(String bucketName, String objectName, Map<String,Object> metadata,
            HttpEntity requestEntity, ServicePointType serviceEnum) {
	
		 JssLog.debug(serviceName ,"JCSRestService, " +  "performRestPut" + "(" 
				   + "bucketName: " + bucketName + ", "
				   + "objectKey:" + objectName + ", "
				   + "metadata: " + metadata + ", "
				   + "requestParameters:" + null + ", "
				   + "requestEntity:" + requestEntity + ", "
				   + "autoRelease:true" + ", "
				   + "serviceEnum:" + serviceEnum 
				   + ")" + " ---->" );
	
		 JssLog.debug(serviceName ,"JCSRestService, " + "metadata: " + metadata.toString() + ")" + "  " );
		 
		 JssLog.debug(serviceName ,"JCSRestService, " + "null == requestParameters" + "  " );
		 
		 JssLog.debug(serviceName ,"JCSRestService, " + "requestEntity: " + requestEntity.toString() + ")" + "  " );
		// Reads the content only for logging; failures are printed and the upload carries on.
		try
		{
			JssLog.debug(serviceName ,"JCSRestService, " + "requestEntity.getContent(): " + requestEntity.getContent().toString() + ")" + "  " );
		} catch (IllegalStateException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		Map<String,String> requestParameters = null;
		HttpRequestBase httpMethod = createHttpRequest(HttpMethod.PUT, bucketName, objectName, requestParameters, serviceEnum);		    
		// Headers must be added before performRequest, because authorizeRequest signs every header
		// present when it runs.
		addMetadataHeaders(httpMethod, renameMetadataKeys(metadata));
		    	
		((HttpPut) httpMethod).setEntity(requestEntity);
    
		if(null != ((HttpPut) httpMethod).getEntity()){
		  	JssLog.debug(serviceName ,"JCSRestService, " + "(((HttpPut) httpMethod).getEntity()): " + ((HttpPut) httpMethod).getEntity().toString() + ")" + "  " );
		} else{
		  	JssLog.debug(serviceName , "JCSRestService, " + "null == ((HttpPut) httpMethod).getEntity())" + "  " );
		}
		    	
		if(null != ((HttpPut) httpMethod).getParams()){
		    JssLog.debug(serviceName , "JCSRestService, " + "(((HttpPut) httpMethod).getParams()): " + ((HttpPut) httpMethod).getParams().toString() + ")" + "  " );
		} else{
		    JssLog.debug(serviceName ,"JCSRestService, " + "null == ((HttpPut) httpMethod).getParams())" + "  " );
		}
		    	
		if(null !=  httpMethod.getURI()){
		    JssLog.debug(serviceName ,"JCSRestService, " + "(((HttpPut) httpMethod).getURI()): " + httpMethod.getURI().toString() + ")" + "  " );
		} else{
		    JssLog.debug(serviceName , "JCSRestService, " + "null == httpMethod.getURI()" + "  " );
		}
		
		
	   	// Only 200 counts as success; any other code makes performRequest throw, so the
	   	// closeEntity call below runs only on success.
	   	HttpResponse httpResponse = performRequest(httpMethod, new int[]{200}, bucketName, objectName);
	    closeEntity (requestEntity);
		 
		 return httpResponse;
	
	}
	
	/**
	 * Signs and executes the request, returning the response when its status is in
	 * expectedResponseCodes. Otherwise it reads the response body and throws a ServiceException
	 * carrying host, method, headers, path, status and full URL. An IOException aborts the request
	 * and is rethrown wrapped in a ServiceException.
	 */
	private HttpResponse performRequest(HttpRequestBase httpMethod,
			int[] expectedResponseCodes, String bucketName, String objectName) {
		
		JssLog.debug(serviceName , "JCSRestService, " + "performRequest" + "(" 
								   + "httpMethod: " + httpMethod + ", "
								   + "expectedResponseCodes:" + expectedResponseCodes 
								   + ")" + " ---->" );
		try {
			authorizeRequest(httpMethod, bucketName, objectName);
			HttpResponse httpResponse = httpClient.execute(httpMethod);

			int responseCode = httpResponse.getStatusLine().getStatusCode();
			// binarySearch needs a sorted array, so the caller's array is sorted in place; with
			// {200} and a 200 response the search returns index 0 and the response comes back.
			Arrays.sort(expectedResponseCodes);
			if (Arrays.binarySearch(expectedResponseCodes, responseCode) >= 0)
			{
				return httpResponse;
			}
			// Body lines are joined with no separator between them.
			StringBuilder body = new StringBuilder();
			if (httpResponse.getEntity() != null) {
				BufferedReader in = null;
				try {
					in = new BufferedReader(new InputStreamReader(
							httpResponse.getEntity().getContent()));
					String line;
					while ((line = in.readLine()) != null) {
						body.append(line);
					}
				} catch (Exception exception) {
					// the error message keeps whatever part of the body was read
				} finally {
					closeEntity(httpResponse.getEntity());
				}
			}
			// Gives messages of the form "CS Error Message: PUT /path 403 Forbidden <body>".
			StringBuilder sb = new StringBuilder();
			sb.append("CS Error Message: ");
			sb.append(httpMethod.getMethod()).append(" ");
			sb.append(httpMethod.getURI().getPath()).append(" ");
			sb.append(responseCode).append(" ");
			sb.append(httpResponse.getStatusLine().getReasonPhrase()).append(" ");
			sb.append(body.toString());
			ServiceException serviceException = new ServiceException(
					sb.toString(), body.toString());
			serviceException.setHost(httpMethod.getURI().getHost());
			serviceException.setMethod(httpMethod.getMethod());
			serviceException.setHeaders(httpResponse.getAllHeaders());
			serviceException.setResource(httpMethod.getURI().getPath());
			serviceException.setStatusCode(responseCode);
			serviceException.setRequestUrl(httpMethod.getURI().toString());
			JssLog.logException(serviceName, "JCSRestService, performRequest, " + "Exception:", serviceException);
			
			throw serviceException;
		} 
		catch (IOException e) {
			// Aborting releases the connection before the failure is wrapped and rethrown.
			httpMethod.abort();
			JssLog.logException(serviceName, "JCSRestService, performRequest, " + "Exception:", e);
			throw new ServiceException(e);
		}
	
	}
	
	
	/**
	 * Adds an Expires header and returns the link signature from buildSignature, so the header is
	 * part of what gets signed. An IOException, including an UnsupportedEncodingException from
	 * buildSignature, aborts the request and is wrapped in a ServiceException.
	 */
	private String signRequest(HttpRequestBase httpMethod, ServicePointType serviceEnum, String bucketName, String objectName){
		JssLog.debug(serviceName ,"JCSRestService, " +  "performnewRequest" + "(" 
				   + "httpMethod: " + httpMethod + ", "
				   + "serviceEnum:" + serviceEnum
				   + ")" + " ---->" );
		
		// Whole seconds between the instant parsed from the fixed date string and now, truncated
		// by the integer division by 1000.
		long expireTime = (System.currentTimeMillis() - DateUtil.parseDate("1900-01-01 00:00:00") ) / 1000; 

		try {
 
			String expiresCache = Long.toString(expireTime);
	   		httpMethod.addHeader("Expires", expiresCache);
	   		JssLog.debug(serviceName, "http header," + "Expires" + ":  " + expiresCache);
			
	   		return buildSignature(httpMethod, bucketName, objectName);
		} catch (IOException e) {
			  httpMethod.abort();
              throw new ServiceException(e);
		}

	}
	
	
	/**
	 * Builds the request URL and wraps it in the Apache request class for the given method. An
	 * empty bucket gives the host root, a bucket with a null object gives host and encoded bucket,
	 * and every other case, including a null bucket, gives host, an optional bucket segment and
	 * the encoded object. Query parameters are appended unencoded.
	 */
	private static HttpRequestBase createHttpRequest(HttpMethod httpMethodName,
			String bucketName, String objectName,
			Map<String, String> requestParameters, ServicePointType serviceEnum) {
		
		JssLog.debug("JSS-SDK" ,"JCSRestService, " +  "setupConnection" + "("
																		+ "method: " + httpMethodName + ", "
																		+ "bucketName:" + bucketName + ", "
																		+ "objectKey: " + objectName + ", "
																		+ "requestParameters:" + requestParameters + ", "
																		+ "serviceEnum:" + serviceEnum
																		+ ")" + "---->" );
		String uri = null;
		// An empty bucket name is checked before the null-object case, so it always produces the
		// root URL.
		if (bucketName != null && bucketName.equals("")) {
			StringBuilder sb = new StringBuilder();
			sb.append(Constants.defaultHost).append(Constants.pathSeparator);
			uri = "http://" + sb.toString() + "/";
		} else if (bucketName != null && objectName == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(Constants.defaultHost).append(Constants.pathSeparator);
			uri = "http://" + sb.append(
					RequestUtil.encodePath(bucketName)).toString();
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(Constants.defaultHost).append(Constants.pathSeparator);
			
			 JssLog.debug("JSS-SDK" ,"JCSRestService, " + "setupConnection(" 
					   + "APP_TYPE_VALUE: " + Constants.appType
					   + ")" );
			// The bucket segment is added only for appTypes other than 1 and 2, matching the link
			// shapes built in doCreateOutLink.
			if (bucketName != null) {
					// app types 1 and 2 leave the bucket out of the path
					switch (Constants.appType) {
					case 1:
					case 2:
						break;
					case 3:
					default:
						sb.append(RequestUtil.encodePath(bucketName)).append(
								Constants.pathSeparator);
						break;
					}
			}
			if (objectName != null) {
				sb.append(RequestUtil.encodePath(objectName));
			}
			uri = "http://" + sb.toString();
		}
		// The first parameter gets the query mark unless the URI already holds a "?", and later
		// ones get "&"; {a=1, b=2} becomes "?a=1&b=2" in the map's iteration order.
		if (requestParameters != null && requestParameters.size() != 0)  {
			for (Map.Entry<String, String> entry : requestParameters.entrySet())
			{
				if (uri.indexOf("?") != -1) {
					uri = uri + "&";
				} else {
					uri = uri + Constants.queryMark;
				}
				uri = uri + entry.getKey() + "="
						+ entry.getValue();
			}
		}
		 HttpRequestBase httpMethod = null;
		// POST has no branch, so it ends in an IllegalArgumentException.
		if (HttpMethod.HEAD.equals(httpMethodName)) {
			httpMethod = new HttpHead(uri);
		} else if (HttpMethod.PUT.equals(httpMethodName)) {
			httpMethod = new HttpPut(uri);
		} else if (HttpMethod.GET.equals(httpMethodName)) {
			httpMethod = new HttpGet(uri);
		} else if (HttpMethod.DELETE.equals(httpMethodName))  {
			httpMethod = new HttpDelete(uri);
		} else {
			throw new IllegalArgumentException(
					"Unrecognised HTTP method name: " + httpMethodName);
		}
		JssLog.debug("JSS-SDK" ,"JCSRestService, " +  "setupConnection" + "("
																		+ "url: " + uri
																		+ ")" );
		return httpMethod; 

	}
	
}
