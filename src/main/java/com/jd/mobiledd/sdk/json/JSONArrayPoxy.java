package com.jd.mobiledd.sdk.json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSONArray whose objects come back as JSONObjectProxy, or null where an element is no object.
 */
public class JSONArrayPoxy extends JSONArray {

    public JSONArrayPoxy(String json) throws JSONException {
        super(json);
    }

    public JSONObjectProxy getJSONObjectOrNull(int index) {
        try {
            return new JSONObjectProxy(getJSONObject(index));
        } catch (JSONException e) {
            return null;
        }
    }
}
