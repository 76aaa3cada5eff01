/*
 * Wraps org.json objects so callers can read fields through ...OrNull getters, which return null
 * instead of throwing. getJSONObject is overridden to rewrap nested objects, so the same getters
 * work on every nested level.
 */
package com.jd.mobiledd.sdk.json;

import org.json.JSONException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * A JSONObject whose ...OrNull getters give null for a missing key or a value of another type,
 * instead of throwing.
 */
public class JSONObjectProxy extends JSONObject {

    public JSONObjectProxy() {
        super();
    }

    /**
     * Text that is no JSON object throws the unchecked lowjson.JSONException.
     */
    public JSONObjectProxy(String json) {
        super(parse(json));
    }

    /**
     * Copies each top-level key and value of the parsed object into a map for the JSONObject(Map)
     * constructor. A checked org.json JSONException is rethrown as the unchecked lowjson one, so
     * the constructor needs no throws clause.
     */
    private static Map<String, Object> parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Iterator<String> keys = object.keys(); keys.hasNext();) {
                String key = keys.next();
                map.put(key, object.opt(key));
            }
            return map;
        } catch (JSONException e) {
            throw new com.jd.mobiledd.sdk.json.lowjson.JSONException("not a JSON object: " + json, e);
        }
    }

    public JSONObjectProxy(JSONObject object) throws JSONException {
        // Copies the object by serializing it to text and parsing that text again.
        super(object.toString());
    }

    @Override
    public JSONObjectProxy getJSONObject(String name) throws JSONException {
        return new JSONObjectProxy(super.getJSONObject(name));
    }

    public String getStringOrNull(String name) {
        // isNull is true both for a missing key and for JSON null. Any other value comes back as
        // text, so the number 5 gives "5".
        return isNull(name) ? null : optString(name);
    }

    public Integer getIntOrNull(String name) {
        try {
            // A missing key, or a value that can't be read as a number, makes getInt throw, and
            // the method then returns null.
            return getInt(name);
        } catch (JSONException e) {
            return null;
        }
    }

    public Long getLongOrNull(String name) {
        try {
            return getLong(name);
        } catch (JSONException e) {
            return null;
        }
    }

    public Boolean getBooleanOrNull(String name) {
        try {
            return getBoolean(name);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObjectProxy getJSONObjectOrNull(String name) {
        try {
            // A missing key, or a value that is not an object, gives null.
            return getJSONObject(name);
        } catch (JSONException e) {
            return null;
        }
    }
}
