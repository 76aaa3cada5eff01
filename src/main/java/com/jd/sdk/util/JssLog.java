/*
 * Static logging front end for Android. debug and error go to android.util.Log whenever the master
 * switch enabled is true, which it is not by default. Calling setLogDir also turns on appending
 * each line to a per-day file, filtered by logLevel, and fileLock lets only one thread write at a
 * time. logException writes the error with its stack trace to the file and hands console output to
 * the nested ExceptionLogger.
 */
package com.jd.sdk.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 日志操作工具.
 * 
 */
public final class JssLog {
    /**
     * 日志前缀.
     */
    public static String logPrefix = "";
    /**
     * debug日志开关.
     */
    public static boolean debugEnabled = true;
    /**
     * info日志开关.
     */
    public static boolean infoEnabled = true;
    /**
     * warn日志开关.
     */
    public static boolean warnEnabled = true;
    /**
     * 跟踪日志开关.
     */
    public static boolean traceEnabled = true;
    /**
     * notice日志开关.
     */
    public static boolean noticeEnabled = true;
    /**
     * alert日志开关.
     */
    public static boolean alertEnabled = true;
    /**
     * 日志总开关.默认关闭.
     */
    public static boolean enabled = false;
    /**
     * 文件日志开关.默认关闭,设置日志输出路径后开启.
     */
    private static boolean fileLogEnabled = false;
    /**
     * 日志输出路径.
     */
    private static String logDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * 日志级别.
     */
    public static int logLevel = 2;

    /**
     * Static, so file writes from every thread in the process are serialized through it.
     */
    private static Lock fileLock = new ReentrantLock();

    /**
     * 设置日志输出路径.
     * @param logdir  String d:/log  E:/log
     */
    public static void setLogDir(final String logdir) {
        // Once set, file logging stays on, because nothing else assigns fileLogEnabled. Example:
        // "d:/log" becomes "d:/log/log_jss/". The directory is created on the first write, not
        // here.
        fileLogEnabled = true;
        logDir = logdir + "/log_jss/";
    }

    /**
     * debug级别日志输出.
     * @param tag  String
     * @param message String
     */
    public static void debug(final String tag, final String message) {
        if (enabled) {
            // Debug lines reach the file only when logLevel is 2 or lower, and error lines when it
            // is 5 or lower. The default of 2 writes both kinds, while 3 would keep only errors.
            // The console call does not depend on logLevel.
            if (fileLogEnabled && logLevel <= 2) {
                writeToFile(formatLogLine("D", tag, message, null));
            }
            if (enabled) {
                Log.d(tag, message);
            }
        }
    }

    /**
     * error级别日志输出.
     * @param tag  String
     * @param message String
     */
    public static void error(final String tag, final String message) {
        if (enabled) {
            if (fileLogEnabled && logLevel <= 5) {
                writeToFile(formatLogLine("E", tag, message, null));
            }
            if (enabled) {
                Log.e(tag, message);
            }
        }
    }

    public static void logException(final String tag,
            final String message, final Throwable e) {
        if (enabled) {
            if (fileLogEnabled && logLevel <= 5) {
                // The file line carries the original throwable and its frames. The console path
                // below wraps it in a new Exception, so it prints "java.lang.Exception: " plus the
                // original's toString and the wrapper's own frames, captured at this call.
                writeToFile(formatLogLine("E", tag, message, e));
            }

            // Console version
            ExceptionLogger.logError(tag, message, new Exception(e));
        }
    }

    /**
     * 格式化日志
     * @param level String D 或 E
     * @param tag String
     * @param message String
     * @param e Throwable
     * @return String
     */
    private static String formatLogLine(final String level, final String tag,
            final String message, final Throwable e) {
        final StringBuilder sb = new StringBuilder();

        // Date Milliseconds: Level / Tag : ThreadId: Exception : Message \nStackTrace\n
        final SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss.SSS: ");
        // Each line starts with the pattern month-day hour:minute:second.millis, then
        // level/tag(thread id):, for example "...: E/JSS-SDK(12):message".
        sb.append(df.format(new Date(System.currentTimeMillis()))).append(level)
                .append('/').append(tag).append("(")
                .append(Thread.currentThread().getId()).append("):");
        if (e != null) {
            sb.append(e).append(":").append(message).append("\n")
                    .append(formatStackTrace(e));
        } else {
            sb.append(message);
        }
        // This newline, plus the one writeToFile appends, leaves a blank line after each entry.
        sb.append("\n");
        return sb.toString();
    }

    /**
     * 写入日志文件.
     * @param message String
     */
    private static void writeToFile(final String message) {
        // Held through directory creation, file creation and the append, and released in the
        // finally block.
        fileLock.lock();

        final String fileDir = logDir;
        final File logDir = new File(fileDir);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        // create file
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // One file per calendar day in the default time zone, named with yyyy-MM-dd; all entries
        // from the same day are appended to it.
        final String fileName = String.format("log-jss-sdk-%s.log",
                df.format(new Date()));
        final File logFile = new File(logDir, fileName);
        FileWriter writer = null;

        try {
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // Opened in append mode and closed after each entry, so no writer stays open between
            // calls; I/O errors are printed, not thrown.
            writer = new FileWriter(logFile, true);
            writer.append(message + "\n");
            writer.flush();

        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            //////////////////////////////////////////////////////////////////
            // !!close
            //////////////////////////////////////////////////////////////////
            if (writer != null) {// !close
                try {
                    writer.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            fileLock.unlock();
        }
    }

    /**
     * 格式化 StackTrace
     * @param e Throwable
     * @return StringBuilder
     */
    private static StringBuilder formatStackTrace(final Throwable e) {
        final StringBuilder sb = new StringBuilder();
        if (e != null) {
            final StackTraceElement[] el = e.getStackTrace();
            for (final StackTraceElement ex : el) {
                // Only the class, method and line number are written; a frame without line
                // information shows a negative number.
                sb.append(ex.getClassName()).append(".").append(ex.getMethodName())
                        .append("(").append(ex.getLineNumber()).append(")");
                sb.append("\n");
            }
        }
        return sb;
    }

    /**
     * 异常操作工具类.
     * 
     */
    public static final class ExceptionLogger {

        /**
         * @param e 
         * @param tagName Log tagName
         */
        public static void logError(final String tagName, final String message,
                final Exception e) {
            // Checks enabled again, so direct callers are silenced too while logging is off.
            if (JssLog.enabled) {
                // Prints the exception's toString and then the message in brackets, followed by
                // one Log.e call per frame.
                Log.e(tagName, new StringBuilder(e.toString()).append(":  [")
                        .append(message).append("]").toString());
                for (final StackTraceElement ste : e.getStackTrace()) {
                    Log.e(tagName, "        at\t " + ste.toString());
                }
            }
        }
    }

}
