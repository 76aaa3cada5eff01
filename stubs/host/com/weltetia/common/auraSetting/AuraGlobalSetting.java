// Stands in for the host app's global plug-in setting. The SDK's Application hands itself over
// here; the stand-in keeps it as the host's application, which JdSdk then gives back.
package com.weltetia.common.auraSetting;

import android.app.Application;

import com.weltetia.jdsdk.JdSdk;

public class AuraGlobalSetting {

    public static void initJdMallBaseApplication(Application application) {
        JdSdk.getInstance().setApplication(application);
    }
}
