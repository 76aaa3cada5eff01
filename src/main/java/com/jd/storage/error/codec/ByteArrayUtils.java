/*
 * Turns bytes into a String in a named charset, returning null for null input and rethrowing an
 * unknown charset as IllegalStateException.
 */
package com.jd.storage.error.codec;

import java.io.UnsupportedEncodingException;

public final class ByteArrayUtils {

    public static String decodeToString(final byte[] bytes, final String charsetName) {
        try {
            return bytes == null ? null : new String(bytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(charsetName + ": " + e);
        }
    }
}
