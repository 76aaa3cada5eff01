/*
 * Callback invoked with each message it is registered for.
 */
package com.jd.mobiledd.sdk.core.connection;

import com.jd.mobiledd.sdk.message.BaseMessage;

public interface MessageListener {
    void onMessage(BaseMessage message);
}
