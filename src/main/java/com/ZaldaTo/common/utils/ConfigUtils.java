/*
 * Reads and updates two Java properties files in the app's files folder: plugin keys are only
 * read, while recorder keys are read and rewritten. Every call reloads the file from disk, so
 * there is no cache to go stale. A write loads the whole recorder file, changes one key and stores
 * all of it back. A shared static lock serialises file access across every instance.
 */
package com.ZaldaTo.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Reads and writes the copies of raw plugin_config and recorder_config that RecPlay.initialize
 * makes in the app's files folder (FileUtils.moveRawFile).
 */
public class ConfigUtils {

    private static final String PLUGIN_CONFIG = "plugin_config.properties";
    private static final String RECORDER_CONFIG = "recorder_config.properties";
    private static final String KEY_VIDEO_QUALITY = "videoQuality";
    private static final String KEY_AUDIO_ENABLE = "audioEnable";

    /**
     * Static, so instances built from different contexts still share one lock for the same files.
     */
    private static final Object LOCK = new Object();
    private final File mDir;

    /**
     * @param context may be null (RecPlay.context before initialize): reads then give null and
     *            writes are dropped
     */
    public ConfigUtils(Context context) {
        // getFilesDir is taken once here; with a null dir, every read returns empty properties.
        mDir = context == null ? null : context.getFilesDir();
    }

    /**
     * @return a plug-in class name such as recplay_share, or null when not configured
     */
    public String getValueWithKeyFromPlugin(String key) {
        // A fresh Properties is built on each call, so a missing file or a failed read yields null
        // instead of an exception.
        return load(PLUGIN_CONFIG).getProperty(key);
    }

    public String getValueFromKeyWithRecord(String key) {
        return load(RECORDER_CONFIG).getProperty(key);
    }

    public void setVideoQuality(String videoQuality) {
        setRecord(KEY_VIDEO_QUALITY, videoQuality);
    }

    public void setAudioEnable(boolean enable) {
        setRecord(KEY_AUDIO_ENABLE, String.valueOf(enable));
    }

    /**
     * A missing file gives empty properties. On an IOException the error is logged, and the
     * returned properties may be empty or only partly loaded.
     */
    private Properties load(String name) {
        Properties props = new Properties();
        if (mDir == null) {
            LogUtils.w("ConfigUtils: no context, " + name + " not read");
            return props;
        }
        File file = new File(mDir, name);
        if (!file.isFile()) {
            return props;
        }
        // Java locks are reentrant, so setRecord can call load while it already holds LOCK.
        synchronized (LOCK) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                props.load(in);
            } catch (IOException e) {
                LogUtils.e("read " + name + " failed: " + e.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return props;
    }

    private void setRecord(String key, String value) {
        if (mDir == null) {
            LogUtils.w("ConfigUtils: no context, " + key + " not saved");
            return;
        }
        synchronized (LOCK) {
            // Load and store run under one hold of LOCK, so two setters running at once cannot
            // each read the old file and drop the other's key.
            Properties props = load(RECORDER_CONFIG);
            // A null value removes the key, so setVideoQuality(null) clears the quality instead of
            // storing the text null.
            if (value == null) {
                props.remove(key);
            } else {
                props.setProperty(key, value);
            }
            OutputStream out = null;
            try {
                out = new FileOutputStream(new File(mDir, RECORDER_CONFIG));
                // store writes only the entries and a timestamp header, so any comments in the
                // copied raw file are gone after the first write.
                props.store(out, null);
            } catch (IOException e) {
                LogUtils.e("write " + RECORDER_CONFIG + " failed: " + e.getMessage());
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }
}
