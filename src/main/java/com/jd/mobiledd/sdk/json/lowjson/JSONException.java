package com.jd.mobiledd.sdk.json.lowjson;

/**
 * Thrown when a JSON tree can't be bound to a bean.
 */
public class JSONException extends RuntimeException {

    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
