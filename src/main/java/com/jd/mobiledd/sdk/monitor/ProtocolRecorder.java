/*
 * Builds per-day file names for up, down and HTTP protocol logs, and reads a named app-private
 * file back as a list of lines. The no-argument name builders format today's date as yyyy-MM-dd
 * and pass it to the matching builder that takes a time string.
 */
package com.jd.mobiledd.sdk.monitor;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProtocolRecorder {
    public static final boolean record = false;

    /**
     * Plain prefix plus the given string; for example "x" gives "up_protocol_x".
     */
    public static String formatUpFileName(String timeStr) {
        return String.format("up_protocol_%s", new Object[]{timeStr});
    }

    public static String formatUpFileName() {
        return formatUpFileName(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())));
    }

    public static String formatDownFileName(String timeStr) {
        return String.format("down_protocol_%s", new Object[]{timeStr});
    }

    public static String formatDownFileName() {
        return formatDownFileName(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())));
    }

    public static String formatHttpFileName() {
        return formatHttpFileName(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())));
    }

    public static String formatHttpFileName(String timeStr) {
        return String.format("http_protocol_%s", new Object[]{timeStr});
    }

    public static void save(String fileName, String data) {
    }

    /**
     * Reads UTF-8 lines until readLine returns null, without line terminators, so an empty stream
     * gives an empty list. The reader is left open; the caller closes the underlying stream.
     */
    private static ArrayList<String> stream2StringList(InputStream is) throws IOException {
        ArrayList<String> list = new ArrayList();
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
        for (String s = br.readLine(); s != null; s = br.readLine()) {
            list.add(s);
        }
        return list;
    }

    /**
     * Returns null if the file is missing or reading fails, otherwise its lines. The stream is
     * closed on every path, close errors are ignored, and any other Throwable is thrown again
     * after closing.
     */
    public static ArrayList<String> read(Context context, String fileName) {
        ArrayList<String> strings = null;
        InputStream inputStream = null;
        try {
            inputStream = context.openFileInput(fileName);
            strings = stream2StringList(inputStream);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        } catch (FileNotFoundException e2) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e3) {
                }
            }
        } catch (IOException e4) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e5) {
                }
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e6) {
                }
            }
            throw th;
        }
        return strings;
    }
}
