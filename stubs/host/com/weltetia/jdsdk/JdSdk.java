// Stands in for the host app's SDK entry, which gives plug-ins the host's application context.
// The application is the one handed over through AuraGlobalSetting.initJdMallBaseApplication
// (by the SDK's Application, or by a test).
package com.weltetia.jdsdk;

import android.app.Application;
import android.content.Context;

public class JdSdk {
    private static final JdSdk instance = new JdSdk();
    private Application application;

    public static JdSdk getInstance() {
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Context getApplicationContext() {
        return application;
    }
}
