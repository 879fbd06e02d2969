/*
 * Adapts the native AppRecorder to RecordManager's recording calls: each start, pause, resume or
 * stop checks the engine's state and the base class, then tells the listeners. A local recording
 * starts the engine at once with the file path. A live one fetches the push url on a new thread
 * and starts the engine from there. mLivePending marks that window, so a second start is refused
 * and a stop can cancel it. Methods that change state are synchronized on this object. The live
 * thread takes the same lock before it starts the engine.
 */
package com.dordero.core;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ZaldaTo.common.User;
import com.ZaldaTo.common.utils.ConfigUtils;
import com.ZaldaTo.common.utils.LogUtils;
import com.ZaldaTo.core.Authorizer;
import com.ZaldaTo.core.RecPlay;
import com.ZaldaTo.core.RecordManager;

import java.io.File;

/**
 * The recplay_recorder plug-in: drives the native AppRecorder engine and its audio and video
 * capture threads, and reports to RecordManager's listeners. Settings come from recorder_config
 * (videoQuality, audioEnable). getType() is 1 while live, 0 for a local recording.
 */
public class AppRecordManager extends RecordManager {
    private static final String TAG = "AppRecordManager";

    /**
     * Codes passed to onRecordingFailed; engine errors and stop failures pass the engine's own
     * code instead.
     */
    private static final int FAILED_NOT_SUPPORTED = 7;
    private static final int FAILED_START = 8;
    private static final int FAILED_NO_LIVE_URL = 9;
    /**
     * Codes passed to onRecordingWarning; a warning does not end the recording.
     */
    private static final int WARNING_NO_PROJECTION = 1;
    private static final int WARNING_BUSY = 2;
    private static final int DEFAULT_FRAMERATE = 30;

    private final AppRecorder mRecorder;
    private final Context mContext;
    /**
     * Volatile because getType reads it without the lock while the live thread writes it.
     */
    private volatile int mType = 0;
    /**
     * True from startLiveRecording until the live thread takes the url. stopRecording clears it,
     * which tells that thread not to start the engine.
     */
    private volatile boolean mLivePending = false;

    private AppRecordManager(Context context) {
        super(context);
        mContext = context;
        // The engine is given the app's files directory, with a trailing separator.
        mRecorder = new AppRecorder(mContext, mContext.getFilesDir().getAbsolutePath() + File.separator);
    }

    @Override
    protected void initialize() {
        mRecorder.SetJavaObject();
        // A nonzero errno goes through onEngineError, which stops capture and reports the failure.
        mRecorder.setErrorCallback(new AppRecorder.Callback() {
            public void onCallback(int errno, String errmsg) {
                // errno 0 is the engine's "onPublishing" notice, not an error
                if (errno == 0) {
                    LogUtils.i(TAG, "live publishing");
                } else {
                    onEngineError(errno, errmsg);
                }
            }
        });
    }

    @Override
    protected void release() {
        // Cleared first, so a url fetch still running ends without starting the engine.
        mLivePending = false;
        // Only an engine that is recording or paused is stopped; stopRecording itself also handles
        // a pending live.
        if (isRecording() || isPaused()) {
            stopRecording();
        }
    }

    @Override
    protected int isSupported() {
        return mRecorder.Support();
    }

    @Override
    protected boolean isHDSupported() {
        return mRecorder.supportHDRecord() > 0;
    }

    @Override
    protected boolean isRecording() {
        return mRecorder.IsRecording();
    }

    @Override
    protected boolean isPaused() {
        return mRecorder.IsPaused();
    }

    @Override
    protected long getRecordTime() {
        return mRecorder.GetDuration();
    }

    @Override
    protected int getType() {
        return mType;
    }

    @Override
    protected synchronized boolean startRecording(String filePath) {
        // A negative Support() result means the device cannot record.
        if (isSupported() < 0) {
            onRecordingFailed(FAILED_NOT_SUPPORTED, "RECORDING_NOT_SUPPORTED");
            return false;
        }
        // A pending live url fetch also counts as busy, so a local recording cannot start in that
        // window.
        if (isRecording() || isPaused() || mLivePending) {
            onRecordingWarning(WARNING_BUSY, "ALREADY_RECORDING");
            return false;
        }
        // the base class adds the table row
        if (!super.startRecording(filePath)) {
            onRecordingFailed(FAILED_START, "VIDEO_PATH_IS_NULL");
            return false;
        }
        // A local recording, so getType() reports 0.
        mType = 0;
        // startEngine has already told the listeners on failure, so only false is returned here.
        if (!startEngine(filePath, DEFAULT_FRAMERATE)) {
            return false;
        }
        onRecordingStarted();
        return true;
    }

