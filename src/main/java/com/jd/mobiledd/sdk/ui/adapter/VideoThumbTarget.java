/*
 * Glide target that, when a drawable is ready, sets it as the background of a right-side image
 * holder's image view and stores it in message.drawable. Only the success callback is overridden,
 * so nothing here reacts to a failed load.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.utils.ImageLoader;

class VideoThumbTarget extends SimpleTarget<GlideDrawable> {
    final ChatMessageAdapter adapter;

    final ChatMessageAdapter.RightImageViewHolder holder;
    final ChatMessage message;


    VideoThumbTarget(ChatMessageAdapter adapter, ChatMessageAdapter.RightImageViewHolder holder, ChatMessage message) {
        this.adapter = adapter;
        this.holder = holder;
        this.message = message;
    }

    public final void onResourceReady(GlideDrawable resource, GlideAnimation glideAnimation) {
        ImageLoader.setViewBackground(holder.image, resource);
        message.drawable = resource;
    }
}
