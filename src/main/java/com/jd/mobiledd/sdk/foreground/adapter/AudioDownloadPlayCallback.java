/*
 * Playback listener for clips started after a download: it mirrors play state into the owning
 * AudioDownloadCallback's uiState and starts or stops the row's animation, using that parent's
 * autoPlay flag. Completion and error are handled the same way.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.widget.ImageView;

import com.jd.mobiledd.sdk.foreground.audio.AudioClipPlayer;

final class AudioDownloadPlayCallback implements AudioClipPlayer.AudioButtonListener
{
  final AudioDownloadCallback parent;

  AudioDownloadPlayCallback(AudioDownloadCallback parent)
  {
    this.parent = parent;
  }

  @Override
  public final void onPlayCompleted(ImageView imageView)
  {
	ChatMessageAdapter.stopAudioAnimation(imageView, this.parent.autoPlay);
    // Cleared on completion as well as on error, so the row is not left marked as playing after
    // the clip ends.
    this.parent.uiState.isAudioPlaying = false;
  }

  @Override
  public final void onPlayStarted(ImageView imageView)
  {
	ChatMessageAdapter.startAudioAnimation(imageView, this.parent.autoPlay);
    this.parent.uiState.isAudioPlaying = true;
  }

  @Override
  public final void onPlayError(ImageView imageView)
  {
	ChatMessageAdapter.stopAudioAnimation(imageView, this.parent.autoPlay);
    this.parent.uiState.isAudioPlaying = false;
  }
}
