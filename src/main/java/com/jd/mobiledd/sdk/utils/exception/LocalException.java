/*
 * Checked exception with no members of its own; only the default constructor exists.
 */
package com.jd.mobiledd.sdk.utils.exception;

public class LocalException extends Exception {
}
