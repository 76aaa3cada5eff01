// Stands in for the host app's deep-link dispatcher. The host would open the screen a link names;
// this stand-in opens none: it records each link it is asked for, as the Intent the host would
// get, and logs it, so that a run or a test can see it.
package com.weltetia.sdk.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeepLinkDispatch {
    private static final String TAG = "DeepLinkDispatch";
    private static final List<Intent> dispatched = new CopyOnWriteArrayList<>();

    public static void startActivityDirect(Context context, String uri, Bundle bundle, int flags) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.putExtras(bundle);
        intent.addFlags(flags);
        dispatched.add(intent);
        Log.i(TAG, "deep link " + uri + " flags=0x" + Integer.toHexString(flags) + " extras=" + bundle);
    }

    /** The links asked for so far, oldest first. */
    public static List<Intent> getDispatched() {
        return Collections.unmodifiableList(dispatched);
    }
}
