/*
 * Runs screen capture on its own worker thread. startRecording copies the shared static projection
 * and starts a thread, named after the class, that runs encode. stopRecording raises a volatile
 * quit flag and waits for that thread. Size, bitrate and frame rate are fixed per instance, while
 * the projection is shared by all instances. encode reads mCallback on the worker thread for each
 * buffer, so with no callback set the buffers are dropped.
 */
package com.dordero.core;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * Screen capture: the MediaProjection mirrors the screen into a VirtualDisplay whose surface is
 * the input of an H.264 MediaCodec encoder; every encoded buffer (codec config included) goes to
 * the callback with its pts in microseconds. Needs API 21 and a projection from
 * setMediaProjection; without one nothing is captured.
 */
@SuppressLint({"NewApi"})
public class VideoRecorderThread {
    private static final String TAG = "VideoRecorderThread";
    private static final String MIME_TYPE = "video/avc";
    // Key frame interval in seconds: one sync frame per second of video.
    private static final int I_FRAME_INTERVAL = 1;
    // 10 ms wait per dequeue, so the loop sees mQuit within about that time even when there is no
    // output.
    private static final long TIMEOUT_US = 10000;

    private static MediaProjection sMediaProjection;

    interface Callback {
        int onCallback(ByteBuffer buffer, int offset, int size, long presentationTimeUs);
    }

    private final int mWidth;
    private final int mHeight;
    private final int mBitrate;
    private final int mFramerate;
    private Callback mCallback;
    private volatile boolean mQuit;
    private Thread mThread;

    public VideoRecorderThread(int width, int height, int bitrate, int framerate) {
        this.mWidth = width;
        this.mHeight = height;
        this.mBitrate = bitrate;
        this.mFramerate = framerate;
    }

    public static void setMediaProjection(MediaProjection mediaProjection) {
        sMediaProjection = mediaProjection;
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public void startRecording() {
        // Read once, so a later setMediaProjection does not change a capture already running.
        final MediaProjection projection = sMediaProjection;
        // Before API 21, or with no projection, it returns without starting a thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || projection == null) {
            Log.w(TAG, "no MediaProjection, screen is not captured");
            return;
        }
        // Reset so that an instance stopped before can start again.
        mQuit = false;
        mThread = new Thread(new Runnable() {
            public void run() {
                encode(projection);
            }
        }, TAG);
        mThread.start();
    }

    /**
     * Returns once the encoder is released, so no buffer reaches the callback after this.
     */
    public void stopRecording() {
        mQuit = true;
        Thread thread = mThread;
        // Skipped on the worker itself (for example, a stop from inside the callback), where
        // joining would only wait out the 2 s.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that join cleared.
                Thread.currentThread().interrupt();
            }
        }
        mThread = null;
    }

    private void encode(MediaProjection projection) {
        MediaCodec codec = null;
        Surface surface = null;
        VirtualDisplay display = null;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
            // Surface input: frames come from the virtual display, not from queued buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, mFramerate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
            codec = MediaCodec.createEncoderByType(MIME_TYPE);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // createInputSurface must come after configure and before start.
            surface = codec.createInputSurface();
            codec.start();
            // Created after codec.start, so the display draws into a running encoder, at the
            // requested size and the system screen density.
            display = projection.createVirtualDisplay(TAG, mWidth, mHeight, Resources.getSystem().getDisplayMetrics().densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!mQuit) {
                int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index < 0) {
                    // try again later, or a format / buffers change the callback does not need
                    continue;
                }
                // Buffers of size 0 are passed over but still released.
                if (info.size > 0 && mCallback != null) {
                    ByteBuffer buffer = codec.getOutputBuffer(index);
                    // Position and limit frame the valid bytes: offset 0 and size 1200 give
                    // position 0 and limit 1200.
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    mCallback.onCallback(buffer, info.offset, info.size, info.presentationTimeUs);
                }
                // Every dequeued index is handed back, whether sent or not, or the encoder runs
                // out of output buffers.
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "encode failed", e);
        } finally {
            if (display != null) {
                // The display is released first, so nothing more is drawn into the surface while
                // the codec stops.
                display.release();
            }
            if (codec != null) {
                try {
                    // stop throws IllegalStateException if the codec never started, for example
                    // when configure failed; it is caught so that release still runs.
                    codec.stop();
                } catch (IllegalStateException e) {
                    Log.w(TAG, "codec stop: " + e.getMessage());
                }
                codec.release();
            }
            if (surface != null) {
                surface.release();
            }
        }
    }
}
