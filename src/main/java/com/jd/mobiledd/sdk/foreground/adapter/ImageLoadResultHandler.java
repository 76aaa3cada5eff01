/*
 * Receives the result of loading one chat image and updates the row, the message and the user
 * store. A success call marks the key as auto-downloaded. If the load worked, it binds the image
 * click to the local file and records the path on the holder; otherwise it shows the broken-image
 * drawable. A plain error resets the auto-download flag and turns the image into a download button
 * through ShowDownloadButtonTask. A fatal error stores downloadState 3 in memory and in the store,
 * then shows the error through ShowDownloadErrorTask.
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

final class ImageLoadResultHandler implements ImageLoader.LoadListener {
    final File file;
    final String key;
    final String url;
    final boolean autoPlay;
    final VerForDBorUi message;
    final VerForDBorUi message2;
    final BaseMessage baseMessage;
    final HistoryMessageAdapter.ViewHolder viewHolder;
    /**
     * viewHolderCopy takes the load result and is reused by the retry click; viewHolder is used
     * for the overlay.
     */
    final HistoryMessageAdapter.ViewHolder viewHolderCopy;
    final HistoryMessageAdapter adapter;

    ImageLoadResultHandler(HistoryMessageAdapter adapter, String key, HistoryMessageAdapter.ViewHolder viewHolder, VerForDBorUi message, File file, boolean autoPlay, BaseMessage baseMessage, HistoryMessageAdapter.ViewHolder viewHolderCopy, VerForDBorUi message2, String url) {
        this.adapter = adapter;
        this.key = key;
        this.viewHolder = viewHolder;
        this.message = message;
        this.file = file;
        this.autoPlay = autoPlay;
        this.baseMessage = baseMessage;
        this.viewHolderCopy = viewHolderCopy;
        this.message2 = message2;
        this.url = url;
    }

    @Override
    public void onProgress() {
    }

    @Override
    public void onSuccess(ImageView imageView, ImageView imageView2, boolean success) {
        // This runs before success is read, so both outcomes store "1" for this key.
        this.adapter.sdkSession.getUserStore().updateImageAutoDownLoadYesByContent(this.key, "1");
        this.adapter.updateImageOnUiThread(imageView2);
        // The overlay's foreground is cleared on every success call, including the broken-image
        // case.
        this.viewHolder.chatImageOverlay.setForeground(null);
        if (!success) {
            // 0 is also the value the retry click sets before downloading again.
            this.message.downloadState = 0;
            imageView.setImageResource(R.drawable.jd_dongdong_sdk_default_image_broke);
        } else {
            this.adapter.bindImageClick(imageView, this.file.getAbsolutePath(), null, this.autoPlay, this.message.downloadState, this.key, null, this.baseMessage);
            this.viewHolderCopy.imageLoaded = true;
            this.viewHolderCopy.chatImagePath = this.file.getAbsolutePath();
            Logger.d("viewHolderFinal.ImagefilePath = ", this.viewHolderCopy.chatImagePath);
        }
        // notifyDataSetChanged makes visible rows rebind, so they pick up the new downloadState,
        // imageLoaded and chatImagePath.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(ImageView imageView, ImageView imageView2, TextView textView) {
        this.adapter.updateImageOnUiThread(imageView2);
        // The static helper takes the value first and the key second, the reverse of
        // updateImageAutoDownLoadYesByContent.
        JdImSdkWrapper.updateImageAutoDownLoadByContent("0", this.key);
        // downloadState is not changed on this path. It keeps its value until the retry click
        // resets it to 0.
        this.adapter.activity.runOnUiThread(new ShowDownloadButtonTask(this, imageView, textView));
    }

    @Override
    public void onFatalError(ImageView imageView, ImageView imageView2, TextView textView) {
        this.adapter.updateImageOnUiThread(imageView2);
        this.viewHolder.chatImageOverlay.setForeground(null);
        // The in-memory 3 matches the string "3" written to the store on the next line.
        this.message.downloadState = 3;
        this.adapter.sdkSession.getUserStore().updateChatMsgDownLoadState(this.baseMessage.msg_id, "3");
        this.adapter.activity.runOnUiThread(new ShowDownloadErrorTask(this, imageView, textView));
    }
}
