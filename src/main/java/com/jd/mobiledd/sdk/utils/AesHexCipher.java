/*
 * Encrypts text with AES in CBC mode with PKCS5 padding, taking the key as a hex string and
 * returning the ciphertext as uppercase hex; decryption reverses those steps. Each public method
 * parses the key with hexToBytes, builds a fresh Cipher with the same IV string, and encrypt
 * output is turned into hex by bytesToHex. The charset decides which pair round-trips: text from
 * encryptGbkHex decodes correctly through decryptGbkHex, while UTF-8 ciphertext decrypts to bytes
 * that are then read as GBK.
 */
package com.jd.mobiledd.sdk.utils;

import android.annotation.SuppressLint;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC加解密，密钥与密文均为十六进制字符串.
 */
public final class AesHexCipher {

    @SuppressLint("DefaultLocale")
    public static String encryptGbkHex(String message, String key) throws Exception {

        if (null == key) {
            throw new Exception("Key 不能为空！");
        }

        String iv = "0102030405060708";

        // A 32-character hex key gives 16 bytes and so AES-128; 48 and 64 characters give 24 and
        // 32 bytes. An odd-length key yields null here, which SecretKeySpec rejects with
        // IllegalArgumentException.
        byte[] raw = AesHexCipher.hexToBytes(key);
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivParams = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParams);
        // PKCS5 padding always adds 1 to 16 bytes, so a 5-byte message encrypts to 16 bytes (32
        // hex characters) and a 16-byte message to 32 bytes (64 hex characters).
        byte[] encrypted = cipher.doFinal(message.getBytes("gbk"));

        return AesHexCipher.bytesToHex(encrypted).toUpperCase();
    }

    public static String decryptGbkHex(String message, String key) throws Exception {

        if (null == key) {
            throw new Exception("Key 不能为空！");
        }

        String iv = "0102030405060708";

        byte[] raw = AesHexCipher.hexToBytes(key);
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivParams = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParams);
        // The message must be hex text produced by an encrypt method; its decoded length must be a
        // multiple of 16, or doFinal throws.
        byte[] original = cipher.doFinal(AesHexCipher.hexToBytes(message));

        return new String(original, "gbk");
    }

    public static String encryptUtf8Hex(String message, String key) throws Exception {

        if (null == key) {
            throw new Exception("Key 不能为空！");
        }

        String iv = "0102030405060708";

        byte[] raw = AesHexCipher.hexToBytes(key);
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivParams = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParams);
        byte[] encrypted = cipher.doFinal(message.getBytes("UTF-8"));

        return AesHexCipher.bytesToHex(encrypted).toUpperCase();
    }

    private static byte[] hexToBytes(String str) {
        byte[] bytes = null;
        if (str != null) {
            int index = str.length();
            // Only even lengths are decoded; a null or odd-length string returns null instead of
            // throwing. Each pair is parsed in base 16 and narrowed to a byte, so "FF" gives 255
            // and then -1.
            if (index % 2 != 1) {
            	bytes = new byte[index / 2];
            	for (int i = 0; i != index / 2; i++) {
                    bytes[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
            	}
            }
        }

        return bytes;
    }

    @SuppressLint("DefaultLocale")
    private static String bytesToHex(byte[] bytes) {
        String result = "";
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns negative bytes into 0..255 before formatting, so -1 becomes
            // "ff"; a single digit such as "5" gets a leading 0, so every byte yields two
            // characters.
            String hexString = Integer.toHexString(bytes[i] & 0xFF);
            if (hexString.length() == 1) {
                result += '0';
                result += hexString;
            } else {
                result += hexString;
            }
        }
        return result.toUpperCase();
    }
}
