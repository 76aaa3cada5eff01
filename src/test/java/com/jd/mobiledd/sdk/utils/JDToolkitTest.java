/*
 * Checks that the keys from JDToolkit work with both ciphers: an address encrypted by AesHexCipher
 * under getKey differs from the input and decrypts back to it, and AesCrypto under getSecurityKey
 * yields 32 characters.
 */
package com.jd.mobiledd.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JDToolkitTest {

    @Test
    public void nativeKeysServeTheCiphers() throws Exception {
        String stored = AesHexCipher.encryptGbkHex("127.0.0.1", JDToolkit.getKey());
        assertNotEquals("127.0.0.1", stored);
        assertEquals("127.0.0.1", AesHexCipher.decryptGbkHex(stored, JDToolkit.getKey()));
        assertEquals(32, AesCrypto.encrypt("pin-01", JDToolkit.getSecurityKey()).length());
    }
}
