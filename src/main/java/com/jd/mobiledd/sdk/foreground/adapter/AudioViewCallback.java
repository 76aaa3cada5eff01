package com.jd.mobiledd.sdk.foreground.adapter;

import android.widget.ImageView;

import com.jd.mobiledd.sdk.foreground.audio.AudioClipPlayer;
import com.jd.mobiledd.sdk.message.VerForDBorUi;

/**
 * Same play tracking as AudioDownloadPlayCallback, but it holds its own autoPlay and uiState.
 * isAudioPlaying is true only between start and completion or error.
 */
final class AudioViewCallback implements AudioClipPlayer.AudioButtonListener
{
  final boolean autoPlay;
  final VerForDBorUi uiState;
  final ChatMessageAdapter adapter;

  AudioViewCallback(ChatMessageAdapter adapter, boolean paramBoolean, VerForDBorUi paramInt)
  {
    this.autoPlay = paramBoolean;
    this.uiState = paramInt;
    this.adapter = adapter;
  }

  @Override
  public final void onPlayCompleted(ImageView paramImageView)
  {
	  ChatMessageAdapter.stopAudioAnimation(paramImageView, this.autoPlay);
    this.uiState.isAudioPlaying = false;
  }

  @Override
  public final void onPlayStarted(ImageView paramImageView)
  {
	  ChatMessageAdapter.startAudioAnimation(paramImageView, this.autoPlay);
    this.uiState.isAudioPlaying = true;
  }

  @Override
  public final void onPlayError(ImageView paramImageView)
  {
	  ChatMessageAdapter.stopAudioAnimation(paramImageView, this.autoPlay);
    this.uiState.isAudioPlaying = false;
  }
}
