/*
 * Wraps a native recording and publishing engine. Recorder threads capture audio and video and
 * hand each chunk to the native write methods. onError and onPublishing forward status to the
 * registered Callback, and the screen size read once in the constructor is what Start passes to
 * native start. getRtmpURL posts the stored anchor id and returns the push token from the JSON
 * reply, or an empty string on any failure. startLuyoucap launches an external executable through
 * adb shell or su, depending on what the RootExec reports.
 */
package com.dordero.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.ZaldaTo.common.Constants;
import com.ZaldaTo.common.utils.LogUtils;
import com.ZaldaTo.common.utils.OkHttpUtils;
import com.ZaldaTo.common.utils.Result;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;

import org.apache.http.client.ClientProtocolException;

/**
 * Only the protected constructor creates instances, so they come from this package or a subclass.
 */
public class AppRecorder {
    /**
     * Gson target for result_data; the field name push_token must match the JSON key exactly
     * because Gson maps field names directly.
     */
    public class RtmpToken {
        private String push_token;

        public String getPush_token() {
            return this.push_token;
        }

        public void setPush_token(String push_token) {
            this.push_token = push_token;
        }
    }

    private static final String TAG = "AppRecorder";
    public static final String VERSION = "30101";
    /**
     * getRtmpURL sends this as anchor_id and resets it to 0 after every attempt.
     */
    private int anchorId;
    /**
     * May be null, in which case onError and onPublishing only log.
     */
    private Callback mCallback;
    private RootExec mExec;
    private AudioRecoderThread mAudioRecoderThread = null;
    private String mBaseDir;
    private final Context mContext;
    private String mLuyoucapPath;
    /**
     * Holds the full physical display height from getRealMetrics; Start passes it with the width
     * to the native start.
     */
    private final int mScreenHeight;
    private final int mScreenWidth;
    private VideoRecorderThread mVideoRecorderThread = null;

    /**
     * onPublishing reports errno 0 with the message "onPublishing"; onError passes through
     * whatever errno and message it receives.
     */
    interface Callback {
        void onCallback(int errno, String errmsg);
    }

    private native int getDuration();

    private native boolean isPaused();

    private native boolean isRecording();

    private native int pause();

    private native int resume();

    private native int setJavaObject();

    private native int setParam(String key, String value);

    private native int start(int width, int height);

    private native int stop();

    private native int support();

    private native int supportUhd();

    private native int writeAudioData(byte[] data, int size);

    /**
     * pts is in microseconds, taken from the encoder's presentationTimeUs.
     */
    private native int writeVideoData(ByteBuffer buffer, int offset, int size, long pts);

    @SuppressLint({"NewApi"})
    protected AppRecorder(Context context, String baseDir) {
        this.mContext = context;
        this.mBaseDir = baseDir;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics includes areas such as the navigation bar, which getMetrics excludes; it
        // needs API 17, hence the SuppressLint on the constructor.
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        this.mScreenWidth = dm.widthPixels;
        this.mScreenHeight = dm.heightPixels;
        Log.i(TAG, "mScreenWidth=" + this.mScreenWidth + "      mScreenHeight=" + this.mScreenHeight);
    }

    public void setAnchorId(int anchorId) {
        this.anchorId = anchorId;
    }

    public void startAudioRecord() {
        Log.i(TAG, "startAudioRecord");
        // Each audio buffer the thread delivers goes straight to the native writer, and the native
        // return code is handed back to the thread.
        this.mAudioRecoderThread = new AudioRecoderThread();
        this.mAudioRecoderThread.setCallback(new AudioRecoderThread.Callback() {
            public int onCallback(byte[] message, int size) {
                return AppRecorder.this.writeAudioData(message, size);
            }
        });
        this.mAudioRecoderThread.startRecording();
    }

    public void setExec(RootExec exec) {
        this.mExec = exec;
    }

    protected void setErrorCallback(Callback callback) {
        this.mCallback = callback;
    }

