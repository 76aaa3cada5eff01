/*
 * A runtime exception that carries a storage error code, the description looked up for it, and a
 * small JSON rendering of both. Request details such as URL, method and headers can be set after
 * construction. Only the constructors that take errorCode fill code, message and json; the others
 * leave them null. The inherited getMessage returns the msg argument, while getErrorMessage
 * returns the description taken from StorageErrorCode.
 */
package com.jd.storage.error;

import com.jd.storage.constant.StorageErrorCode;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 存储服务异常
 */
public final class ServiceException extends RuntimeException {

    private String code = null;
    private String message = null;
    private String requestId = null;
    private String hostId = null;
    private String json = null;
    private Map<String, String> headers = null;
    /**
     * Stays -1 until setStatusCode is called.
     */
    private int statusCode = -1;
    private String requestUrl = null;
    private String method = null;
    private String resource = null;
    private String host = null;
    private String region = null;

    public ServiceException() {
    }

    public ServiceException(String msg) {
        super(msg);
    }

    public ServiceException(String msg, String errorCode, Throwable cause) {
        super(msg, cause);
        // A null code leaves code, message and json all null.
        if (errorCode == null) {
            return;
        } else {
            if (errorCode != null && !"".equals(errorCode)) {
                code = errorCode;
                // The message field is still null here, so it becomes the table description. For
                // example, errorCode "118" gives the empty-bucket-name text, while an unlisted
                // code gives the four-character text "null" through string concatenation.
                message = message != null ? message : "" + StorageErrorCode.codeMessages.get(code);
                // Built by plain concatenation, for example
                // {"code":"118","message":"<description>"}.
                json = "{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}";
            }
            // If a code is set but message is empty, the code text moves into message and code
            // takes the JD_UNCATCH_ERROR description.
            if (code != null && !"".equals(code) && (message == null || "".equals(message))) {
                message = code;
                code = StorageErrorCode.JD_UNCATCH_ERROR.getMessage();
            }
        }

    }

    public ServiceException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }

    public ServiceException(String msg, String errorCode) {
        // Passes a null cause, so the code lookup above still runs.
        this(msg, errorCode, null);
    }

    public final String getJson() {
        return json;
    }

    public final void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public final void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public final void setMethod(String method) {
        this.method = method;
    }

    public final void setResource(String resource) {
        this.resource = resource;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final void setRegion(String region) {
        this.region = region;
    }

    /**
     * Replaces any earlier map and copies each header's name and value; when a name repeats, the
     * later header's value is kept.
     */
    public final void setHeaders(Header[] httpHeaders) {
        headers = new HashMap<String, String>();
        for (Header header : httpHeaders) {
            headers.put(header.getName(), header.getValue());
        }
    }

    /**
     * 获取错误码
     *
     * @return 错误码
     */
    public final String getCode() {
        return code;
    }

    /**
     * 获取错误描述
     *
     * @return String 错误描述
     */
    public final String getErrorMessage() {
        return message;
    }
}
