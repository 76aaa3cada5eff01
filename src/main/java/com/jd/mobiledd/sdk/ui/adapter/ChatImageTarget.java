/*
 * Glide target for a left-side chat image. When the drawable finishes loading, it is set as the
 * background of the holder's chatImage view and also stored on the chat message.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.utils.ImageLoader;

 final class ChatImageTarget extends SimpleTarget<GlideDrawable> {
    final ChatMessage message;
    final ChatAdapter.ImageLeftViewHolder holder;
    final ChatAdapter owner;

     ChatImageTarget(ChatAdapter chatadapter, ChatAdapter.ImageLeftViewHolder imageleftviewholder, ChatMessage chatmessage) {
                
        owner = chatadapter;
        holder = imageleftviewholder;
        message = chatmessage;
    }

    public final void onResourceReady(GlideDrawable glidedrawable, GlideAnimation glideanimation) {
        ImageLoader.setViewBackground(holder.chatImage, glidedrawable);
        // The drawable is kept on the message rather than the holder, so it stays with the data
        // when the holder is recycled for another row.
        message.drawable = glidedrawable;
    }
}
