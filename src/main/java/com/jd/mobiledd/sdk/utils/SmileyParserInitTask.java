/*
 * Runnable that builds a SmileyParser from the stored context and publishes it as the shared
 * instance when the thread pool runs it.
 */
package com.jd.mobiledd.sdk.utils;

import android.content.Context;

final class SmileyParserInitTask implements Runnable {
    final Context context;

    SmileyParserInitTask(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        SmileyParser.instance = new SmileyParser(context, (byte) 0);
    }
}
