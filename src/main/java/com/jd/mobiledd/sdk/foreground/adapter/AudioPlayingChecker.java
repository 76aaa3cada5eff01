/*
 * Polls an item's isAudioPlaying flag once a second by reposting itself on a view, and stops the
 * playback animation through ChatEditMessageAdapter once the flag turns false.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.view.View;
import android.widget.ImageView;

import com.jd.mobiledd.sdk.message.VerForDBorUi;

final class AudioPlayingChecker implements Runnable {

	AudioPlayingChecker(final ChatEditMessageAdapter adapter, final VerForDBorUi info, ImageView imageView,
			final boolean loading,final View view) {
		this.adapter=adapter;
		this.info=info;
		this.imageView=imageView;
		this.loading=loading;
		this.view=view;
	}
final ChatEditMessageAdapter adapter;
final VerForDBorUi info;
final ImageView imageView;
final View view;
final boolean loading;
	@Override
	public final void run() {
		if((!info.isAudioPlaying)){
			ChatEditMessageAdapter.stopAudioAnimation(imageView, loading);
		}else{
			// Reposting this same instance keeps the check running at 1000 ms intervals for as
			// long as playback continues.
			view.postDelayed(this, 1000l);
		}
	}

}
