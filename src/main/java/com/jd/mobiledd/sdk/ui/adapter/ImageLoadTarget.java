/*
 * Glide target for a received image row. When the drawable is ready, it is set as the background
 * of the holder's image view and stored on the message's drawable field, so the row and the
 * message hold the same loaded drawable.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.utils.ImageLoader;

final class ImageLoadTarget extends SimpleTarget<GlideDrawable> {
    final MessageAdapter adapter;
    final MessageAdapter.LeftImageViewHolder holder;
    final ChatMessage message;

    ImageLoadTarget(MessageAdapter adapter, MessageAdapter.LeftImageViewHolder leftImageViewHolder, ChatMessage chatMessage) {
        super();
        this.adapter = adapter;
        holder = leftImageViewHolder;
        message = chatMessage;
    }

    public final void onResourceReady(GlideDrawable obj, GlideAnimation glideAnimation) {
        GlideDrawable glideDrawable = (GlideDrawable) obj;
        ImageLoader.setViewBackground(holder.imageView, glideDrawable);
        // Storing the drawable on the message keeps the loaded image with the data as well as on
        // the view.
        message.drawable = glideDrawable;
    }
}
