/*
 * Glide request listener for string-keyed image loads that watches without stepping in: both
 * callbacks return false, so Glide carries on with its default handling.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class ImageLoadListener implements RequestListener<String, GlideDrawable> {
    final MessageAdapter adapter;

    ImageLoadListener(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    public final boolean onException(Exception exc, String obj, Target target, boolean z) {
        // Returning false leaves the failure to Glide, so the target's own error handling still
        // runs.
        return false;
    }

    public final boolean onResourceReady(GlideDrawable obj, String obj2, Target target, boolean z, boolean z2) {
        return false;
    }
}
