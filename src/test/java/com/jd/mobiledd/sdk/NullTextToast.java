package com.jd.mobiledd.sdk;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens build their one reused toast with Toast.makeText(context, null, ...) and set the
 * text later, which Android allows; Robolectric's toast shadow fails on the null text, so tests
 * that read toasts see them through this shadow (robolectric.properties names it for every test).
 */
@Implements(Toast.class)
public class NullTextToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
