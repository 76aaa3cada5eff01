/*
 * Builds an AnimationDrawable from a GIF file. The constructor checks that the file exists. A
 * background thread then decodes the file with Movie, renders one bitmap for every 100 ms of its
 * duration, and posts each bitmap to the main looper. There it is added as a frame, and the first
 * one becomes currentFrame. The finish listener is posted through the same handler after all the
 * frames, so it runs after they have been added.
 */
package com.jd.mobiledd.sdk.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

/**
 * An animation of a GIF file's frames. The frames are decoded on a background thread; the
 * listener is told when they are all added.
 */
public class GifAnimationDrawable extends AnimationDrawable {

    public interface OnFinishListener {
        void onFinished();
    }

    /**
     * Both the step through the movie's time and each frame's display time, in ms. A 1000 ms GIF
     * gives 10 frames, at times 0, 100, and so on up to 900.
     */
    private static final int FRAME_DELAY = 100;

    /**
     * Set only by the tasks posted to the main thread. It stays null until the first frame has
     * been added.
     */
    private Bitmap currentFrame;

    public GifAnimationDrawable(final File file, final OnFinishListener listener) throws IOException {
        // A missing path or a directory fails here, before any thread starts.
        if (!file.isFile()) {
            throw new IOException("no gif file: " + file);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Handler handler = new Handler(Looper.getMainLooper());
                Movie movie = Movie.decodeFile(file.getAbsolutePath());
                if (movie != null && movie.width() > 0 && movie.height() > 0) {
                    // A movie that reports no duration still gets one frame, at time 0.
                    int duration = Math.max(movie.duration(), 1);
                    for (int time = 0; time < duration; time += FRAME_DELAY) {
                        final Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                        movie.setTime(time);
                        movie.draw(new Canvas(frame), 0, 0);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                addFrame(new BitmapDrawable(null, frame), FRAME_DELAY);
                                if (currentFrame == null) {
                                    currentFrame = frame;
                                }
                            }
                        });
                    }
                }
                // Posted even when decoding fails, in which case the listener runs with no frames
                // added.
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinished();
                        }
                    });
                }
            }
        }).start();
    }

    public Bitmap getCurrentFrame() {
        return currentFrame;
    }
}
