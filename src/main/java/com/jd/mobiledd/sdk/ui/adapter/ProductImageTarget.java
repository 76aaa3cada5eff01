/*
 * Glide target for right-side chat images, working the same way as ChatImageTarget. When loading
 * finishes, it sets the drawable as the background of the ImageRightViewHolder's chatImage and
 * stores it on the message.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.utils.ImageLoader;

 final class ProductImageTarget extends SimpleTarget<GlideDrawable> {
    final ChatMessage message;
    final ChatAdapter.ImageRightViewHolder holder;
    final ChatAdapter owner;

     ProductImageTarget(ChatAdapter chatadapter, ChatAdapter.ImageRightViewHolder imagerightviewholder, ChatMessage chatmessage) {
                
        owner = chatadapter;
        holder = imagerightviewholder;
        message = chatmessage;
    }

    public final void onResourceReady(GlideDrawable glidedrawable, GlideAnimation glideanimation) {
        ImageLoader.setViewBackground(holder.chatImage, glidedrawable);
        // Keeping the drawable on the message ties it to the data rather than to the recyclable
        // holder.
        message.drawable = glidedrawable;
    }
}
