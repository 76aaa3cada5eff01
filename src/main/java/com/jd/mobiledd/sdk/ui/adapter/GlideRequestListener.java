/*
 * Glide request listener whose two callbacks return false, so Glide keeps its default handling. On
 * failure it applies its error placeholder, and on success it sets the loaded drawable on the
 * target itself.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class GlideRequestListener implements RequestListener<String, GlideDrawable> {

    GlideRequestListener(MessageAdapter messageAdapter) {
        this.holder = messageAdapter;
    }

    @Override
    public final boolean onException(Exception exception, String model, Target<GlideDrawable> target, boolean z) {
        return false;
    }

    @Override
    public final boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean z, boolean z2) {
        return false;
    }

    final MessageAdapter holder;
}
