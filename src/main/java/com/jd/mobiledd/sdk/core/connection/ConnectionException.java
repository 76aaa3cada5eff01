/*
 * Checked exception for connection failures that carries an optional ErrorInfo and a nested cause
 * kept in its own field; the print and string methods append that cause, and the message falls
 * back to the ErrorInfo text.
 */
package com.jd.mobiledd.sdk.core.connection;

import com.jd.mobiledd.sdk.storage.ErrorInfo;

import java.io.PrintStream;
import java.io.PrintWriter;

public final class ConnectionException extends Exception {

    private ErrorInfo info = null;
    private Throwable cause = null;

    public ConnectionException() {
        super();
    }

    public ConnectionException(String message, ErrorInfo info, Throwable cause) {
        super(message);
        this.info = info;
        this.cause = cause;
    }

    public final void printStackTrace() {
        printStackTrace(System.err);
    }

    public final void printStackTrace(PrintStream out) {
        super.printStackTrace(out);
        if (cause != null) {
            out.println("Nested Exception: ");
            cause.printStackTrace(out);
        }
    }

    public final void printStackTrace(PrintWriter out) {
        super.printStackTrace(out);
        if (cause != null) {
            out.println("Nested Exception: ");
            cause.printStackTrace(out);
        }
    }

    /**
     * Returns the message given at construction; only when it is null and an ErrorInfo exists is
     * the ErrorInfo's text used, so the no-argument form yields null.
     */
    public final String getMessage() {
        String msg = super.getMessage();
        if (msg == null && info != null) {
            return info.toString();
        } else {
            return msg;
        }
    }

    public final String toString() {
        StringBuilder buf = new StringBuilder();
        String msg = super.getMessage();
        if (msg != null) {
            buf.append(msg).append(": ");
        }
        if (info != null) {
            buf.append(info);
        }
        if (cause != null) {
            buf.append("\n  -- caused by: ").append(cause);
        }
        return buf.toString();
    }

}
