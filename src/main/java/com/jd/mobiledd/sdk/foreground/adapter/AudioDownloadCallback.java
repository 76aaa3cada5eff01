/*
 * Reacts to audio download events for a chat row's ImageView: it shows and animates a loading
 * image while the download runs, then puts back the placeholder icon on success, failure or
 * cancel. On success it builds an AudioClipPlayer for the string the downloader reports, attaches
 * an AudioDownloadPlayCallback that reads this object's autoPlay and uiState, and starts playback.
 * The placeholder resource and both flags are fixed at construction and shared with that play
 * callback.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.widget.ImageView;
import android.widget.Toast;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.audio.AudioClipPlayer;
import com.jd.mobiledd.sdk.foreground.audio.AudioDownloader;
import com.jd.mobiledd.sdk.message.VerForDBorUi;
import com.jd.mobiledd.sdk.utils.Logger;

final class AudioDownloadCallback implements AudioDownloader.DownloadListener
{
	/**
	 * Drawable shown again on the image view once downloading ends, whatever the outcome.
	 */
	final int placeholderRes;
	final boolean autoPlay;
	/**
	 * Per-message UI state whose isAudioPlaying flag the play callback sets and clears.
	 */
	final VerForDBorUi uiState;
  final ChatMessageAdapter adapter;
  
  AudioDownloadCallback(ChatMessageAdapter adapter, int placeholderRes, boolean autoPlay, VerForDBorUi uiState)
  {
	this.placeholderRes = placeholderRes;
    this.autoPlay = autoPlay;
    this.uiState = uiState;
    this.adapter = adapter;
  }

  @Override
  public final void onStart(ImageView imageView)
  {
    // Clears the background so only the loading image shows while ChatMessageAdapter.animateLoading
    // animates it.
    imageView.setBackgroundDrawable(null);
    imageView.setImageResource(R.drawable.jd_dongdong_sdk_loading);
    ChatMessageAdapter.animateLoading(this.adapter, imageView);
    Logger.i("hh", "DownloadAudio 开始下载");
  }

  @Override
  public final void onSuccess(String paramString, ImageView paramImageView)
  {
	// Ends the loading indicator started in onStart before the placeholder icon replaces it.
	ChatMessageAdapter.hideLoadingImage(this.adapter, paramImageView);
    paramImageView.setImageResource(this.placeholderRes);
    Logger.i("hh", "DownloadAudio 下载成功" + paramString);
    // The downloader's string is passed as the clip source, and autoPlay is forwarded so the
    // player and the animation helpers work from the same flag.
    AudioClipPlayer localAudioButton = new AudioClipPlayer(this.adapter.activity, this.autoPlay, paramString, paramImageView);
    localAudioButton.listener = new AudioDownloadPlayCallback(this);
    localAudioButton.play();
  }

  @Override
  public final void onFailure(ImageView imageView)
  {
	  ChatMessageAdapter.hideLoadingImage(this.adapter, imageView);
	  imageView.setImageResource(placeholderRes);
	  // Only failure shows a toast; a cancel restores the icon without any message.
	  Toast.makeText(this.adapter.activity, "DownloadAudio 下载出错了", Toast.LENGTH_SHORT).show();
  }

  @Override
  public final void onCancel(ImageView imageView)
  {
	ChatMessageAdapter.hideLoadingImage(this.adapter, imageView);
    imageView.setImageResource(placeholderRes);
  }
}
