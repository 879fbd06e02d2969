package com.ixsatro.streamingplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

/**
 * The stream player StreamingPlayer drives, on the platform's MediaPlayer. MediaPlayer's events
 * and a play-time timer are reported as onStateChanged codes:
 * 1 connecting (play called), 2 connected (prepared; arg = duration in s, 0 for live),
 * 3 buffering (arg = percent buffered), 5 playing, 6 paused, 7 seek done, 8 seek failed,
 * 9 timeout (followed by 11 or 12), 11 connection failed (before prepared), 12 error (arg = error
 * code), 13 end of stream. 0, 4, 10 and 14 are not sent: MediaPlayer does not reconnect, and after
 * nativeStop nothing more is reported.
 * Sound goes out through MediaPlayer itself, so onInitAudioTrack / onAudioPlay are not called.
 * Callbacks arrive on the looper of the thread that called nativePlay.
 */
public class Player {
    private static final String TAG = "Player";
    private static final int PLAY_TIME_INTERVAL = 500;

    public interface OnCallbackListener {
        void onStateChanged(int state, int arg);

        void onPlayTimeChanged(float time);

        void onVideoRefresh();

        int onAudioPlay(byte[] data, int offset, int bytes);

        int onInitAudioTrack(int channels, int sampleRate);
    }

    /**
     * The player announcing a frame while its onVideoRefresh runs; PlayerView.requestRender,
     * called from there, takes its output.
     */
    private static final ThreadLocal<Player> sRefreshing = new ThreadLocal<Player>();

    private OnCallbackListener mListener;
    private MediaPlayer mMediaPlayer;
    private Handler mHandler;
    private Surface mSurface;
    private boolean mLive;
    private boolean mPrepared;
    private boolean mPaused;
    private boolean mCompleted;
    private int mBufferPercent;

    private final Runnable mPlayTimeTask = new Runnable() {
        public void run() {
            MediaPlayer mp = mMediaPlayer;
            if (mp != null && mp.isPlaying()) {
                mListener.onPlayTimeChanged(mp.getCurrentPosition() / 1000f);
                mHandler.postDelayed(this, PLAY_TIME_INTERVAL);
            }
        }
    };

    public void setOnCallbackListener(OnCallbackListener listener) {
        this.mListener = listener;
    }

    /**
     * Opens the url and plays it once prepared. logPath (the native player's log folder) is not
     * used. Returns 0, or -1 when the url cannot be opened (state 11 follows).
     */
    public int nativePlay(String url, int live, String logPath) {
        nativeStop();
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        mLive = live == 1;
        final MediaPlayer mp = new MediaPlayer();
        mMediaPlayer = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer player) {
                if (mp != mMediaPlayer) {
                    return;
                }
                mPrepared = true;
                int duration = mLive ? 0 : Math.max(0, mp.getDuration() / 1000);
                mListener.onStateChanged(2, duration);
                refresh();
                if (!mPaused) {
                    start();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer player) {
                if (mp != mMediaPlayer) {
                    return;
                }
                mCompleted = true;
                mHandler.removeCallbacks(mPlayTimeTask);
                mListener.onPlayTimeChanged(mp.getCurrentPosition() / 1000f);
                mListener.onStateChanged(13, 0);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer player, int what, int extra) {
                if (mp != mMediaPlayer) {
                    return true;
                }
                Log.e(TAG, "error what=" + what + " extra=" + extra);
                mHandler.removeCallbacks(mPlayTimeTask);
                if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                    mListener.onStateChanged(9, 0);
                }
                if (mPrepared) {
                    mListener.onStateChanged(12, extra != 0 ? extra : what);
                } else {
                    mListener.onStateChanged(11, 0);
                }
                // handled: no completion follows
                return true;
            }
        });
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            public void onSeekComplete(MediaPlayer player) {
                if (mp != mMediaPlayer) {
                    return;
                }
                mListener.onStateChanged(7, 0);
                if (mPaused) {
                    mListener.onStateChanged(6, 0);
                }
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer player, int percent) {
                mBufferPercent = percent;
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer player, int what, int extra) {
                if (mp != mMediaPlayer) {
                    return false;
                }
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mListener.onStateChanged(3, mBufferPercent);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mListener.onStateChanged(mPaused ? 6 : 5, 0);
                } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    refresh();
                }
                return false;
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
                if (mp == mMediaPlayer) {
                    refresh();
                }
            }
        });
        post(1, 0);
        try {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("no url");
            }
            mp.setDataSource(url);
            if (mSurface != null) {
                mp.setSurface(mSurface);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + url, e);
            post(11, 0);
            return -1;
        }
        return 0;
    }

    public int nativeStop() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        MediaPlayer mp = mMediaPlayer;
        mMediaPlayer = null;
        mPrepared = false;
        mPaused = false;
        mCompleted = false;
        mBufferPercent = 0;
        if (mp != null) {
            mp.release();
        }
        return 0;
    }

    public int nativePause() {
        mPaused = true;
        MediaPlayer mp = mMediaPlayer;
        if (mp == null) {
            return -1;
        }
        mHandler.removeCallbacks(mPlayTimeTask);
        if (mPrepared && mp.isPlaying()) {
            mp.pause();
        }
        post(6, 0);
        return 0;
    }

    public int nativeResume() {
        mPaused = false;
        if (mMediaPlayer == null) {
            return -1;
        }
        // before prepared, onPrepared starts playback
        if (mPrepared && !mCompleted) {
            start();
        }
        return 0;
    }

    public int nativeSeek(float time) {
        MediaPlayer mp = mMediaPlayer;
        if (mp == null || !mPrepared) {
            post(8, 0);
            return -1;
        }
        try {
            mp.seekTo((int) (time * 1000));
        } catch (IllegalStateException e) {
            post(8, 0);
            return -1;
        }
        return 0;
    }

    /**
     * MediaPlayer decodes at the stream's own size, so there is nothing to set.
     */
    public int nativeSetResolution(int width, int height) {
        return 0;
    }

    /**
     * Called by PlayerView when its surface appears, or goes away (null).
     */
    void setSurface(Surface surface) {
        mSurface = surface;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(surface);
        }
    }

    int getVideoWidth() {
        return mMediaPlayer != null && mPrepared ? mMediaPlayer.getVideoWidth() : 0;
    }

    int getVideoHeight() {
        return mMediaPlayer != null && mPrepared ? mMediaPlayer.getVideoHeight() : 0;
    }

    static Player refreshing() {
        return sRefreshing.get();
    }

    private void start() {
        mMediaPlayer.start();
        post(5, 0);
        mHandler.removeCallbacks(mPlayTimeTask);
        mHandler.post(mPlayTimeTask);
    }

    private void refresh() {
        sRefreshing.set(this);
        try {
            mListener.onVideoRefresh();
        } finally {
            sRefreshing.remove();
        }
    }

    /**
     * Reports a state from the looper, so that no listener runs inside a call from StreamingPlayer.
     */
    private void post(final int state, final int arg) {
        final MediaPlayer mp = mMediaPlayer;
        mHandler.post(new Runnable() {
            public void run() {
                if (mp == mMediaPlayer) {
                    mListener.onStateChanged(state, arg);
                }
            }
        });
    }
}
