/*
 * Opens the image preview for a chat image. On click, the adapter builds an ImageInfo list from
 * the stored message and path. startImagePreview then launches it from the adapter's activity,
 * passing pendingCount and the preview flag.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;

import com.jd.mobiledd.sdk.foreground.activity.ActivityImagePreview;
import com.jd.mobiledd.sdk.message.BaseMessage;

import java.util.ArrayList;

final class ImageClickListener implements View.OnClickListener{
	final ChatEditMessageAdapter adapter;
	
    final BaseMessage message;
    
    final String imagePath;
    
    final String imageUrl;
    
    final String thumbnailUrl;
    
    final boolean previewFlag;

    /**
     * 构造函数
     * 
     * 保存父类实例
     */
	ImageClickListener(ChatEditMessageAdapter adapter, BaseMessage message, String imagePath, boolean previewFlag){
		this.adapter = adapter;
		this.message = message;
		this.imagePath = imagePath;
		// The only constructor leaves both URLs null, so buildImageList gets just the message and
		// the local path as sources.
		this.imageUrl = null;
		this.thumbnailUrl = null;
		this.previewFlag = previewFlag;
	}

	@Override
	public final void onClick(final View v) {
		ArrayList<ActivityImagePreview.ImageInfo> images = adapter.buildImageList(this.message, imagePath, this.imageUrl, thumbnailUrl);
		ChatEditMessageAdapter.startImagePreview(this.adapter.activity, images, this.adapter.pendingCount, previewFlag);
	}
}
