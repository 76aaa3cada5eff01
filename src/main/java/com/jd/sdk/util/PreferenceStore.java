/*
 * Wraps one named SharedPreferences file together with a single editor created in the constructor
 * and reused by every save. Each save commits synchronously. Above API 10 the file opens with
 * MODE_MULTI_PROCESS, so reads pick up writes made by other processes.
 */
package com.jd.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

@SuppressLint("CommitPrefEdits")
public final class PreferenceStore {

	private SharedPreferences prefs;
	private  SharedPreferences.Editor editor;
	public PreferenceStore(Context applicationContext, String prefsName){
		if (Build.VERSION.SDK_INT > 10) {
			prefs= applicationContext.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
		} else {
			prefs= applicationContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		}
		// The one editor is shared, so uncommitted edits from any caller go out with the next
		// commit.
		editor = prefs.edit();
	}
	
	public final void saveString(String key, String val){
		editor.putString(key, val);
		editor .commit();
	}
	
	public final void saveInt(String key, int val){
		editor.putInt(key, val);
		editor .commit();
	}
	
	public final String getString(String key, String defaultValue){
		return prefs.getString(key, defaultValue);
	}
	
	public final void setVersionFlag(String key) {

		// Always stores the fixed value 2 under the given key.
		editor.putInt(key, 2);
		editor.commit();
	}

	public final int getInt(String key, int defaultVal) {

		return prefs.getInt(key, defaultVal);
	}

}
