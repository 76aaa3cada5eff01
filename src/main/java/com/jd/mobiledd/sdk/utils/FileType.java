/*
 * Classifies a file by reading its first four bytes and matching them against the JPEG, PNG, GIF
 * and BMP signatures. getTypeInt returns one of the int codes, and isImage tells whether a code is
 * one of those four image types.
 */
package com.jd.mobiledd.sdk.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells a file's type from its first bytes.
 */
public final class FileType {

    public static final int UNKNOWN = 0;
    public static final int JPG = 1;
    public static final int PNG = 2;
    public static final int GIF = 3;
    public static final int BMP = 4;

    public static int getTypeInt(String path) {
        byte[] head = new byte[4];
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // A file shorter than four bytes counts as UNKNOWN, and so does a single read that
            // returns fewer bytes.
            if (in.read(head) < head.length) {
                return UNKNOWN;
            }
        } catch (IOException e) {
            // A missing or unreadable file gives UNKNOWN rather than an error.
            return UNKNOWN;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        // Masking with 0xFF compares the bytes as unsigned values, since Java bytes are signed and
        // 0xFF would otherwise read as -1.
        if ((head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8) {
            return JPG;
        }
        if ((head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return PNG;
        }
        if (head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
            return GIF;
        }
        if (head[0] == 'B' && head[1] == 'M') {
            return BMP;
        }
        return UNKNOWN;
    }

    public static boolean isImage(int type) {
        return type == JPG || type == PNG || type == GIF || type == BMP;
    }
}
