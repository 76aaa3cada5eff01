/*
 * Runnable that loads smileys into ChatFragment from the smiley zip file, which it resolves
 * through the SDK's application context. When that context is null, it uses the fragment's
 * activity instead.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.content.Context;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.utils.StorageUtils;

final class ChatInitRunnable implements Runnable {
    final ChatFragment fragment;

    ChatInitRunnable(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public final void run() {
        Context applicationContext = JdImSdkWrapper.appContext() != null ? JdImSdkWrapper.appContext() : this.fragment.getActivity();
        this.fragment.loadSmileys(StorageUtils.getSmileyZipFile(applicationContext));
    }
}
