/*
 * Reacts to the outcome of a chat image download. On success it stores auto-download "1" and
 * either shows the image with a preview click or, when nothing loaded, a broken-image icon. On a
 * plain error it stores "0" and posts ShowDownloadPromptRunnable so the user can tap to retry. On
 * a fatal error it sets and stores download state 3 and posts ShowErrorRunnable. The holder/ver
 * pair is the row being updated, while otherHolder/otherVer is the pair RetryDownloadClickListener
 * passes back into downloadImage.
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

final class ImageDownloadCallback implements ImageLoader.LoadListener {
	final ChatMessageAdapter.ViewHolder holder;
	/**
	 * Receives the loaded path and flag on success, and fills both holder slots when a retry runs.
	 */
	final ChatMessageAdapter.ViewHolder otherHolder;
	final BaseMessage message;
	final ChatMessageAdapter adapter;
	final VerForDBorUi ver;
	final String url;
	final File file;
	final String filePath;
	final VerForDBorUi otherVer;
	final boolean autoDownload;
	
	ImageDownloadCallback(ChatMessageAdapter adapter, BaseMessage msg, ChatMessageAdapter.ViewHolder holder, VerForDBorUi verForDBorUi, File file, boolean autoDownload, ChatMessageAdapter.ViewHolder viewHolderFinal, VerForDBorUi verForDBorUiFinal, String url, String path) {
		this.adapter = adapter;
		this.message = msg;
		this.holder = holder;
		this.ver = verForDBorUi;
		this.file = file;
		this.autoDownload = autoDownload;
		this.otherHolder = viewHolderFinal;
		this.otherVer = verForDBorUiFinal;
		this.url = url;
		this.filePath = path;
	}
	
	@Override
    public final void onProgress() {
    }

	@Override
    public final void onSuccess(ImageView imageView, ImageView progressBar, boolean loaded) {
        adapter.session.getUserStore().updateImageAutoDownLoadYes(message.msg_id, "1");
        ChatMessageAdapter.hideLoadingImage(adapter, progressBar);
        holder.chatImageOverlay.setForeground(null);
        if (!loaded) {
            // 0 is the same state RetryDownloadClickListener sets before it downloads again.
            ver.downloadState = 0;
            imageView.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
        }
        else {
            // Tapping the image then opens the preview using the saved file's absolute path and
            // the current download state.
            ChatMessageAdapter.bindImagePreviewClick(adapter, imageView, message, file.getAbsolutePath(), autoDownload, ver.downloadState);
            // These two fields record on otherHolder that the image is on disk and where it is.
            otherHolder.imageLoaded = true;
            otherHolder.imagePath = file.getAbsolutePath();
            Logger.d("viewHolderFinal.ImagefilePath = ", otherHolder.imagePath);
        }
        // The list is refreshed on every success, whether or not the image loaded.
        adapter.notifyDataSetChanged();
    }
    
	@Override
    public final void onError(ImageView imageView, ImageView progressBar, TextView textView) {
        ChatMessageAdapter.hideLoadingImage(adapter, progressBar);
        // Unlike the other two outcomes, this write goes through JdImSdkWrapper, and the overlay
        // is cleared later inside the posted runnable.
        JdImSdkWrapper.updateImageAutoDownLoadByMsgId("0", message.msg_id);
        adapter.activity.runOnUiThread(new ShowDownloadPromptRunnable(this, imageView, textView));
    }

	@Override
    public final void onFatalError(ImageView imageView, ImageView progressBar, TextView textView) {
        ChatMessageAdapter.hideLoadingImage(adapter, progressBar);
        holder.chatImageOverlay.setForeground(null);
        // State 3 is kept in memory on ver and also written to the stored message as the string
        // "3".
        ver.downloadState = 3;
        adapter.session.getUserStore().updateChatMsgDownLoadState(message.msg_id, Integer.toString(3));
        adapter.activity.runOnUiThread(new ShowErrorRunnable(this, imageView, textView));
    }
}
