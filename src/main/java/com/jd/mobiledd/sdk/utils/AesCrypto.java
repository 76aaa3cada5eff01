/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the ciphertext as
 * uppercase hex. The key arrives as a hex string and is turned into raw bytes; the plaintext is
 * encoded as GBK before encryption.
 */
package com.jd.mobiledd.sdk.utils;

import android.annotation.SuppressLint;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto {

    /**
     * @param src 明文
     * @param key 十六进制密钥
     * @return 加密结果（大写十六进制）
     * @throws Exception key为空或加密失败
     */
    @SuppressLint("DefaultLocale")
    public static String encrypt(String src, String key) throws Exception {
        if (key == null) {
            throw new Exception("Key 不能为空！");
        }

        // A hex key of 32, 48 or 64 characters gives a 16, 24 or 32 byte AES key. An odd-length
        // key yields null here, which SecretKeySpec rejects.
        byte[] byte_key = hexToBytes(key);
        SecretKeySpec skeySpec = new SecretKeySpec(byte_key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivParameterSpec = new IvParameterSpec("0102030405060708".getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
        byte[] encrypted = cipher.doFinal(src.getBytes("gbk"));
        String hexStr = bytesToHex(encrypted);
        hexStr = hexStr.toUpperCase();

        return hexStr;
    }

    private static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }

        final int len = hex.length();
        byte[] ret = null;
        if (len % 2 == 1) {
            return ret;
        }
        ret = new byte[len / 2];
        // Each output byte comes from two hex digits. For example, "7f" parses to 127, and "ff"
        // parses to 255, which casts to byte -1.
        for (int i = 0, j = len / 2; i != j; ++i) {
            ret[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return ret;
    }

    @SuppressLint("DefaultLocale")
    private static String bytesToHex(byte[] bytes) {
        String hex = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte into 0 to 255, so -1 becomes "ff". A single
            // digit such as "a" is padded to "0a", so each byte takes exactly two characters.
            String tmp = Integer.toHexString(0xFF & bytes[i]);
            if (tmp.length() == 1) {
                hex += "0" + tmp;
            } else {
                hex += tmp;
            }
        }
        return hex.toUpperCase();
    }
}
