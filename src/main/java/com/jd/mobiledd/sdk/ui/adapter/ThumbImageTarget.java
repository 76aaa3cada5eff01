/*
 * Glide target for a sent image row. The ready drawable becomes the background of the holder's
 * image view and is stored on the message's drawable field.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.utils.ImageLoader;

final class ThumbImageTarget extends SimpleTarget<GlideDrawable> {
    final MessageAdapter adapter;
    final MessageAdapter.RightImageViewHolder holder;
    final ChatMessage message;

    ThumbImageTarget(MessageAdapter adapter, MessageAdapter.RightImageViewHolder rightImageViewHolder, ChatMessage chatMessage) {
        super();
        this.adapter = adapter;
        holder = rightImageViewHolder;
        message = chatMessage;
    }

    public final void onResourceReady(GlideDrawable obj, GlideAnimation<? super GlideDrawable> glideAnimation) {
        // The parameter type follows this target being typed for GlideDrawable.
        GlideDrawable glideDrawable = obj;
        ImageLoader.setViewBackground(this.holder.imageView, glideDrawable);
        // After this, the message holds the same drawable instance that the view shows, so the
        // loaded image stays with the message data as well as with the view.
        this.message.drawable = glideDrawable;
    }
}
