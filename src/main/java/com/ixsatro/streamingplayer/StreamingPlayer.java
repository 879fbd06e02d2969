/*
 * Wraps a native Player in an Android player. play, stop, pause, resume and seek pass through to
 * native calls, while Player calls back into this object to report state changes, play time, video
 * refreshes and PCM audio. Each state report updates mState, which the is* queries read as numeric
 * ranges, and is forwarded to the StreamingPlayerListener, so a listener must be set before play.
 * Audio goes through one AudioTrack that onInitAudioTrack creates and stop releases, and every
 * access to it is made under AUDIO_TRACK_LOCK.
 */
package com.ixsatro.streamingplayer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;
import android.widget.FrameLayout;

public class StreamingPlayer implements Player.OnCallbackListener {
    private static final String TAG = "(04)StreamingPlayer";

    private Context mContext;
    private Player mPlayer;
    private StreamingPlayerListener mListener;
    private PlayerView mPlayerview;

    private static final int AUDIO_BITPERSAMPLE = 16;
    private static final int AUDIO_FORMATE = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Static, so one lock is shared by all instances; it guards every create, write, pause, play
     * and release of mAudioTrack, so stop cannot release the track while onAudioPlay or
     * onInitAudioTrack is using it.
     */
    public static final Object AUDIO_TRACK_LOCK = new Object();

    private String mUrl;
    private boolean mLive;
    /**
     * Numeric state from the native side: 0 before any play, 1 to 2 connecting, 3 to 10 playing
     * with 6 as paused, 11 to 13 finished, and 14 stopped.
     */
    private int mState;
    /**
     * State saved by pause so that resume can restore it.
     */
    private int mOldState;
    /**
     * Holds the negated native result of a failed play, or the arg of state 12; it is zeroed on
     * each play and on each accepted state report.
     */
    private int mError;
    private float mDuration = 0;

