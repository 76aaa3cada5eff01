/*
 * Turns an uncaught exception into a shortened text trace, logs it, shuts the SDK down and ends
 * the process. uncaughtException calls handleException, which builds the text with
 * formatException. formatException puts exceptionHeader first and then calls appendTrace, which
 * walks the cause chain recursively, writes frames through appendElement and keeps the result near
 * 2048 characters. recordMessage keeps the last five messages in static state that every instance
 * shares.
 */
package com.jd.mobiledd.sdk;

import com.jd.mobiledd.sdk.utils.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.Queue;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static String TAG = CrashHandler.class.getSimpleName();

    private static StringBuffer exceptionHeader = new StringBuffer();
    private static StringBuffer logBuffer = new StringBuffer();
    /**
     * Holds at most five messages, because recordMessage polls the oldest once the size reaches
     * five.
     */
    private static Queue<String> recentMessages = new LinkedList<String>();
    private static String lastTag = null;
    /**
     * appendTrace looks for frames whose class name contains this string to decide which deeper
     * frames of the root cause it keeps.
     */
    private static String packagePrefix = "com.jd.im.person";

    /**
     * Any failure while updating the queue is printed and swallowed. logBuffer is cleared and
     * lastTag is stored whether or not the queue update worked.
     */
    public static void recordMessage(String tag, String msg) {
        try {

            if (recentMessages.size() >= 5) {
                recentMessages.poll();
            }

            recentMessages.offer(msg);

        } catch (Throwable t) {
            System.out.println(t.getMessage());
        }

        logBuffer.setLength(0);
        lastTag = tag;
    }

    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * handleException returns false only for a null throwable, so only then is defaultHandler
     * called, or, if none is set, the process exits after a three-second sleep. For a non-null
     * throwable, handleException itself exits the process.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger.e(TAG, "uncaughtException() >>> throwable is " + throwable.toString());
        boolean handled = handleException(throwable);

        if (!handled) {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            } else {
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    Logger.e(TAG, "uncaughtException() >>> error is " + e.toString());
                }
                exitApp();
            }
        }
    }

    /**
     * Returns false for null so the caller can fall back. Otherwise the process exits before true
     * is returned.
     */
    private boolean handleException(Throwable ex) {
        Logger.e(TAG, "handleException(Throwable ex) >>> ex is " + ex);
        if (ex == null) {
            return false;
        }

        String error = formatException(ex);
        Logger.e(TAG, "handleException(Throwable ex) >>> error is " + error);
        exitApp();
        return true;
    }

    /**
     * The SDK wrapper quits before the process is killed. System.exit(10) runs only if killProcess
     * returns. Exceptions are printed, not rethrown.
     */
    private static void exitApp() {
        Logger.e(TAG, "exit() >>>");
        try {
            JdImSdkWrapper.quit(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If building the trace throws, the stack trace of that new failure is returned in place of
     * the original exception.
     */
    private static String formatException(Throwable e) {
        Logger.e(TAG, "resolve(Throwable e) >>> the original exception is " + e.toString());
        StringBuffer sb = new StringBuffer();
        try {
            sb.append(exceptionHeader.toString());

            appendTrace(e, sb, true);

            Logger.e(TAG, "resolve(Throwable e) >>> exception size is " + sb.length());
            Logger.e(TAG, "resolve(Throwable e) >>> exception is " + sb.toString());
            return sb.toString();
        } catch (Exception e1) {
            StringWriter wr = new StringWriter();
            e1.printStackTrace(new PrintWriter(wr));
            return wr.toString();
        }
    }

    /**
     * Only the top-level throwable (isFirst) and the root cause write frames of their own.
     * Intermediate wrappers just recurse into their cause. Each level builds its text in
     * recentTrace, nested causes included, and only then appends it to trace within the cap.
     */
    private static void appendTrace(Throwable cause, StringBuffer trace, boolean isFirst) {
        if (cause == null) return;

        StringBuffer recentTrace = new StringBuffer();

        if (isFirst || cause.getCause() == null) { // 原始异常信息
            recentTrace.append(cause.toString()).append("-");

            // The first three frames are always written. For a root cause, if frame 1 matches
            // packagePrefix, recordLine becomes 3 and every frame from index 3 on is kept. If the
            // first match is at index 7, frames 3 to 6 are skipped and 7 onward are kept.
            int recordLine = -1;
            for (int n = 0; n < cause.getStackTrace().length; n++) {
                if (n < 3) {
                    appendElement(n, cause.getStackTrace(), recentTrace);

                    if (cause.getStackTrace()[n].getClassName().contains(packagePrefix)) {
                        recordLine = 3;
                    }
                    continue;
                }

                // A throwable that has a cause keeps only its first three frames, and its cause
                // supplies the rest through the recursive call below.
                if (cause.getCause() != null) {
                    break;
                }

                if (recordLine == -1) {
                    if (cause.getStackTrace()[n].getClassName().contains(packagePrefix)) {
                        recordLine = n;
                        appendElement(n, cause.getStackTrace(), recentTrace);
                    }
                } else {
                    if (cause.getCause() != null) { // 非末尾
                        break;
                    }

                    if (n >= recordLine) {
                        appendElement(n, cause.getStackTrace(), recentTrace);
                    }
                }
            }

            if (cause.getCause() != null) {
                appendTrace(cause.getCause(), recentTrace, false);
            } else {
                // Root cause with no packagePrefix frame at all: every frame from index 3 on is
                // kept as well.
                if (recordLine == -1) {
                    Logger.v(TAG, "resolveCause(Throwable cause, StringBuffer sb, boolean isFirst) >>> recordLine is -1");
                    for (int n = 3; n < cause.getStackTrace().length; n++) {
                        appendElement(n, cause.getStackTrace(), recentTrace);
                    }
                }
            }
        } else { // 被包装过的异常信息
            appendTrace(cause.getCause(), recentTrace, false);
        }

        // Caps trace near 2048 chars and keeps the tail of an oversized piece. Example: trace
        // holds 1000 and recentTrace 1500 chars, so remainLength is 1047 and substring(453)
        // adds 1047 chars.
        int remainLength = 2048 - trace.length() - 1;
        if (remainLength > 0) {
            if (recentTrace.length() > remainLength) {
                trace.append(recentTrace.substring(recentTrace.length() - remainLength));
            } else {
                trace.append(recentTrace);
            }
        }
    }

    /**
     * Writes one frame as class.method(line) followed by a newline.
     */
    private static void appendElement(int index, StackTraceElement[] stackTrace, StringBuffer recentTrace) {
        recentTrace.append(stackTrace[index].getClassName() + "." + stackTrace[index].getMethodName() + "(" + stackTrace[index].getLineNumber() + ")\n");
    }

}
