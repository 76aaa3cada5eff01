package com.jd.mobiledd.sdk.core.connection;

import com.jd.mobiledd.sdk.message.BaseMessage;

/**
 * Base interface for message filtering.
 */
public interface MessageFilter {

    /**
     * Tests whether or not the specified message should pass the filter.
     *
     * @param message the message to test.
     * @return true if and only if <tt>message</tt> passes the filter.
     */
    boolean accept(BaseMessage message);
}
