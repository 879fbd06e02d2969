/*
 * Abstract base for the screen recorder. The concrete class is named by the "recplay_recorder"
 * plugin setting, created by reflection and cached. The class is also its own recorder listener:
 * subclasses report lifecycle events through the on* callbacks, which update shared state and pass
 * each event on to the registered listeners. startRecording stores the output path and adds a
 * Video row to the SDK database. Metadata can be added only while isRecording is true. It builds
 * up between onRecordingStarted and onRecordingStopped, which files it under the MD5 of the
 * recorded file, calls RecPlay.updateDB for that path and then clears the path.
 */
package com.ZaldaTo.core;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.text.TextUtils;

import com.ZaldaTo.common.Metadata;
import com.ZaldaTo.common.MetadataMap;
import com.ZaldaTo.common.Video;
import com.ZaldaTo.common.utils.ConfigUtils;
import com.ZaldaTo.common.utils.LogUtils;
import com.ZaldaTo.common.utils.MD5Utils;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class RecordManager implements RecPlay.Recorder.RecorderListener {

    protected static final String KEY_AUDIO_ENABLE = "audioEnable";
    protected static final String KEY_VIDEO_PATH = "filePath";
    protected static final String KEY_VIDEO_QUALITY = "videoDefinition";
    protected static final String KEY_BIT_RATE = "videoBitrate";
    protected static final String KEY_FRAME_RATE = "videoFramerate";

    private static RecordManager manager;
    /**
     * Metadata for the current recording; cleared when a recording starts or fails, and copied
     * into mMetadataMap when it stops.
     */
    private List<Metadata> mMetadataList = new ArrayList<Metadata>();
    /**
     * A copy-on-write list lets the callbacks iterate over a snapshot while listeners are added or
     * removed, without a ConcurrentModificationException.
     */
    private List<RecPlay.Recorder.RecorderListener> recorderListeners = new CopyOnWriteArrayList<RecPlay.Recorder.RecorderListener>();
    /**
     * Map for this app's package, from a recorded file's MD5 to the metadata gathered during that
     * recording.
     */
    protected Map<String, List<Metadata>> mMetadataMap;
    /**
     * Set by startRecording, read in onRecordingStopped, and reset to null at the end of that
     * callback.
     */
    protected String mVideoSavePath;
    private MediaProjection mediaProjection;

    protected RecordManager(Context context) {
        mMetadataMap = MetadataMap.getMap(context.getPackageName());
    }

    /**
     * A null or empty setting, or any reflection failure, returns null and leaves the cache empty,
     * so a later call tries again.
     */
    protected static RecordManager getInstance(Context context) {
        if (manager == null) {
            try {

                String mClassName = new ConfigUtils(context).getValueWithKeyFromPlugin("recplay_recorder");


                if(TextUtils.isEmpty(mClassName)) {
                    LogUtils.e( "the value of recplay_recorder in plugin_config is null");
                    return null;
                }

                Class<?> clazz = Class.forName(mClassName);
                Constructor constructor = clazz.getDeclaredConstructor(Context.class);
                constructor.setAccessible(true);
                manager = (RecordManager) constructor.newInstance(context);
                constructor.setAccessible(false);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return manager;
    }

    protected abstract void initialize();

    protected abstract void release();

    protected abstract int isSupported();

    protected abstract boolean isHDSupported();

    protected abstract boolean isRecording();

    protected abstract boolean isPaused();

    protected abstract long getRecordTime();

    /**
     * The contains check keeps a listener from being added twice, so it gets each event once;
     * synchronizing with unRegisterListener makes the check and the add one step.
     */
    protected synchronized void registerListener(RecPlay.Recorder.RecorderListener listener) {
        if (recorderListeners != null && !recorderListeners.contains(listener)) {
            recorderListeners.add(listener);
        }
    }

    protected synchronized void unRegisterListener(RecPlay.Recorder.RecorderListener listener) {
        if (recorderListeners != null && recorderListeners.contains(listener)) {
            recorderListeners.remove(listener);
        }
    }

    /**
     * A support level of 0 or above counts as supported. If isSupported returns -1, failure code 7
     * goes to the listeners and false is returned; the message then always holds "false".
     */
    protected boolean startLiveRecording(int fps) {
        // a negative support level means recording is not supported
        boolean result = isSupported() > -1;
        if (!result) {
            onRecordingFailed(7, "RECORDING_NOT_SUPPORTED [" + result + "]");
        }
        return result;
    }

    /**
     * 0 means recording to a file; onRecordingStopped updates the database only for this type and
     * treats any other value as live output with no file.
     */
    protected int getType() {
        return 0;
    }


    /**
     * The path is stored even when it is empty. The video name is the file name up to its last
     * dot: "/sdcard/a/clip.mp4" gives "clip", "clip" stays "clip", and ".mp4" gives an empty name.
     * Returns false only for a null or empty path.
     */
    protected boolean startRecording(String filePath) {
        boolean result = false;
        mVideoSavePath = filePath;
        LogUtils.d("test", "startRecording ; mVideoSavePath = " + mVideoSavePath);

        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            Video data = new Video();

            int dotIndex = file.getName().lastIndexOf(".");
            data.setVideoName(dotIndex >= 0 ? file.getName().substring(0, dotIndex) : file.getName());

            data.setVideoUrl(filePath);
            RecPlay.sSdkDbManager.addDataToDb(data);
            result = true;
        } else {
            LogUtils.w("startRecording : video path is null!");
        }
        return result;
    }

    /**
     * Same support check and failure report as startLiveRecording; subclasses do the actual
     * pausing.
     */
    protected boolean pauseRecording() {
        boolean result = isSupported() > -1;

        if (!result) {
            onRecordingFailed(7, "RECORDING_NOT_SUPPORTED [" + result + "]");
        }
        return result;
    }

    protected boolean resumeRecording() {
        boolean result = isSupported() > -1;
        if (!result) {
            onRecordingFailed(7, "RECORDING_NOT_SUPPORTED [" + result + "]");
        }
        return result;
    }

    /**
     * True only when the recorder is neither recording nor paused.
     */
    protected boolean stopRecording() {
        return !isRecording() && !isPaused();
    }

    /**
     * A null or empty key or a null value is dropped silently; outside a recording the pair is
     * only logged.
     */
    void setMetadata(String key, Object value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            if (!isRecording()) {
                LogUtils.i("set metadata [" + key + "] failed. current not recording.");
            } else {
                LogUtils.i("set metadata [" + key + "," + value + "]");
                mMetadataList.add(new Metadata(key, value));
            }
        }
    }

    /**
     * Entries are added in the map's iteration order; unlike the single-pair overload, entries
     * with null keys or values are not filtered out.
     */
    void setMetadata(HashMap<String, Object> metadata) {
        if (metadata != null && !metadata.isEmpty()) {
            if (!isRecording()) {
                LogUtils.i("set metadata [" + new Gson().toJson(metadata) + "] failed. current not recording.");
            } else {
                Iterator<Map.Entry<String, Object>> iterator
                        = metadata.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    LogUtils.i("set metadata [" + key + "," + value + "]");
                    mMetadataList.add(new Metadata(key, value));
                }
            }
        }
    }

    @Override
    public void onRecordingStarted() {
        // Clearing here drops metadata left over from an earlier session that did not end in a
        // stop or a failure.
        mMetadataList.clear();
        if (recorderListeners != null) {
            for (RecPlay.Recorder.RecorderListener listener : recorderListeners) {
                if (listener != null) {
                    listener.onRecordingStarted();
                }
            }
        }
    }

    @Override
    public void onRecordingStopped() {
        if (!mMetadataList.isEmpty()) {
            // The metadata is keyed by the MD5 of the file's content; when no hash is returned it
            // is not stored. The list itself is not cleared here but at the next start.
            String md5 = MD5Utils.getFileMd5(mVideoSavePath);
            if (md5 != null) {
                // store a copy, mMetadataList is cleared when the next recording starts
                mMetadataMap.put(md5, new ArrayList<Metadata>(mMetadataList));
            }
        }

        // Only file recordings (type 0) update the database entry for the saved path.
        if (getType() == 0) {
            LogUtils.d("test", "mVideoSavePath == " + mVideoSavePath);
            RecPlay.updateDB(mVideoSavePath);


        } else {
            LogUtils.d("live no video path");
        }
        if (recorderListeners != null) {
            for (RecPlay.Recorder.RecorderListener listener : recorderListeners) {
                if (listener != null) {
                    listener.onRecordingStopped();
                }
            }
        }
        // Reset after the database update and the listener calls; the next startRecording sets it
        // again.
        mVideoSavePath = null;
    }

    @Override
    public void onRecordingWarning(int code, String message) {
        if (recorderListeners != null) {
            for (RecPlay.Recorder.RecorderListener listener : recorderListeners) {
                if (listener != null) {
                    listener.onRecordingWarning(code, message);
                }
            }
        }
    }

    @Override
    public void onRecordingFailed(int code, String message) {
        // Metadata from a failed session is thrown away before listeners are told.
        mMetadataList.clear();
        if (recorderListeners != null) {
            for (RecPlay.Recorder.RecorderListener listener : recorderListeners) {
                if (listener != null) {
                    listener.onRecordingFailed(code, message);
                }

            }
        }
    }

    /**
     * Only holds the projection for callers and subclasses; this class does not use it.
     */
    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public boolean isSdk() {
        return true;
    }
}
