/*
 * Handles uncaught exceptions by building a trimmed stack-trace text and starting an ErrorActivity
 * that carries the trace, the device id and recent page history. It then shuts the process down.
 * Callers record page history through resetErrorInfo, which keeps the last five page entries and
 * the latest intent text in static fields; handleException later drains them. resolve and
 * resolveCause walk the cause chain, keeping the first frames of the outer throwable plus frames
 * of the innermost cause, and cap the text near 2048 characters by dropping its head. The default
 * handler captured in the constructor is used only when handling returns false.
 */
package com.jd.mobiledd.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jd.mobiledd.sdk.foreground.activity.ErrorActivity;
import com.jd.mobiledd.sdk.utils.DeviceInfo;
import com.jd.mobiledd.sdk.utils.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.LinkedList;
import java.util.Queue;

public class JdUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static String TAG = JdUncaughtExceptionHandler.class.getSimpleName();
    protected final static String ERROR_MAIL = "";

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context context = null;
    // if you want to config your error log info,edit here.
    private static StringBuffer errorDataBuffer = new StringBuffer();
    /**
     * Holds at most five page descriptions, oldest first. resetErrorInfo adds to it and
     * handleException empties it.
     */
    private static Queue<String> mPageNameQueue = new LinkedList<String>();
    /**
     * Cleared by resetErrorInfo, then filled once by handleException just before the error
     * activity starts.
     */
    private static StringBuffer pageErrorDataBuffer = new StringBuffer();
    /**
     * Latest intent text from resetErrorInfo; if it was never set, null is appended as the text
     * "null".
     */
    private static String mIntentInfo = null;

    /**
     * Number of leading frames always printed for the outer throwable and for the innermost cause.
     */
    private static int FRIST_LINE = 3;
    /**
     * Class-name substring that resolveCause uses to find the first frame of interest after the
     * leading frames.
     */
    private static String KEYWORD = "com.jd.im.person";
    /**
     * Upper bound on the trace text; the budget check in resolveCause subtracts one more from it.
     */
    private static final int MAX_LOG_LENGTH = 2048;

    public JdUncaughtExceptionHandler(Context c) {
        Logger.e(TAG, "JdUncaughtExceptionHandler() ------>," + c);
        context = c;
        // Only records the current default handler; the constructor does not install this one.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void resetErrorInfo(String intentInfo, String currentPageInfo) {
        try {
            // Drops the oldest entry once five are held, so the queue never exceeds five: with A
            // to E stored, adding F leaves B to F.
            if (mPageNameQueue.size() >= 5) {
                mPageNameQueue.poll();
            }
            mPageNameQueue.offer(currentPageInfo);
        } catch (Throwable e) {
            System.out.println(e.getMessage());
        }
        // Clears text left from an earlier report so the next one starts empty.
        pageErrorDataBuffer.setLength(0);
        mIntentInfo = intentInfo;
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.e(TAG, "uncaughtException() ------>," + ex.toString());
        // handleException returns false only for a null throwable, so the fallback below runs only
        // in that case.
        if (!handleException(ex)) {
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(thread, ex);
            } else {
                try {
                    // With no earlier handler, waits three seconds before shutting down.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    Logger.eWithThrowable(TAG, "uncaughtException->Error : ", e);
                }
                exit();
            }
        }
    }

    private void exit() {
        Logger.e(TAG, "exit()  ----->");
        try {
            // Finishes every tracked activity before quitting the SDK and killing the process. Any
            // exception in this sequence is printed and swallowed.
            for (Activity activity : BaseApplication.getInstance().activities) {
                activity.finish();
            }
            JdImSdkWrapper.quit(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean handleException(Throwable ex) {
        Logger.e(TAG, "handleException  -----> ex: " + ex);
        if (ex == null) {
            return false;
        }
        final String error = JdUncaughtExceptionHandler.resolve(ex);
        Logger.e(TAG, error);
        Logger.e(TAG, "handleException  -----> ErrorActivity.class ");
        Intent intent = new Intent(context, ErrorActivity.class);
        intent.putExtra(Intent.EXTRA_TEXT, error);
        // NEW_TASK is required to start an activity from a context that may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            pageErrorDataBuffer.append("page info:");
            // poll removes each entry, so the page history is emptied. Pages A, B, C become "page
            // info:A>>B>>C\n", and an empty queue adds only the prefix.
            int len = mPageNameQueue.size();
            for (int i = 0; i < len; i++) {
                if (i < len - 1) {
                    pageErrorDataBuffer.append(mPageNameQueue.poll() + ">>");
                } else {
                    pageErrorDataBuffer.append(mPageNameQueue.poll() + "\n");
                }
            }
            pageErrorDataBuffer.append(mIntentInfo);
            intent.putExtra("user", DeviceInfo.getDeviceId(BaseApplication.getInstance()));
            intent.putExtra("currentPageInfo", pageErrorDataBuffer.toString());
            intent.putExtra("crashStack", error);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // exit runs whether or not starting the activity succeeded.
        exit();
        return true;
    }

    public static String resolve(Throwable e) {
        Logger.e(TAG, "JdUncaughtExceptionHandler->The original Exception: " + e.toString());
        String s;
        try {
            StringBuffer exceptionString = new StringBuffer();
            // Whatever errorDataBuffer holds is placed before the trace text.
            exceptionString.append(errorDataBuffer.toString());
            resolveCause(e, exceptionString, true);
            Logger.e(TAG, "JdUncaughtExceptionHandler->size = " + exceptionString.length());
            Logger.e(TAG, exceptionString.toString());
            s = exceptionString.toString();
        } catch (Exception ex) {
            // If building the text fails, the full stack trace of that failure is returned
            // instead.
            Writer w = new StringWriter();
            ex.printStackTrace(new PrintWriter(w));
            s = w.toString();
        }
        return s;
    }

    private static void resolveCause(Throwable cause, StringBuffer sb,
                                     boolean isFirst) {
        if (cause != null) {
            StringBuffer temp = new StringBuffer();
            // Only the outermost throwable and the innermost cause print their message and frames;
            // a middle cause just recurses deeper and adds nothing itself.
            if (isFirst || cause.getCause() == null) {
                temp.append(cause.toString());
                temp.append("-");
                StackTraceElement[] stack = cause.getStackTrace();
                int recordLine = -1;
                for (int i = 0; i < stack.length; i++) {
                    // The first FRIST_LINE frames are always printed. A KEYWORD hit among them
                    // sets recordLine, so every later frame of the innermost cause is printed too.
                    if (i < FRIST_LINE) {
                        addExceptionString(i, stack, temp);
                        if (stack[i].getClassName().contains(KEYWORD)) {
                            recordLine = FRIST_LINE;
                        }
                        continue;
                    }
                    // A throwable with a cause stops after its leading frames. For the innermost
                    // cause, frames between the leading ones and the first KEYWORD frame are
                    // skipped: with 10 frames and KEYWORD first at index 6, frames 0, 1, 2 and 6
                    // to 9 are printed.
                    if (cause.getCause() == null) {
                        if (recordLine == -1) {
                            if (stack[i].getClassName().contains(KEYWORD)) {
                                recordLine = i;
                                addExceptionString(i, stack, temp);
                            }
                        } else if (cause.getCause() == null) {
                            if (i >= recordLine) {
                                addExceptionString(i, stack, temp);
                            }
                        }
                    } else {
                        break;
                    }
                }
                if (cause.getCause() != null) {
                    // The cause's text is appended into temp after this throwable's lines, so it
                    // shares temp's budget.
                    resolveCause(cause.getCause(), temp, false);
                } else {
                    if (recordLine == -1) {
                        Logger.v(TAG, "JdUncaughtExceptionHandler->recordLine == -1recordLine == -1");
                        // No KEYWORD frame was found, so frames from index FRIST_LINE onward
                        // are printed.
                        for (int x = FRIST_LINE; x < stack.length; x++) {
                            addExceptionString(x, stack, temp);
                        }
                    }
                }
            } else {
                resolveCause(cause.getCause(), temp, false);
            }
            // Nested causes are appended to temp first, so this budget covers the whole chain.
            // With sb empty and temp at 3000 chars, maxLenth is 2047. The appended text is then
            // temp[953..2999], 2047 chars, dropping the head.
            int maxLenth = MAX_LOG_LENGTH - sb.length() - 1;
            // Once sb already holds 2047 or more characters, this level adds nothing.
            if (maxLenth < 1) {
                return;
            }
            if (temp.length() > maxLenth) {
                sb.append(temp.substring(temp.length() - maxLenth,
                        temp.length()));
            } else {
                sb.append(temp);
            }
        }
    }

    private static void addExceptionString(int index,
                                           StackTraceElement[] stack, StringBuffer sb) {
        // Each frame becomes one line, such as pkg.Cls.method(42).
        sb.append(stack[index].getClassName() + "."
                + stack[index].getMethodName() + "("
                + stack[index].getLineNumber() + ")" + "\n");
    }

}
