/*
 * Plays one audio file for one image view. play() creates a Player only on its first call,
 * registers PlayListenerAdapter and toggles playback. The Player's callbacks run on a worker
 * thread; the adapter turns them into messages on handler. PlaybackHandler then calls listener
 * with imageView on the handler's thread.
 */
package com.jd.mobiledd.sdk.foreground.audio;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

public final class AudioClipPlayer {
    Context context = null;
    private String path = null;
    ImageView imageView = null;
    private Player player = null;
    private final Player.PlayListener playListener = new PlayListenerAdapter(this);
    private boolean silent;
    public AudioButtonListener listener;
    /**
     * With no Looper argument, the Handler binds to the Looper of the thread that builds this
     * object, so that thread must have one, such as the main thread.
     */
    public Handler handler = new PlaybackHandler(this);

    public AudioClipPlayer(Context context, boolean silent, String path, ImageView imageView) {
        this.context = context;
        this.path = path;
        this.imageView = imageView;
        this.silent = silent;
    }

    public final void play() {
        // Later calls do nothing because player stays set, so one instance starts playback at most
        // once.
        if (player == null) {
            player = new Player(context, path);
            player.setListener(playListener);
            player.togglePlay();
        }
    }

    public interface AudioButtonListener {
        /**
         * 播放开始时回调
         */
        public void onPlayStarted(ImageView imageView);

        /**
         * 播放结束时回调
         */
        public void onPlayCompleted(ImageView imageView);

        public void onPlayError(ImageView imageView);
    }
}