    private int mAudioSamplerate;
    private int mAudioChannelCount;
    private int mAudioChannels;
    private int mMinBuffSize;
    private AudioTrack mAudioTrack = null;

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        stop();
    }

    /**
     * Adds a PlayerView to screenView and registers this object as the native player's callback
     * listener.
     */
    public StreamingPlayer(Context context, FrameLayout screenView) {
        mContext = context;
        mPlayer = new Player();
        mPlayer.setOnCallbackListener(this);

        mPlayerview = new PlayerView(mContext);
        // The view fills the whole layout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        screenView.addView(mPlayerview, params);
    }

    public void setStreamingPlayerListener(StreamingPlayerListener listener) {
        mListener = listener;
    }

    public void setViewRatio(int mode) {
        mPlayerview.setScreenFillMode(mode);
    }

    public int play(String url, boolean isLive, String blockFilePath) {
        int ret;
        // state 0 means never started, so a fresh player may always start
        if (isConnecting() && mState != 0 || isPlaying()) {
            Log.i(TAG, "already playing");
            ret = 0;
        } else {
            mUrl = url;
            mLive = isLive;
            mState = 1;
            mError = 0;
            mDuration = 0;
            // The live flag is passed as 1 or 0; for a non-zero result such as -3, mError becomes
            // 3.
            ret = mPlayer.nativePlay(mUrl, mLive ? 1 : 0, blockFilePath);
            if (ret != 0) mError = -ret;
        }
        return ret;
    }

    public void stop()
    {
        // Setting 14 before nativeStop makes onStateChanged drop any report that arrives during or
        // after the stop.
        mState = 14;
        mPlayer.nativeStop();

        synchronized (StreamingPlayer.AUDIO_TRACK_LOCK) {
            if (null != mAudioTrack) {
                mAudioTrack.flush();
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
            }
        }
    }

    public void pause() {
        mOldState = mState;
        mState = 6;
        mPlayer.nativePause();
        synchronized (StreamingPlayer.AUDIO_TRACK_LOCK) {
            if (null != mAudioTrack)
                mAudioTrack.pause();
        }

    }

    public void resume() {
        mState = mOldState;
        synchronized (StreamingPlayer.AUDIO_TRACK_LOCK) {
            if (null != mAudioTrack)
                mAudioTrack.play();
        }
        mPlayer.nativeResume();
    }

    public void seek(float seekTime) {
        mPlayer.nativeSeek(seekTime);
    }

    public void setResolution(int w, int h) {
        mPlayer.nativeSetResolution(w, h);
    }

    public boolean isConnecting() {
        Log.d(TAG, "state:" + mState);
        return mState <= 2;
    }

    public boolean isPlaying() {
        Log.d(TAG, "state:" + mState);
        // states 3..10 count as playing, except 6 (paused)
        return mState >= 3 && mState <= 10
                && mState != 6;
    }

    public boolean isPaused() {
        Log.d(TAG, "state:" + mState);
        return mState == 6;
    }

    public boolean isFinished() {
        Log.d(TAG, "state:" + mState);
        return mState >= 11 && mState <= 13;
    }

    public boolean isStopped() {
        Log.d(TAG, "state:" + mState);
        return mState == 14;
    }

    public float getDuration() {
        return mDuration;
    }

    @Override
    public void onStateChanged(int state, int arg) {
        // Once the player is stopped, reports are ignored until play sets mState back to 1; states
        // that no case handles, such as 4, are still stored.
        if (!isStopped())
        {
            mState = state;
            mError = 0;
            switch (state) {
                case 1:
                    mListener.onConnecting();
                    break;
                case 2:
                    // For state 2, arg carries the duration, which getDuration returns as a float;
                    // for state 3 it goes to onBuffering, and for state 12 it becomes mError.
                    mDuration = arg;
                    mListener.onConnected();
                    break;
                case 3:
                    mListener.onBuffering(arg);
                    break;
                case 6:break;
                case 5:
                    mListener.onPlaying();
                    break;
                case 7:
                    mListener.onSeekFinished();
                    break;
                case 8:
                    mListener.onSeekFailed();
                    break;
                case 9:
                    mListener.onTimeout();
                    break;
                case 10:
                    mListener.onReconnecting();
                    break;
                case 11:
                    mListener.onConnectionFailed();
                    break;
                case 12:
                    mError = arg;
                    mListener.onStoppedByError();
                    break;
                case 13:
                    mListener.onStoppedByEOF();
                    break;
                case 14:
                default:
                    break;
            }
        }
    }

    @Override
    public void onPlayTimeChanged(float time) {
        mListener.onPlayTimeChanged(time);
    }

    @Override
    public void onVideoRefresh() {
        mPlayerview.requestRender();
    }

    @Override
    public int onAudioPlay(byte[] data, int offset, int bytes) {
        // Writes are dropped while no track exists, and 0 is returned either way.
        synchronized (StreamingPlayer.AUDIO_TRACK_LOCK) {
            if (null != mAudioTrack)
                mAudioTrack.write(data, 0, bytes);
        }
        return 0;
    }

    @Override
    public int onInitAudioTrack(int channel_cnt, int samplerate) {
        mAudioSamplerate = samplerate;
        mAudioChannelCount = channel_cnt;
        // Example: channel_cnt 2 gives stereo, while 1 or 0 gives mono.
        if (mAudioChannelCount > 1)
            mAudioChannels = AudioFormat.CHANNEL_OUT_STEREO;
        else
            mAudioChannels = AudioFormat.CHANNEL_OUT_MONO;

        mMinBuffSize = AudioTrack.getMinBufferSize(mAudioSamplerate , mAudioChannels, AUDIO_FORMATE);
        synchronized (StreamingPlayer.AUDIO_TRACK_LOCK)
        {
            try {
                // The buffer is twice the platform minimum for 16-bit PCM, so a minimum of 3528
                // bytes gives 7056; any failure in creation or play is logged, leaves no track and
                // returns -1.
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mAudioSamplerate, mAudioChannels, AUDIO_FORMATE, mMinBuffSize * 2, AudioTrack.MODE_STREAM);
                mAudioTrack.play();
            }
            catch (Exception e)
            {
                Log.e(TAG, "can not create audiotrack");
                mAudioTrack = null;
                return -1;
            }
        }
        // On success, returns the buffer size that was given to the track.
        return mMinBuffSize * 2;
    }
}