    public void onError(int errno, String errmsg) {
        LogUtils.d(TAG, "onError [ errno=" + errno + ", errmsg=" + errmsg + "]");
        if (this.mCallback != null) {
            this.mCallback.onCallback(errno, errmsg);
        }
    }

    public void onPublishing() {
        if (this.mCallback != null) {
            LogUtils.d("jdoe", "onPublishing");
            this.mCallback.onCallback(0, "onPublishing");
        }
    }

    public void stopAudioRecord() {
        LogUtils.d(TAG, "stopAudioRecord");
        if (this.mAudioRecoderThread != null) {
            this.mAudioRecoderThread.stopRecording();
        }
    }

    /**
     * The MediaProjection given to Init is stored statically on VideoRecorderThread, not passed to
     * this instance.
     */
    public void startVideoRecord(int width, int height, int bitrate, int framerate) {
        LogUtils.d(TAG, "startVideoRecord");
        this.mVideoRecorderThread = new VideoRecorderThread(width, height, bitrate, framerate);
        this.mVideoRecorderThread.setCallback(new VideoRecorderThread.Callback() {
            public int onCallback(ByteBuffer buffer, int offset, int size, long presentationTimeUs) {
                // Logs once per encoded frame, so at 30 fps this writes 30 lines a second.
                Log.i(AppRecorder.TAG, "video size:" + size + "pts:" + presentationTimeUs);
                return AppRecorder.this.writeVideoData(buffer, offset, size, presentationTimeUs);
            }
        });
        this.mVideoRecorderThread.startRecording();
    }

    public void stopVideoRecord() {
        LogUtils.d(TAG, "stopVideoRecord");
        if (this.mVideoRecorderThread != null) {
            this.mVideoRecorderThread.stopRecording();
        }
    }

    public String getNetConfig(String mainVersion, String nativeVer) {
        return "";
    }

    public String getConfigPath() {
        // mBaseDir is concatenated without a separator, so it must end with one: "dir/" gives
        // "dir/white_list_luyou.cfg".
        return this.mBaseDir + "white_list_luyou.cfg";
    }

    public String getLiveUrl() {
        return getRtmpURL();
    }

    public String getRtmpURL() {
        LogUtils.i("getRtmpURL() start");
        String pushToken = "";
        try {
            String url = Constants.API_HOST + "/anchor/get_push_token";
            FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
            formEncodingBuilder.add("anchor_id", String.valueOf(this.anchorId));
            Request request = new Request.Builder().url(url).post(formEncodingBuilder.build()).build();
            // The request is a form POST with the single field anchor_id, e.g. "anchor_id=0" after
            // a previous call reset the id.
            Response response = OkHttpUtils.execute(request);
            int code = response.code();
            LogUtils.d("getRtmpURL() post request code = " + code);
            LogUtils.i("getRtmpURL() post request code = " + code);
            if (response.isSuccessful()) {
                String body = response.body().string();
                LogUtils.i("getRtmpURL() json length = " + body.length());
                LogUtils.d("getRtmpURL() json length = " + body.length());
                Result<RtmpToken> result = new Gson().fromJson(body, new TypeToken<Result<RtmpToken>>() {
                }.getType());
                // A reply that parses but reports failure, or carries no result_data, only logs
                // the result code and falls through to the empty return.
                if (!result.isSuccess() || result.getResult_data() == null) {
                    LogUtils.i("getRtmpURL() code = " + result.getResult_code());
                    LogUtils.d("getRtmpURL() code = " + result.getResult_code());
                } else {
                    // A null push_token inside a present result_data is returned as null, not as
                    // "".
                    pushToken = result.getResult_data().getPush_token();
                    LogUtils.i("getRtmpURL() pushToken received");
                    LogUtils.d("getRtmpURL() pushToken received");
                    return pushToken;
                }
            } else {
                // Closes the body of a non-2xx response so the connection is released; the success
                // path consumes it through string().
                response.body().close();
            }
        } catch (UnsupportedEncodingException e) {
            LogUtils.w(LogUtils.getStackTraceString(e));
        } catch (ClientProtocolException e) {
            LogUtils.w(LogUtils.getStackTraceString(e));
        } catch (Exception e) {
            LogUtils.w(LogUtils.getStackTraceString(e));
        } finally {
            // The finally block runs even after the successful return, so callers must call
            // setAnchorId again before each fetch.
            this.anchorId = 0;
        }
        LogUtils.i("getRtmpURL() return \"\"");
        return "";
    }

