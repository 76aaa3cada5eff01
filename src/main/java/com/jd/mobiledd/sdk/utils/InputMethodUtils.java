/*
 * Opens and closes the soft keyboard through the activity's InputMethodManager.
 */
package com.jd.mobiledd.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard.
 */
public final class InputMethodUtils {

    public static void showImm(Activity activity, EditText editText) {
        // Focus is requested first so the keyboard has an editor to attach to.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideImm(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window will do, since only its window token is used. The 0 passes no
        // hide flags.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
