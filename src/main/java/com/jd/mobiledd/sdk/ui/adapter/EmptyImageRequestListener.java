/*
 * Glide request listener that handles no events itself. Both callbacks return false, so Glide
 * carries on with its default handling: the error drawable on failure, or setting the loaded
 * resource on the target.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class EmptyImageRequestListener implements RequestListener<String, GlideDrawable> {
    final ChatAdapter owner;

     EmptyImageRequestListener(ChatAdapter chatadapter) {        
        owner = chatadapter;
    }

    public final boolean onException(Exception exception, String s, Target target, boolean flag) {
        return false;
    }

    public final boolean onResourceReady(GlideDrawable glidedrawable, String s, Target target, boolean flag, boolean flag1) {
        return false;
    }
}
