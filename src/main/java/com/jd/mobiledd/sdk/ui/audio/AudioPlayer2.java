/*
 * Plays a Speex-encoded voice file by decoding it frame by frame into a streaming AudioTrack, on
 * one background thread shared by all players. The constructor sets the audio routing mode from
 * whether a wired headset is detected and from config.state. toggle turns on the static playing
 * flag and queues a PlayRunnable, which loops while that flag is true, so clearing it through any
 * instance stops whatever is playing. The static playingPath holds the file being played, so
 * toggling that same file stops it instead of restarting it. Each run calls onStart first, then
 * onError and/or onFinish.
 */
package com.jd.mobiledd.sdk.ui.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.audio.Speex;
import com.jd.mobiledd.sdk.ui.MessageSettings;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AudioPlayer2
{
    /**
     * Static and volatile so that a stop requested through any instance, or through reset, is seen
     * by the playback loop on the executor thread.
     */
    private static volatile boolean playing = false;
    /**
     * Path of the file whose run has started; it is cleared by reset, by a toggle on the same
     * path, and at the end of a run that lasted its full recorded length.
     */
    private static String playingPath = null;
    private AudioTrack audioTrack = null;
    private int bufferSize = 0;

    // 音频文件路径
    private String filePath = null;
    // 语音文件读取流
    private FileInputStream fileStream = null;
    // 语音数据总量
    private int totalBytesRead = 0;

    private Speex speexDecoder = null;
    private MessageSettings config = MessageSettings.getInstance();
    private PlayListener listener = null;
    private AudioManager audioManager;

    // 单线程(static)的线程池
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface PlayListener
    {
        void onStart();

        void onFinish(String audioPath);

        void onError(Exception e);
    }

    /**
     * Routing depends on the headset and config.state: headset with state 0 gives MODE_IN_CALL;
     * headset with any other state turns the speakerphone on with MODE_NORMAL; no headset with
     * state 0 gives MODE_NORMAL; no headset with another state gives MODE_IN_CALL. A toast is
     * shown in every case except no headset with state 0. The mode is set on the system
     * AudioManager and is not restored in this class.
     */
    public AudioPlayer2(Context context, String filePath)
    {
        this.filePath = filePath;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (hasWiredHeadset())
        {
            ToastUtil.showShort(R.string.headset_model);
            if (config.state == 0)
            {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
            else
            {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
        else
        {
            if (config.state == 0)
            {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
            else
            {
                ToastUtil.showShort(R.string.headphone_model);
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }

    }

    /**
     * 获取播放状态
     */
    public synchronized boolean getPlaying()
    {
        return playing;
    }

    /**
     * 设置播放状态
     */
    public synchronized void setPlaying(boolean state)
    {
        playing = state;
    }

    /***
     * 开始完成切换
     */
    public void toggle()
    {
        // Trace: tapping file A while A plays clears the flag, waits 100 ms for the loop to see
        // it, sets the flag again, finds A equal to playingPath and only clears playingPath.
        // Tapping B while A plays stops A the same way and queues B, which the single-thread
        // executor starts after A's run has finished its cleanup.
        if (getPlaying())
        {
            setPlaying(false);
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        setPlaying(!getPlaying());
        if (getPlaying())
        {
            if (filePath == null || filePath.equals(playingPath))
            {
                playingPath = null;
            }
            else
            {
                executor.execute(new PlayRunnable());
            }
        }
    }

    /**
     * 重置
     */
    public static void reset()
    {
        // Clears the shared state so that the next toggle on any instance starts playback,
        // including for the file played last.
        playing = false;
        playingPath = null;
    }

    public void setListener(PlayListener listener)
    {
        this.listener = listener;
    }

    private static boolean hasWiredHeadset()
    {
        // Reads the kernel's wired-headset switch file and treats any nonzero integer as a plugged
        // headset; a missing file, an empty read or a non-numeric value all leave the result
        // false.
        String STATE_PATH = "/sys/class/switch/h2w/state";
        boolean ret = false;
        char[] buffer = new char[1024];
        FileReader file = null;
        try
        {
            file = new FileReader(STATE_PATH);
            int len = file.read(buffer, 0, 1024);
            ret = (Integer.valueOf((new String(buffer, 0, len)).trim()) != 0);
        }
        catch (FileNotFoundException e)
        {
            Logger.e("FMTest", "This kernel does not have wired headset support");
        }
        catch (Exception e)
        {
            Logger.eWithThrowable("FMTest", "", e);
        }
        finally
        {
            if (file != null)
            {
                try
                {
                    file.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    public final class PlayRunnable implements Runnable
    {
        @Override
        public void run()
        {
            Long startTime = System.currentTimeMillis();
            Logger.d("hh-PlayRunnable", Thread.currentThread().getName());
            // onStart fires before the file check, so a missing file produces onStart followed by
            // onError, with no onFinish.
            if (listener != null)
            {
                listener.onStart();
            }
            // 判断语音文件是否存在
            if (!new File(filePath).exists())
            {
                setPlaying(false);
                Logger.d("hh-PlayRunnable", "file not exists");
                if (listener != null)
                {
                    listener.onError(new Exception("file not exists"));
                }
                return;
            }
            // 初始化Speex解码器
            speexDecoder = new Speex();
            speexDecoder.init();
            Speex.SpeexHeader speexHeader = null;
            try
            {
                // Recorded before reading so that a toggle on this same path, made while the loop
                // runs, stops it instead of starting it again.
                playingPath = filePath;
                fileStream = new FileInputStream(new File(filePath));
                byte header[] = new byte[Speex.SpeexHeader.getSize()];
                if (fileStream != null)
                {
                    // Zero-filled so that a file shorter than the header leaves zeros in the
                    // fields that were not read.
                    Arrays.fill(header, (byte) 0);
                    fileStream.read(header, 0, header.length);
                }
                speexHeader = Speex.SpeexHeader.copySpeexHeader(header);
                // The header's reserved1 field is used as the size in bytes of each encoded frame
                // read below, and reserved2 later as the expected length in seconds.
                int decodeFrameSize = speexHeader.reserved1;
                // The track's stream buffer is the minimum size for the header's sample rate in
                // 16-bit mono.
                bufferSize = AudioTrack.getMinBufferSize(speexHeader.rate,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, speexHeader.rate,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize, AudioTrack.MODE_STREAM);
                audioTrack.play();
                Logger.d("hh", "play-decodeFrameSize=" + decodeFrameSize);
                int readByte = 0;
                byte[] audioBuffer = new byte[decodeFrameSize];
                // Reads one frame per pass until read returns 0 or -1 at end of file, or until the
                // shared flag is cleared elsewhere.
                while (getPlaying())
                {
                    readByte = 0;
                    if (fileStream != null)
                    {
                        // Zeroing first pads a short final frame with zeros, since the decoder is
                        // always given the full frame size.
                        Arrays.fill(audioBuffer, (byte) 0);
                        readByte = fileStream.read(audioBuffer, 0, decodeFrameSize);
                        totalBytesRead += readByte;
                    }
                    if (readByte > 0)
                    {
                        // The decoder fills a 1024-sample array and returns how many samples it
                        // produced; only those samples are written, and in stream mode write
                        // blocks until the track accepts them.
                        short[] decodedData = new short[1024];
                        int decsize = speexDecoder.decode(audioBuffer, decodeFrameSize, decodedData);
                        audioTrack.write(decodedData, 0, decsize);
                        // 播放语音数据
                    }
                    else
                    {
                        Logger.d("hh-play-11", "over");
                        setPlaying(false);
                        // 读取结束或失败
                    }
                }
                Logger.d("hh-play", totalBytesRead + "");

            }
            catch (Exception e)
            {
                // Any failure in setup or decoding clears the flag and reports onError; the
                // cleanup below still runs, so onFinish can follow onError.
                setPlaying(false);
                e.printStackTrace();
                if (listener != null)
                {
                    Logger.e("hh-play-wrong", e.getMessage());
                    listener.onError(e);
                }
            }
            try
            {
                // Frees the track after each run that got past the file check;
                // IllegalStateException is caught so that the decoder and the file are still
                // closed.
                if (audioTrack != null)
                {
                    audioTrack.stop();
                    audioTrack.release();
                    audioTrack = null;
                }
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
            speexDecoder.close();
            Logger.d("hh-play-stop", "stop");
            try
            {
                if (fileStream != null)
                {
                    fileStream.close();
                }
                String outputPath = filePath;
                Logger.d("hh-outputPath", outputPath);

                // onFinish gets the file path whether playback ended at the end of the file, was
                // stopped or failed.
                if (listener != null)
                {
                    listener.onFinish(outputPath);
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (listener != null)
                {
                    Logger.e("hh-stop-wrong", e.getMessage());
                    listener.onError(e);
                }

            }
            Long endTime = System.currentTimeMillis();
            // Whole seconds of run time, by integer division, are compared with reserved2: with
            // reserved2 = 5, a run of 6200 ms gives 6 and clears playingPath, so the next toggle
            // replays the file; a run of 4900 ms gives 4 and keeps it, so the next toggle on that
            // file only clears it.
            if (speexHeader != null)
            {
                // 表示播放完毕
                if (((endTime - startTime) / 1000 >= speexHeader.reserved2))
                {
                    playingPath = null;
                }
            }

        }
    }
}