    /**
     * Fetches the push url (AppRecorder.getRtmpURL, HTTP) on a worker thread, then starts the
     * engine with it; the listeners hear onRecordingStarted or onRecordingFailed from there.
     */
    @Override
    protected synchronized boolean startLiveRecording(final int fps) {
        // The base class's refusal is returned as is, with no listener call here.
        if (!super.startLiveRecording(fps)) {
            return false;
        }
        if (isRecording() || isPaused() || mLivePending) {
            onRecordingWarning(WARNING_BUSY, "ALREADY_RECORDING");
            return false;
        }
        // Set under the lock before the thread starts, so a stop arriving earlier still sees the
        // pending live.
        mLivePending = true;
        mType = 1;
        new Thread(new Runnable() {
            public void run() {
                // the SDK's signed-in user is the anchor
                Authorizer authorizer = RecPlay.getAuthorizer();
                User user = authorizer == null ? null : authorizer.getUser();
                // Without a signed-in user the anchor id is 0.
                mRecorder.setAnchorId(user == null ? 0 : user.getUid());
                // The url is fetched outside the lock, so stopRecording can run meanwhile and
                // clear mLivePending.
                String url = mRecorder.getRtmpURL();
                // The lock makes the pending check and the engine start one step that
                // stopRecording cannot split.
                synchronized (AppRecordManager.this) {
                    if (!mLivePending) {
                        // stopped while the url was being fetched
                        mType = 0;
                        return;
                    }
                    mLivePending = false;
                    if (TextUtils.isEmpty(url)) {
                        mType = 0;
                        onRecordingFailed(FAILED_NO_LIVE_URL, "GET_PUSH_URL_FAILED");
                        return;
                    }
                    // For a live, the save path holds the push url.
                    mVideoSavePath = url;
                    // An fps of 0 or less falls back to 30.
                    if (!startEngine(url, fps > 0 ? fps : DEFAULT_FRAMERATE)) {
                        mType = 0;
                        return;
                    }
                    onRecordingStarted();
                }
            }
        }, TAG).start();
        // true only means the fetch began; the outcome reaches the listeners from the thread.
        return true;
    }

    @Override
    protected synchronized boolean pauseRecording() {
        if (!super.pauseRecording()) {
            return false;
        }
        if (!isRecording() || isPaused()) {
            return false;
        }
        // The engine returns 0 on success.
        return mRecorder.Pause() == 0;
    }

    @Override
    protected synchronized boolean resumeRecording() {
        if (!super.resumeRecording()) {
            return false;
        }
        if (!isPaused()) {
            return false;
        }
        return mRecorder.Resume() == 0;
    }

    @Override
    protected synchronized boolean stopRecording() {
        // A stop during the url fetch only cancels it and returns true; the live thread then
        // resets mType.
        if (mLivePending) {
            mLivePending = false;
            return true;
        }
        if (!isRecording() && !isPaused()) {
            return false;
        }
        // the capture threads end before the engine closes its output
        mRecorder.stopVideoRecord();
        mRecorder.stopAudioRecord();
        // A nonzero Stop() result is reported with that same code, and the base class is not
        // called.
        int ret = mRecorder.Stop();
        if (ret != 0) {
            mType = 0;
            onRecordingFailed(ret, "STOP_FAILED [" + ret + "]");
            return false;
        }
        // getType() is still 1 here for a live, so the base class skips the table update
        onRecordingStopped();
        // Reset only after onRecordingStopped, so the listeners and the base class still see a
        // live as type 1.
        mType = 0;
        return super.stopRecording();
    }

    /**
     * Sets the engine parameters, starts it and the capture threads. On failure the listeners are
     * told and false returned.
     */
    private boolean startEngine(String target, int framerate) {
        ConfigUtils config = new ConfigUtils(mContext);
        String quality = config.getValueFromKeyWithRecord("videoQuality");
        // Audio is on unless the setting is exactly "false"; a missing key leaves it on.
        boolean audioEnable = !"false".equals(config.getValueFromKeyWithRecord(KEY_AUDIO_ENABLE));

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        int maxShortSide;
        int bitrate;
        if ("uhd".equals(quality)) {
            maxShortSide = shortSide;
            bitrate = 8000000;
        } else if ("hd".equals(quality)) {
            maxShortSide = 720;
            bitrate = 4000000;
        } else {
            maxShortSide = 480;
            bitrate = 2000000;
        }
        // Example: a 1080x2340 screen at "hd" has short side 1080, above 720, so the scale is
        // 0.6667. That gives 720 by 1560, and the masking below turns it into 720 by 1552. At
        // "uhd" the scale stays 1.
        float scale = shortSide > maxShortSide ? (float) maxShortSide / shortSide : 1f;
        // encoders want sizes in multiples of 16
        int width = ((int) (dm.widthPixels * scale)) & ~15;
        int height = ((int) (dm.heightPixels * scale)) & ~15;

        MediaProjection projection = getMediaProjection();
        // Without a projection the engine is still initialized and started; only a warning is
        // sent.
        if (projection == null) {
            onRecordingWarning(WARNING_NO_PROJECTION, "NO_MEDIA_PROJECTION, the screen is not captured");
        }
        mRecorder.Init(projection);
        mRecorder.SetParam(KEY_VIDEO_PATH, target);
        mRecorder.SetParam(KEY_AUDIO_ENABLE, String.valueOf(audioEnable));
        mRecorder.SetParam(KEY_VIDEO_QUALITY, quality == null ? "" : quality);
        mRecorder.SetParam(KEY_BIT_RATE, String.valueOf(bitrate));
        mRecorder.SetParam(KEY_FRAME_RATE, String.valueOf(framerate));
        // A nonzero Start() ends here, before any capture thread is started.
        int ret = mRecorder.Start();
        if (ret != 0) {
            onRecordingFailed(FAILED_START, "START_FAILED [" + ret + "]");
            return false;
        }
        // The capture threads start only after the engine runs; audio starts only when enabled.
        mRecorder.startVideoRecord(width, height, bitrate, framerate);
        if (audioEnable) {
            mRecorder.startAudioRecord();
        }
        return true;
    }

    /**
     * A fatal engine error: the capture stops and the listeners hear onRecordingFailed.
     */
    private void onEngineError(int errno, String errmsg) {
        // Capture stops before the engine, in the same order as stopRecording, and Stop() is
        // called only if the engine still records.
        mRecorder.stopVideoRecord();
        mRecorder.stopAudioRecord();
        if (mRecorder.IsRecording()) {
            mRecorder.Stop();
        }
        mType = 0;
        onRecordingFailed(errno, errmsg);
    }
}
