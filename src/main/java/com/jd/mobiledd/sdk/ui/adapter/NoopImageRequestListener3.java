/*
 * Glide request listener whose callbacks do nothing and return false. A failed load therefore
 * falls back to Glide's own error handling, and a successful one is delivered to the target as
 * usual.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class NoopImageRequestListener3 implements RequestListener<String, GlideDrawable> {
    final ChatAdapter owner;

     NoopImageRequestListener3(ChatAdapter adapter) {        
        owner = adapter;
    }

    @Override
    public final boolean onException(Exception exception, String s, Target<GlideDrawable> target, boolean flag) {
        return false;
    }

    @Override
    public final boolean onResourceReady(GlideDrawable glidedrawable, String s, Target<GlideDrawable> target, boolean flag, boolean flag1) {
        return false;
    }
}
