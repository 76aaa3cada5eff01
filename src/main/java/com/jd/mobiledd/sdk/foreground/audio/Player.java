/*
 * Plays Speex-encoded voice files. The constructor sets the audio route from the wired headset
 * state and the settings mode. togglePlay flips a static playing flag and queues PlayRunnable on
 * one shared worker thread. The runnable reads an 80-byte header and decodes frames into a
 * streaming AudioTrack until the flag clears or the file ends, then frees resources and reports
 * through PlayListener. Because playing and lastPath are static, every Player shares them.
 * Clearing the flag from any instance ends the loop that is running, and lastPath makes a repeat
 * toggle on the same file stop playback instead of starting it.
 */
package com.jd.mobiledd.sdk.foreground.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.widget.Toast;

import com.jd.mobiledd.sdk.audio.Speex;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Player {
    private AudioTrack audioTrack = null;
    private int minBufferSize = 0;
    private String path = null;
    private Context context = null;
    private FileInputStream inputStream = null;
    private int bytesRead = 0;
    /**
     * Static, so the decode loop of whichever Player is running stops when any instance or
     * resetPlayback clears it.
     */
    private static volatile boolean playing = false;
    /**
     * Path of the file whose playback last began. It is cleared by a repeat toggle, by
     * resetPlayback, or when a run lasts at least the header's duration field.
     */
    private static String lastPath = null;
    private Speex decoder = null;
    private ForegroundAppSetting settings = ForegroundAppSetting.getInstance();

    /**
     * A single shared thread, so runnables from all Players run one at a time in submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public Player(Context context, String path) {
        this.context = context;
        this.path = path;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Routing: with a headset, default mode uses in-call mode and other modes use speakerphone
        // with normal mode. Without a headset, default mode is normal and other modes use the
        // in-call (earpiece) mode.
        if (isWiredHeadsetPlugged()) {
            Toast.makeText(context, "耳机插上了", Toast.LENGTH_SHORT).show();
            if (settings.mode == ForegroundAppSetting.DEFAULT_MODE) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            } else {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } else {
            if (settings.mode == ForegroundAppSetting.DEFAULT_MODE) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
                Toast.makeText(context, "听筒模式", Toast.LENGTH_SHORT).show();
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }
    }

    public void togglePlay() {
        if (isPlaying()) {
            setPlaying(false);
            try {
                // Gives the running decode loop time to see the cleared flag before this call goes
                // on.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The flag is false at this point, so this always sets it to true.
        setPlaying(! isPlaying());

        if (isPlaying()) {
            // Same file as the last started playback: the flag was already cleared above, so this
            // call ends as a stop and resets lastPath so the next tap plays again.
            if (! path.equals(lastPath)) {
                executor.execute(new PlayRunnable());
            } else {
                setPlaying(false);
                lastPath = null;
            }
        }
    }

    public static void resetPlayback() {
        playing = false;
        lastPath = null;
    }

    private PlayListener listener = null;
    private AudioManager audioManager;

    public final class PlayRunnable implements Runnable {
        @Override
        public final void run() {
            Long startTime = System.currentTimeMillis();

            Logger.d("hh-PlayRunnable", Thread.currentThread().getName());
            // onPlayStarted fires before the file is checked, so a missing file gives a start
            // callback followed by an error.
            if (listener != null) {
                listener.onPlayStarted();
            }

            File outputFile = new File(path);
            // This branch reports only an error; onPlayFinished is not called.
            if (! outputFile.exists()) {
                setPlaying(false);
                Logger.d("hh-PlayRunnable", "file not exists");
                if (listener != null) {
                    listener.onPlayError(new Exception("file not exists"));
                }
            } else {
                decoder = new Speex();
                decoder.open(6);

                Speex.SpeexHeader header = null;
                try {
                    // lastPath is set before the file is opened.
                    lastPath = path;
                    inputStream = new FileInputStream(new File(path));

                    // The header takes the first 80 bytes, the same size Recorder writes at offset
                    // 0; the zero fill covers a shorter file.
                    byte[] speexHeader = new byte[80];
                    if (inputStream != null) {
                        Arrays.fill(speexHeader, (byte) 0);
                        inputStream.read(speexHeader, 0, 80);
                    }
                    header = Speex.SpeexHeader.copySpeexHeader(speexHeader);
                    // The header's reserved1 field gives how many encoded bytes make up one frame,
                    // which is how much each loop pass reads.
                    int decodeFrameSize = header.reserved1;

                    // The track is sized to the minimum buffer for the header's rate, mono and
                    // 16-bit PCM, and is fed as frames are decoded.
                    minBufferSize = AudioTrack.getMinBufferSize(header.rate,
                            AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                            header.rate,
                            AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            minBufferSize,
                            AudioTrack.MODE_STREAM);
                    audioTrack.play();

                    Logger.i("hh", "play-decodeFrameSize=" + String.valueOf(decodeFrameSize));
                    byte[] encodedSamples = new byte[decodeFrameSize];
                    // Each pass reads one encoded frame. A count of 0 or -1 (end of file) clears
                    // the flag and ends the loop; a clear made elsewhere ends it after the current
                    // frame.
                    while (isPlaying()) {
                        int bytesToRead = 0;
                        if (inputStream != null) {
                            // Zeroing first pads a short final read, so decode always receives a
                            // full decodeFrameSize buffer.
                            Arrays.fill(encodedSamples, (byte) 0);
                            bytesToRead = inputStream.read(encodedSamples, 0, decodeFrameSize);

                            bytesRead += bytesToRead;
                        }

                        if (bytesToRead > 0) {
                            // The decoder writes up to 1024 samples here, and only samplesRead of
                            // them go to the track.
                            short[] samples = new short[1024];
                            int samplesRead = decoder.decode(encodedSamples, decodeFrameSize, samples);
                            audioTrack.write(samples, 0, samplesRead);
                        } else {
                            Logger.e("hh-play-11", "over");
                            setPlaying(false);
                        }
                    }
                    Logger.i("hh-play", String.valueOf(bytesRead));

                } catch (Exception e) {
                    // After the error callback, execution falls through to cleanup, so
                    // onPlayFinished normally follows onPlayError.
                    setPlaying(false);
                    e.printStackTrace();
                    if (listener != null) {
                        Logger.e("hh-play-wrong", e.getMessage());
                        listener.onPlayError(e);
                    }
                }

                // stop is called only on an initialized track, but release always runs when a
                // track exists.
                if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    audioTrack.stop();
                }
                if (audioTrack != null) {
                    audioTrack.release();
                }
                decoder.close();

                Logger.d("hh-play-stop", "stop");
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    // The finished callback runs only if the stream closed without an exception;
                    // otherwise onPlayError is sent instead.
                    String outputPath = path;
                    Logger.i("hh-outputPath", outputPath);
                    if (listener != null) {
                        listener.onPlayFinished(outputPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        Logger.e("hh-stop-wrong", e.getMessage());
                        listener.onPlayError(e);
                    }
                }

                Long endTime = System.currentTimeMillis();
                // Integer seconds: with reserved2 = 5, a 5300 ms run gives 5 ≥ 5 and clears
                // lastPath. A 3200 ms run gives 3 and keeps it, so the next toggle for that path
                // takes the stop branch.
                if (header != null && (endTime - startTime) / 1000 >= header.reserved2) {
                    lastPath = null;
                }
            }
        }
    }

    /**
     * Sets a listener for receiving callbacks for this class
     *
     * @param listener Listener for the callbacks
     */
    public void setListener(PlayListener listener) {
        // Call before togglePlay; every callback is made on the worker thread, not the caller's.
        this.listener = listener;
    }

    /**
     * Interface for listening to playback events
     */
    public interface PlayListener {
        /**
         * Called when playback starts
         */
        public void onPlayStarted();

        /**
         * Called when playback finishes
         */
        public void onPlayFinished(String filePath);

        /**
         * Called when there is an error during playback
         */
        public void onPlayError(Exception e);
    }

    /**
     * Reads the kernel's wired-headset switch file: any nonzero number means plugged, so "1\n"
     * trims to 1 and returns true. A missing file or any parse or read failure returns false.
     */
    private static boolean isWiredHeadsetPlugged() {
        // 有线耳机是否连接上
        boolean is_wiredHeadsetOn = false;
        FileReader reader = null;
        try {
            final File uevent = new File("/sys/class/switch/h2w/state");
            reader = new FileReader(uevent);
            char[] buf = new char[1024];
            // For an empty file len is -1, new String throws, and the general catch returns false.
            int len = reader.read(buf, 0, 1024);
            String state = new String(buf, 0, len);
            int status = Integer.valueOf(state.trim());

            if (status == 0) {
                is_wiredHeadsetOn = false;
            } else {
                is_wiredHeadsetOn = true;
            }

        } catch (FileNotFoundException e) {

            Logger.e("FMTest", "This kernel does not have wired headset support");

        } catch (Exception e) {
            Logger.eWithThrowable("FMTest", "", e);
            is_wiredHeadsetOn = false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return is_wiredHeadsetOn;
    }

}
