/*
 * Once a login token request finishes, whether it succeeded or failed, restarts the service with
 * its current userPin.
 */
package com.jd.mobiledd.sdk.core;

import com.jd.mobiledd.sdk.core.connection.LoginTokenManager;

/**
 * 票据回调后以当前用户重新建立连接
 */
final class ReconnectCallback implements LoginTokenManager.LoginTokenListener {

    final NotificationService service;
    ReconnectCallback(NotificationService service) {
        this.service = service;
    }

    @Override
    public final void onTokenReady() {
        service.startWithPin2(service.userPin);
    }

    @Override
    public final void onTokenFailed() {
        // A failed token request still triggers a restart.
        service.startWithPin2(service.userPin);
    }

}
