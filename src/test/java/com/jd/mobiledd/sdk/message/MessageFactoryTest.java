package com.jd.mobiledd.sdk.message;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reader hands every line to toSocketMessage: a line it cannot use gives no message, not an error. */
@RunWith(RobolectricTestRunner.class)
public class MessageFactoryTest {
    @Test
    public void aLineOfUnknownTypeOrCutOffOrNoJsonGivesNoMessage() {
        assertNull(MessageFactory.toSocketMessage("{\"msg_id\":\"1\",\"type\":\"m_unknown\",\"data\":{}}"));
        assertNull(MessageFactory.toSocketMessage("{\"msg_id\":\"1\",\"type\":\"m_answer\",\"data\":{\"kind\":1,"));
        assertNull(MessageFactory.toSocketMessage("m_answer"));
        assertNull(MessageFactory.toSocketMessage(""));
    }
}
