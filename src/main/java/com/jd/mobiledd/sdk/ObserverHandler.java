/*
 * Runs on the looper it is given. For a message whose what is 1 and whose obj is a
 * NotificationData, it shows a notification with the current user's pin; every other what is
 * ignored.
 */
package com.jd.mobiledd.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.core.Notifier.NotificationData;

final class ObserverHandler extends Handler {

    final MessageObserver observer;

    ObserverHandler(MessageObserver observer, Looper mainLooper) {
        super(mainLooper);
        this.observer = observer;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                if (message.obj != null) {
                    NotificationData data = (NotificationData) message.obj;
                    if (data != null) {
                        Notifier.getInstance().showNotification(data.title, data.text, data.userPin, UserSession.getInstance().pin);
                    }
                }
                break;
            default:
        }
    }
}