    public int Support() {
        LogUtils.d(TAG, "Support");
        return support();
    }

    public int supportHDRecord() {
        LogUtils.d(TAG, "supportHDRecord");
        return supportUhd();
    }

    public int Init(MediaProjection mediaProjection) {
        VideoRecorderThread.setMediaProjection(mediaProjection);
        Log.d(TAG, "init1");
        return 0;
    }

    public int SetJavaObject() {
        return setJavaObject();
    }

    public int SetParam(String key, String value) {
        LogUtils.d(TAG, "SetParam   key=" + key + "    value=" + value);
        return setParam(key, value);
    }

    public int Start() {
        LogUtils.d(TAG, "start");
        // Uses the real screen size, not the width and height given to startVideoRecord.
        return start(this.mScreenWidth, this.mScreenHeight);
    }

    public int Stop() {
        LogUtils.d(TAG, "===========================StopRecording");
        return stop();
    }

    public boolean IsRecording() {
        LogUtils.d(TAG, "IsRecording");
        return isRecording();
    }

    public boolean IsPaused() {
        LogUtils.d(TAG, "IsPaused");
        return isPaused();
    }

    public int GetDuration() {
        LogUtils.d(TAG, "GetDuration");
        return getDuration();
    }

    public int Pause() {
        LogUtils.d(TAG, "Pause");
        return pause();
    }

    public int Resume() {
        LogUtils.d(TAG, "Resume");
        return resume();
    }

    public void setLuyoucapPath(String luyoucapPath) {
        this.mLuyoucapPath = luyoucapPath;
    }

    @SuppressLint({"NewApi"})
    public int startLuyoucap() {
        // Stays -1 when no path or no RootExec is set; becomes 0 once commands are issued,
        // whatever their outcome.
        int ret = -1;
        if (!TextUtils.isEmpty(this.mLuyoucapPath) && this.mExec != null) {
            ret = 0;
            String cap_version = "16";
            // cap_version is only written to the log.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                cap_version = "17";
            }
            Log.i(TAG, "start luyoucap" + cap_version);
            // The file's execute permission is checked separately below.
            boolean adbShellEnable = this.mExec.isAdbShellEnable();
            String capPath = this.mLuyoucapPath;
            LogUtils.d(TAG, "adbShellEnable = " + adbShellEnable);
            // The permission change runs only when the file is not already executable: mode 755
            // through adb shell, 700 through su.
            if (!new File(capPath).canExecute()) {
                if (adbShellEnable) {
                    this.mExec.exec("adb shell \" chmod 755 " + capPath + " \"");
                } else {
                    if (!this.mExec.isRootReady()) {
                        // su is issued only when the RootExec reports root is not ready, both here
                        // and again before the launch.
                        this.mExec.exec("su");
                    }
                    this.mExec.exec("chmod 700 " + capPath);
                }
            }
            if (adbShellEnable) {
                // The trailing & backgrounds the process so exec does not wait for it; mBaseDir is
                // its only argument.
                this.mExec.exec("adb shell \"" + capPath + " " + this.mBaseDir + "\" &");
            } else {
                if (!this.mExec.isRootReady()) {
                    this.mExec.exec("su");
                }
                this.mExec.exec(capPath + " " + this.mBaseDir + " &");
            }
            Log.i(TAG, "ready start  luyoucap");
        }
        return ret;
    }
}
