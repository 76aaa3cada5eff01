/*
 * Glide request listener whose callbacks do nothing: both return false, which tells Glide the
 * event was not handled, so it goes on to deliver the resource or the failure to the target as
 * usual.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class NoopImageRequestListener implements RequestListener<String, GlideDrawable> {
    final ChatMessageAdapter adapter;

    NoopImageRequestListener(ChatMessageAdapter adapter) {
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
