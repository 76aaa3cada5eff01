/*
 * Stores one boolean, isBlockService, in a named SharedPreferences file and returns false when it
 * was never set.
 */
package com.jd.mobiledd.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

@SuppressLint("CommitPrefEdits")
public final class BlockServicePrefs {

    private SharedPreferences prefs;
    private SharedPreferences.Editor blockServicePrefs;
    
    public BlockServicePrefs(Context context, String prefsName) {
        
        // MODE_MULTI_PROCESS exists from API 11, so newer devices open the file in that mode and
        // older ones fall back to MODE_PRIVATE.
        if (Build.VERSION.SDK_INT > 10) {
            prefs = context.getSharedPreferences(
                    prefsName, Context.MODE_MULTI_PROCESS);
        } else {
            prefs = context.getSharedPreferences(
                   prefsName, Context.MODE_PRIVATE);
        }

        // One Editor is kept for the object's life and reused by every setBlockService call.
        blockServicePrefs = prefs.edit();
    }

    public final Boolean getBlockService() {
        return prefs.getBoolean("isBlockService", false);
    }

    public final void setBlockService(Boolean blockService) {
        
        blockServicePrefs.putBoolean("isBlockService", blockService);
        // commit writes synchronously; a null argument fails earlier, when putBoolean unboxes it.
        blockServicePrefs.commit();
    }
}
