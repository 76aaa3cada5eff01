package com.jd.mobiledd.sdk.foreground.adapter;

import android.widget.ImageView;
import android.widget.Toast;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.audio.AudioClipPlayer;
import com.jd.mobiledd.sdk.foreground.audio.AudioDownloader;
import com.jd.mobiledd.sdk.message.VerForDBorUi;
import com.jd.mobiledd.sdk.utils.Logger;

/**
 * Drives one audio row's icon while its file downloads, then plays the file. placeholderRes is the
 * icon restored however the download ends.
 */
final class AudioDownloadCallback implements AudioDownloader.DownloadListener
{
	final int placeholderRes;
	final boolean autoPlay;
	final VerForDBorUi uiState;
  final ChatMessageAdapter adapter;
  
  AudioDownloadCallback(ChatMessageAdapter adapter, int paramInt, boolean flag, VerForDBorUi paramVerForDBorUi)
  {
	this.placeholderRes = paramInt;
    this.autoPlay = flag;
    this.uiState = paramVerForDBorUi;
    this.adapter = adapter;
  }

  @Override
  public final void onStart(ImageView paramImageView)
  {
    // Clears the background so only the loading image shows while ChatMessageAdapter.animateLoading
    // animates it.
    paramImageView.setBackgroundDrawable(null);
    paramImageView.setImageResource(R.drawable.jd_dongdong_sdk_loading);
    ChatMessageAdapter.animateLoading(this.adapter, paramImageView);
    Logger.i("hh", "DownloadAudio 开始下载");
  }

  @Override
  public final void onSuccess(String paramString, ImageView paramImageView)
  {
	ChatMessageAdapter.hideLoadingImage(this.adapter, paramImageView);
    paramImageView.setImageResource(this.placeholderRes);
    Logger.i("hh", "DownloadAudio 下载成功" + paramString);
    // Plays as soon as the download succeeds. autoPlay is passed both to the button and to the
    // animation callbacks.
    AudioClipPlayer localAudioButton = new AudioClipPlayer(this.adapter.activity, this.autoPlay, paramString, paramImageView);
    localAudioButton.listener = new AudioDownloadPlayCallback(this);
    localAudioButton.play();
  }

  @Override
  public final void onFailure(ImageView paramImageView)
  {
	  ChatMessageAdapter.hideLoadingImage(this.adapter, paramImageView);
	  // Failure and cancel both restore the placeholder, but only failure shows a toast.
	  paramImageView.setImageResource(placeholderRes);
	  Toast.makeText(this.adapter.activity, "DownloadAudio 下载出错了", Toast.LENGTH_SHORT).show();
  }

  @Override
  public final void onCancel(ImageView paramImageView)
  {
	ChatMessageAdapter.hideLoadingImage(this.adapter, paramImageView);
    paramImageView.setImageResource(placeholderRes);
  }
}
