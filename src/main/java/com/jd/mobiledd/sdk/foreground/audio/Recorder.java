/*
 * Records microphone audio at 8000 Hz, mono and 16-bit, Speex-encodes it frame by frame into a new
 * file, and writes an 80-byte header at offset 0 once recording stops. toggleRecording flips a
 * static recording flag. Starting queues RecordRunnable on one shared worker thread, but only when
 * the previous task is absent or done. The runnable reports start, finish (header duration and
 * path) and errors through RecordListener. The flag, AudioRecord, encoder and task are static, so
 * all instances share them. Player reads files in this same header-then-frames layout.
 */
package com.jd.mobiledd.sdk.foreground.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.jd.mobiledd.sdk.audio.Speex;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class Recorder {
    /**
     * Static, so clearing it through any instance or resetRecording ends the running loop after
     * its current frame.
     */
    private static volatile boolean recording = false;

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized void setRecording(boolean recording) {
        this.recording = recording;
    }

    private static AudioRecord audioRecord = null;
    private static int minBufferSize = 0;

    private static Speex encoder = null;

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The last submitted task; a start request is ignored until it is done.
     */
    private static Future<?> recordTask;

    private String outputPath = null;
    private RandomAccessFile outputFile = null;
    private int duration = 0;

    public Recorder() {
    }

    public void toggleRecording() {
        if (isRecording()) {
            setRecording(false);
        } else {
            // While an earlier task is still finishing, such as writing its header, a start
            // request does nothing and the flag stays false.
            if (recordTask == null || recordTask.isDone()) {
                setRecording(true);
                recordTask = executor.submit(new RecordRunnable());
            }
        }
    }

    public static void resetRecording() {
        recording = false;
    }

    private RecordListener listener = null;

    public final class RecordRunnable implements Runnable {
        @Override
        public final void run() {
            Logger.d("hh-RecordRunnable", Thread.currentThread().getName());
            // Reset so a run that encodes nothing reports a duration of 0.
            duration = 0;
            if (listener != null) {
                // onRecordStarted fires before the microphone opens, so an error callback may
                // follow it.
                listener.onRecordStarted();
            }

            encoder = new Speex();
            encoder.open(6);

            minBufferSize = AudioRecord.getMinBufferSize(8000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    8000,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize);

            try {
                audioRecord.startRecording();

                outputPath = StorageUtils.createAudioFilePath();
                // Opened read-write so the header can later be written back at offset 0.
                outputFile = new RandomAccessFile(new File(outputPath), "rw");
                // leave room for the 80-byte header written after recording
                outputFile.seek(80);

                // Each pass reads one encoder frame of samples; the zero fill means a short read
                // still encodes a full frame.
                int encodeFrameSize = encoder.getEncodeFrameSize();
                Logger.i("hh", "record-encodeFrameSize=" + String.valueOf(encodeFrameSize));
                short[] samples = new short[encodeFrameSize];
                byte[] encodedSamples = new byte[encodeFrameSize];

                int bytesEncoded = 0;
                while (isRecording()) {
                    Arrays.fill(samples, (short) 0);
                    audioRecord.read(samples, 0, encodeFrameSize);

                    // The return value is the number of encoded bytes, and only those bytes are
                    // written and counted.
                    int bytesRead = encoder.encode(samples, encodeFrameSize, encodedSamples);

                    if (outputFile != null) {
                        bytesEncoded += bytesRead;
                        outputFile.write(encodedSamples, 0, bytesRead);
                    }
                }

                Logger.i("hh-record", String.valueOf(bytesEncoded));

                // With no encoded bytes no header is written, and duration stays 0.
                if (bytesEncoded != 0) {
                    // The header is built in a 160-byte buffer, but only its first 80 bytes are
                    // stored, matching the 80 bytes Player reads.
                    byte[] speexHeader = new byte[160];
                    encoder.creatSpeexHeader(8000, 2, bytesEncoded, speexHeader);

                    Speex.SpeexHeader header = Speex.SpeexHeader.copySpeexHeader(speexHeader);
                    // reserved2 is the value RecordHandler receives as arg1 and Player compares
                    // with elapsed seconds.
                    duration = header.reserved2;

                    // Returns to the 80 bytes skipped before recording so the header overwrites
                    // them.
                    outputFile.seek(0);
                    if (outputFile != null) {
                        outputFile.write(speexHeader, 0, 80);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                setRecording(false);
                if (listener != null) {
                    Logger.e("hh-record-wrong", e.getMessage());
                    listener.onRecordError(e);
                }
            }

            // stop is called only while the recorder is still recording, but release always runs.
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
            encoder.close();
            Logger.d("hh-record-stop", "stop");
            try {
                // The finish callback is reached only if the file closes without an IOException;
                // otherwise onRecordError is sent instead.
                if (outputFile != null) {
                    outputFile.close();
                }
                Logger.d("hh-outputPath", outputPath);
                if (listener != null) {
                    listener.onRecordFinished(duration, outputPath);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (listener != null) {
                    Logger.e("hh-end-wrong", e.getMessage());
                    listener.onRecordError(e);
                }
            }
        }
    }

    /**
     * Sets a listener for receiving callbacks for this class
     *
     * @param listener Listener for the callbacks
     */
    public void setCallback(RecordListener listener) {
        // Set before toggleRecording; every callback runs on the worker thread.
        this.listener = listener;
    }

    /**
     * Interface for listening to recording events
     */
    public interface RecordListener {
        /**
         * Called when recording starts
         */
        public void onRecordStarted();

        /**
         * Called when recording finishes
         */
        public void onRecordFinished(int duration, String outputPath);

        /**
         * Called when an error occurs during the recording
         */
        public void onRecordError(Exception e);
    }
}
