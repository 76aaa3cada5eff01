package com.jd.mobiledd.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // BaseApplication is not in the build yet
public class AesHexCipherTest {

    private static final String KEY = "000102030405060708090a0b0c0d0e0f";

    @Test
    public void storedSettingRoundTrip() throws Exception {
        String hex = AesHexCipher.encryptGbkHex("客服 pin-01", KEY);
        assertNotEquals("客服 pin-01", hex);
        assertEquals("客服 pin-01", AesHexCipher.decryptGbkHex(hex, KEY));
    }
}
