// Stand-in for AppRecorder's native recording engine (not the real library): a Robolectric shadow
// of its native methods. start opens the output file named by the "filePath" parameter and writes
// a small text header (the parameters and the start time, so every recording differs); the write
// calls append the bytes they get; stop closes the file. A push url (rtmp://...) as filePath is
// "published": the bytes are dropped, not sent, and onPublishing is reported as the engine would.
// The file is not an mp4; nothing is encoded or muxed.
package com.dordero.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

@Implements(AppRecorder.class)
public class ShadowAppRecorder {
    private static final String KEY_PATH = "filePath";

    @RealObject
    private AppRecorder realObject;

    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private OutputStream out;
    private boolean recording;
    private boolean paused;
    private long startNanos;
    private long pausedNanos;
    private long pauseStartNanos;

    @Implementation
    protected int support() {
        return 0;
    }

    @Implementation
    protected int supportUhd() {
        return 1;
    }

    @Implementation
    protected int setJavaObject() {
        return 0;
    }

    @Implementation
    protected synchronized int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    @Implementation
    protected int start(int width, int height) {
        boolean live;
        synchronized (this) {
            if (recording) {
                return -1;
            }
            String path = params.get(KEY_PATH);
            if (path == null || path.length() == 0) {
                return -2;
            }
            live = path.contains("://");
            if (!live) {
                try {
                    out = new BufferedOutputStream(new FileOutputStream(path));
                    StringBuilder header = new StringBuilder("AppRecorder stand-in\n");
                    header.append("size=").append(width).append('x').append(height).append('\n');
                    header.append("start=").append(System.currentTimeMillis()).append('\n');
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        header.append(e.getKey()).append('=').append(e.getValue()).append('\n');
                    }
                    out.write(header.toString().getBytes("UTF-8"));
                } catch (IOException e) {
                    closeQuietly();
                    return -3;
                }
            }
            recording = true;
            paused = false;
            startNanos = System.nanoTime();
            pausedNanos = 0;
        }
        if (live) {
            realObject.onPublishing();
        }
        return 0;
    }

    @Implementation
    protected synchronized int writeAudioData(byte[] data, int size) {
        return append(data, 0, size);
    }

    @Implementation
    protected synchronized int writeVideoData(ByteBuffer buffer, int offset, int size, long pts) {
        byte[] bytes = new byte[size];
        ByteBuffer view = buffer.duplicate();
        view.limit(offset + size);
        view.position(offset);
        view.get(bytes);
        return append(bytes, 0, size);
    }

    @Implementation
    protected synchronized int pause() {
        if (!recording || paused) {
            return -1;
        }
        paused = true;
        pauseStartNanos = System.nanoTime();
        return 0;
    }

    @Implementation
    protected synchronized int resume() {
        if (!paused) {
            return -1;
        }
        paused = false;
        pausedNanos += System.nanoTime() - pauseStartNanos;
        return 0;
    }

    @Implementation
    protected synchronized int stop() {
        if (!recording) {
            return -1;
        }
        recording = false;
        paused = false;
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                out = null;
                return -3;
            }
            out = null;
        }
        return 0;
    }

    /**
     * true from start to stop, paused or not.
     */
    @Implementation
    protected synchronized boolean isRecording() {
        return recording;
    }

    @Implementation
    protected synchronized boolean isPaused() {
        return paused;
    }

    /**
     * Milliseconds recorded, paused time left out; 0 when not recording.
     */
    @Implementation
    protected synchronized int getDuration() {
        if (!recording) {
            return 0;
        }
        long now = paused ? pauseStartNanos : System.nanoTime();
        return (int) ((now - startNanos - pausedNanos) / 1000000L);
    }

    private int append(byte[] data, int offset, int size) {
        if (!recording) {
            return -1;
        }
        // a paused engine drops what it gets
        if (paused) {
            return 0;
        }
        if (out != null) {
            try {
                out.write(data, offset, size);
            } catch (IOException e) {
                return -3;
            }
        }
        return 0;
    }

    private void closeQuietly() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                // nothing left to do
            }
            out = null;
        }
    }
}
