/*
 * Reacts to an image download in the chat edit list. onSuccess stores "1" as the message's
 * auto-download flag, clears the holder's overlay, then shows either the broken-image drawable or
 * binds a click to the downloaded file and hands its path to otherHolder. onError stores "0" and
 * posts a download prompt. onFatalError sets download state 3 in memory and in the store and posts
 * an error image.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.VerForDBorUi;
import com.jd.mobiledd.sdk.utils.ImageLoader;
import com.jd.mobiledd.sdk.utils.Logger;

import java.io.File;

final class ChatEditImageDownloadCallback implements ImageLoader.LoadListener{
	
	final ChatEditMessageAdapter adapter;
	
	final BaseMessage message;
	
	/**
	 * Row whose overlay foreground is cleared on success and on fatal error; otherHolder instead
	 * gets the loaded flag and file path.
	 */
	final ChatEditMessageAdapter.ViewHolder holder;
	
	/**
	 * In-memory download state for the message: 0 after a failed load, 3 after a fatal error.
	 */
	final VerForDBorUi verInfo;
	
	final File file;
	
	final boolean autoDownload;
	
	final ChatEditMessageAdapter.ViewHolder otherHolder;
	
	final VerForDBorUi otherVerInfo;
	
	final String imagePath;
	
	final String thumbPath;
	
	/**
	 * 构造函数
	 * @param holder
	 * @param verinfo
	 * @param file
	 */
	ChatEditImageDownloadCallback(ChatEditMessageAdapter adapter, BaseMessage message, 
			ChatEditMessageAdapter.ViewHolder holder, VerForDBorUi verinfo, File file, ChatEditMessageAdapter.ViewHolder otherHolder, VerForDBorUi otherVerInfo, 
			String imagePath, String thumbPath){
		this.adapter = adapter;
		this.message = message;
		this.holder = holder;
		this.verInfo = verinfo;
		this.file = file;
		// autoDownload is fixed to false for every instance.
		this.autoDownload = false;
		this.otherHolder = otherHolder;
		this.otherVerInfo = otherVerInfo;
		this.imagePath = imagePath;
		this.thumbPath = thumbPath;
	}

	@Override
	public final void onProgress() {
		
	}

	@Override
	public final void onSuccess(ImageView asyncImageView, ImageView imageLoading, boolean result) {
		// "1" is passed to the store before the result is checked, so it is sent on failure too.
		adapter.foregroundManager.getUserStore().updateImageAutoDownLoadYes(message.msg_id, "1");
		adapter.postImageUpdate(imageLoading);
		holder.imageOverlay.setForeground(null);
		// A false result resets downloadState to 0 and shows the broken-image drawable; true loads
		// from the file and marks the other holder loaded. The list is redrawn either way.
		if (!result) {
			verInfo.downloadState = 0;
			asyncImageView.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
		} else {
			// autoDownload is always false here, and the state passed is verInfo's current
			// downloadState, which this path leaves unchanged.
			ChatEditMessageAdapter.setImageClickListener(adapter, asyncImageView, message, file.getAbsolutePath(), autoDownload, verInfo.downloadState);
			otherHolder.imageLoaded = true;
			otherHolder.imagePath = file.getAbsolutePath();
			Logger.d("viewHolderFinal.ImagefilePath = ", otherHolder.imagePath);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onError(ImageView imageView, ImageView imageOverlay, TextView textView) {
		// Unlike the other two callbacks, onError leaves the holder's overlay foreground and
		// downloadState as they are.
		adapter.postImageUpdate(imageOverlay);
		JdImSdkWrapper.updateImageAutoDownLoadByMsgId("0", message.msg_id);
		// The prompt is posted with runOnUiThread so its view changes run on the main thread.
		adapter.activity.runOnUiThread(new DownloadPromptRunnable(this, imageView, textView));
	}

	@Override
	public final void onFatalError(final ImageView imageView, final ImageView imageOverlay, final TextView textView) {
		adapter.postImageUpdate(imageOverlay);
		holder.imageOverlay.setForeground(null);
		// State 3 goes both to verInfo and, as the string "3", to the store, so the in-memory row
		// and the stored message carry the same state.
		verInfo.downloadState = 3;
		adapter.foregroundManager.getUserStore().updateChatMsgDownLoadState(message.msg_id, "3");
		try {
			adapter.activity.runOnUiThread(new ErrorImageRunnable(this, imageView, textView));
		} catch (Exception err) {
		}
	}
}
