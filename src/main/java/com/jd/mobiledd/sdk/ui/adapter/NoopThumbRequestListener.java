/*
 * Glide request listener that observes nothing: onException and onResourceReady both return false,
 * so Glide keeps its default handling and passes the result or failure on to the target.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class NoopThumbRequestListener implements RequestListener<String, GlideDrawable> {

    final ChatMessageAdapter adapter;

    NoopThumbRequestListener(ChatMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onException(Exception e, String url, Target<GlideDrawable> target,
                                     boolean isFirstResource) {
        return false;
    }

    @Override
    public final boolean onResourceReady(GlideDrawable resource,
                                         String url, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        return false;
    }
}
