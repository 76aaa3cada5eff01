// Stands in for the host app's usage statistics. The stand-in host's statistics are its log:
// each click and page view the SDK reports is logged.
package com.weltetia.jdsdk.mta;

import android.content.Context;
import android.util.Log;

public class JDMtaUtils {
    private static final String TAG = "JDMtaUtils";

    public static void onClickWithPageId(Context context, String pageName, String eventName, String value,
            String extra, String params) {
        Log.i(TAG, "click page=" + pageName + " event=" + eventName + " value=" + value + " extra=" + extra
                + " params=" + params);
    }

    public static void sendPagePv(Context context, Object page, String params, String pageName, String extra) {
        Log.i(TAG, "page view " + page + " params=" + params + " page=" + pageName + " extra=" + extra);
    }
}
