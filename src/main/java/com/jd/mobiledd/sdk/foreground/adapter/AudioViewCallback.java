/*
 * Playback listener for clips played without a download step, holding its own autoPlay and uiState
 * instead of reading them from a parent. Start runs the row animation and sets isAudioPlaying;
 * completion and error both stop the animation and clear the flag, so a failed clip resets the row
 * the same way a finished one does.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.widget.ImageView;

import com.jd.mobiledd.sdk.foreground.audio.AudioClipPlayer;
import com.jd.mobiledd.sdk.message.VerForDBorUi;

final class AudioViewCallback implements AudioClipPlayer.AudioButtonListener
{
  final boolean autoPlay;
  final VerForDBorUi uiState;
  final ChatMessageAdapter adapter;

  AudioViewCallback(ChatMessageAdapter adapter, boolean autoPlay, VerForDBorUi uiState)
  {
    this.autoPlay = autoPlay;
    this.uiState = uiState;
    this.adapter = adapter;
  }

  @Override
  public final void onPlayCompleted(ImageView imageView)
  {
	  ChatMessageAdapter.stopAudioAnimation(imageView, this.autoPlay);
    this.uiState.isAudioPlaying = false;
  }

  @Override
  public final void onPlayStarted(ImageView imageView)
  {
	  ChatMessageAdapter.startAudioAnimation(imageView, this.autoPlay);
    this.uiState.isAudioPlaying = true;
  }

  @Override
  public final void onPlayError(ImageView imageView)
  {
	  ChatMessageAdapter.stopAudioAnimation(imageView, this.autoPlay);
    // Error is handled exactly like completion, so the state is reset even when playback fails
    // partway.
    this.uiState.isAudioPlaying = false;
  }
}
