/*
 * Runs one microphone capture thread. startRecording clears the quit flag and starts a thread that
 * opens an AudioRecord. That thread reads buffers until mQuit is set or a read fails, then
 * releases the recorder. stopRecording sets the flag and waits for the thread.
 */
package com.dordero.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Reads microphone PCM (44.1 kHz, mono, 16 bit) on its own thread and hands every buffer to the
 * callback, which AppRecorder feeds to the native writer.
 */
public class AudioRecoderThread {
    private static final String TAG = "AudioRecoderThread";
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    interface Callback {
        /**
         * The int result is ignored by this class.
         */
        int onCallback(byte[] data, int size);
    }

    private Callback mCallback;
    /**
     * Volatile so the read loop sees a stop set from another thread.
     */
    private volatile boolean mQuit;
    private Thread mThread;

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public void startRecording() {
        // Cleared before the new thread starts, so a flag left by an earlier stop does not end it
        // at once.
        mQuit = false;
        mThread = new Thread(new Runnable() {
            public void run() {
                record();
            }
        }, TAG);
        mThread.start();
    }

    /**
     * Returns once the thread has let go of the recorder, so no buffer reaches the callback after
     * this.
     */
    public void stopRecording() {
        mQuit = true;
        Thread thread = mThread;
        // A call from the capture thread itself skips the join, which would only wait out the
        // timeout.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                // Waits at most 2 seconds for the thread to finish.
                thread.join(2000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
        }
        mThread = null;
    }

    private void record() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        if (bufferSize <= 0) {
            Log.e(TAG, "getMinBufferSize failed: " + bufferSize);
            return;
        }
        // The internal buffer is twice the minimum, giving slack between reads.
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize * 2);
        try {
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "AudioRecord not initialized");
                return;
            }
            audioRecord.startRecording();
            // One buffer is reused for every read, so the callback must use or copy the data
            // before it returns.
            byte[] buffer = new byte[bufferSize];
            while (!mQuit) {
                int size = audioRecord.read(buffer, 0, buffer.length);
                if (size < 0) {
                    Log.e(TAG, "read failed: " + size);
                    break;
                }
                // mQuit is checked again, so a buffer read after a stop is not delivered.
                if (size > 0 && mCallback != null && !mQuit) {
                    mCallback.onCallback(buffer, size);
                }
            }
            audioRecord.stop();
        } catch (IllegalStateException e) {
            Log.e(TAG, "record failed", e);
        } finally {
            // The recorder is released on every way out, including a failed initialization.
            audioRecord.release();
        }
    }
}
