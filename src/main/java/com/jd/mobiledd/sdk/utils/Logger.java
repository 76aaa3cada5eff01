/*
 * Writes each log call to logcat and, depending on logLevel, appends it to a dated file under the
 * directory given to init. Nothing is logged while enabled is false, and file output needs
 * logDirectory, which init sets after wiping that folder. Every level method builds a line with
 * buildLogLine and passes it to writeToFile, which lets one writer in at a time through a single
 * lock. ExceptionLogger prints an exception and its frames to logcat line by line.
 */
package com.jd.mobiledd.sdk.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 日志工具类
 */
public final class Logger {
    /**
     * Starts false; init sets it, and while it is false every level method returns without output.
     */
    public static boolean enabled;
    /**
     * Filters only file output: V needs level ≤1, D ≤2, I ≤3, W ≤4, E ≤5. Logcat gets every call while
     * enabled.
     */
    public static int logLevel = 2;    // log日志等级设置
    private static Lock fileLock = new ReentrantLock();
    private static String logDirectory = null;

    public static void init(String logDir) {
        enabled = true;
        // For logDir "/data/app" the files go to "/data/app/log/"; the trailing slash is also part
        // of the rm argument.
        logDirectory = logDir + "/log/";
        try {
            // Each init removes all earlier logs. init waits for rm to finish, so a first write
            // does not run while the deletion is still in progress.
            Process rm = Runtime.getRuntime().exec(new String[]{"rm", "-rf", logDirectory});
            rm.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Turns file logging on into logDir (as init does) when on is true; otherwise leaves it off.
     */
    public static void configureFileLog(boolean on, String logDir) {
        if (on) {
            init(logDir);
        }
    }

    public static void v(String tag, String msg) {
        if (enabled) {
            // At the default logLevel of 2, V lines reach only logcat.
            if (logLevel <= 1) {
                String logLine = buildLogLine("V", tag, msg, null);
                writeToFile(logLine);
            }
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            if (logLevel <= 2) {
                String logLine = buildLogLine("D", tag, msg, null);
                writeToFile(logLine);
            }
            Log.d(tag, msg);
        }
    }

    public static void dWithThrowable(final String tag, final String msg, final Throwable tr) {
        if (enabled) {
            if (logLevel <= 2) {
                // The file line carries only msg. Logcat gets the wrapper's text, which reads
                // "java.lang.Exception: " followed by the cause's own toString.
                String logLine = buildLogLine("D", tag, msg, null);
                writeToFile(logLine);
            }
            Exception ex = new Exception(tr);
            Log.d(tag, ex.toString() + ":  [" + msg + "]");
        }
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            if (logLevel <= 3) {
                String logLine = buildLogLine("I", tag, msg, null);
                writeToFile(logLine);
            }
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            if (logLevel <= 4) {
                String logLine = buildLogLine("W", tag, msg, null);
                writeToFile(logLine);
            }
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            if (logLevel <= 5) {
                String logLine = buildLogLine("E", tag, msg, null);
                writeToFile(logLine);
            }
            Log.e(tag, msg);
        }
    }

    public static void eWithThrowable(String tag, String msg, Throwable tr) {
        if (enabled) {
            if (logLevel <= 5) {
                String logLine = buildLogLine("E", tag, msg, tr);
                writeToFile(logLine);
            }
            // Logcat shows tr's own frames through this wrapper, as the file line does.
            Exception ex = new Exception(tr);
            ex.setStackTrace(tr.getStackTrace());
            ExceptionLogger.logException(tag, msg, ex);
        }
    }

    private static String buildLogLine(String level, String tag, String msg, Throwable tr) {
        StringBuilder logLine = new StringBuilder();
        // A new SimpleDateFormat is made for each call, so no formatter is shared between threads.
        // A line takes the shape "MM-dd HH:mm:ss.SSS: D/Chat(12):hello", followed by a newline.
        SimpleDateFormat smp = new SimpleDateFormat("MM-dd HH:mm:ss.SSS: ");
        String date = smp.format(new Date(System.currentTimeMillis()));
        logLine.append(date).append(level).append('/').append(tag)
                .append("(").append(Thread.currentThread().getId()).append("):");
        if (tr != null) {
            // With a throwable, the line reads tr, a colon, msg, then one frame per line from
            // stackTraceToString.
            logLine.append(tr).append(":").append(msg).append("\n");
            logLine.append(stackTraceToString(tr));
        } else {
            logLine.append(msg);
        }
        logLine.append("\n");
        return logLine.toString();
    }

    private static void writeToFile(String msg) {
        // The lock serializes appends from different threads so lines do not interleave in the
        // file; it is released in the finally block.
        fileLock.lock();
        File logDir = new File(logDirectory);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        final SimpleDateFormat fileMsp = new SimpleDateFormat("yyyy-MM-dd");
        // One file per day, named from the current date, so the first write after midnight starts
        // a new file.
        String logFileName = String.format("log-dongdong_sdk-%s.log",
                fileMsp.format(new Date(System.currentTimeMillis())));
        File logFile = new File(logDir, logFileName);
        FileWriter fw = null;
        try {
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            fw = new FileWriter(logFile, true);
            // buildLogLine already ends with a newline, so each entry is followed by an empty
            // line.
            fw.append(msg + "\n");
            fw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            fileLock.unlock();
        }

    }

    private static StringBuilder stackTraceToString(Throwable tr) {
        StringBuilder result = new StringBuilder();
        if (tr != null) {
            StackTraceElement[] traces = tr.getStackTrace();
            for (StackTraceElement trace : traces) {
                // Each frame becomes Class.method(line) with the file name left out; a frame
                // without line information shows a negative number.
                result.append(trace.getClassName()).append(".").append(trace.getMethodName())
                        .append("(").append(trace.getLineNumber()).append(")");
                result.append("\n");
            }
        }
        return result;
    }

    /**
     * 输出异常及其堆栈到 Logcat
     */
    public static final class ExceptionLogger {
        /**
         * Logs one logcat entry for the exception text and msg, then a separate entry for each
         * frame of ex's stack trace.
         */
        public static void logException(String tag, String msg, Exception ex) {
            Log.e(tag, ex.toString() + ":  [" + msg + "]");
            StackTraceElement[] stackTrace = ex.getStackTrace();
            for (StackTraceElement traceElement : stackTrace) {
                Log.e(tag, "        at\t " + traceElement.toString());
            }
        }
    }

}
