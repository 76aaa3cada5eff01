package com.jd.mobiledd.sdk.utils;

import android.content.Intent;
import android.os.Bundle;

import com.jd.mobiledd.sdk.CrashHandler;

import java.io.File;

public final class IntentLogger {
	
    private static File logFile = new File(StorageUtils.getCrashTracePath());

    private static boolean enabled = true;

    /**
     * Builds a single line of every extra as "key：value，" and passes it to CrashHandler.recordMessage tagged
     * with the target class name. Null values print as "<null>".
     */
    public static synchronized void logIntent(Intent intent) {
		try {
			Bundle bundle = intent.getExtras();
			StringBuffer sb = new StringBuffer();
			sb.append("intent content：");
			if ( bundle != null) { 
				for (Object key : bundle.keySet()) {
					sb.append(key.toString() + "：");
					sb.append((bundle.get(key.toString()) == null ? "<null>" : bundle
	                        .get(key.toString()).toString()) + "，");
				}
			}
			// A null intent, or one with no explicit component, throws here. The exception is only
			// printed and nothing is logged.
			CrashHandler.recordMessage(intent.getComponent().getClassName(), sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

}
