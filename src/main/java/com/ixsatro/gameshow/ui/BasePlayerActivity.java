/*
 * Plays one video stream inside a shared activity base, wiring a StreamingPlayer's callbacks to a
 * bottom control panel with a play/pause button, a seek bar and time labels. Player events arrive
 * through the StreamingPlayerListener methods and are pushed to the views via mHandler or
 * runOnUiThread, while mIsPlayerStoped tracks whether the current player may still be paused,
 * resumed or destroyed. Lifecycle methods hold a screen wake lock and pause or resume playback,
 * and a connectivity receiver registered in onCreate can pause playback and ask the user before
 * watching on a mobile network. Subclasses create mStreamingPlayer, supply the layout and fill in
 * the onMax and allowPlay hooks.
 */
package com.ixsatro.gameshow.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ZaldaTo.common.utils.LogUtils;
import com.ZaldaTo.core.RecPlay;
import com.ixsatro.gameshow.GameShowVideoService;
import com.ixsatro.gameshow.tools.AndroidUtils;
import com.ixsatro.gameshow.tools.GPreferencesUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.view.ClickableTextView;
import com.ixsatro.gameshow.widget.YSXDialogFragment;
import com.ixsatro.minecraft.R;
import com.ixsatro.streamingplayer.StreamingPlayer;
import com.ixsatro.streamingplayer.StreamingPlayerListener;

public class BasePlayerActivity extends BaseActivity implements StreamingPlayerListener, ServiceConnection {
    /**
     * Preference key cleared to false by the connectivity receiver whenever an available network
     * is reported; nothing here sets it to true.
     */
    public static final String IS_NOT_NETWORK = "is_not_network";
    /**
     * Log | TAG
     */
    protected String PLAYER_LOG_PATH;
    private static final String TAG = BasePlayerActivity.class.getSimpleName();
    /**
     * 进入直播间的两种模式：观看回放和直播
     */
    protected static final boolean SLIVE = true;
    protected static final boolean SVOD = false;
    /**
     * Message codes handled by mHandler; EVENT_SEEK carries the target position in milliseconds in
     * arg1.
     */
    protected static final int EVENT_SEEK = 1;
    protected static final int FADE_OUT_INFO = 4;
    protected static final int SHOW_CONTROLS = 7;
    protected static final int HIDE_CONTROLS = 8;
    /**
     * Delay in milliseconds after which a queued HIDE_CONTROLS hides the panel again.
     */
    protected static final int HIDE_TIMESPACE = 5000;

    protected LinearLayout mControlPannel;
    protected ImageButton mPlayPause;
    private ImageButton mCrop;
    protected ImageButton mMax;
    StreamingPlayer mStreamingPlayer;
    FrameLayout mVideoPlayerView;
    SeekBar mSeekbar;
    TextView mInfo;
    TextView txtcurTime;
    TextView txtAllTime;
    /**
     * View ratio mode passed to StreamingPlayer.setViewRatio; onCropScreen keeps it within 0 to 2.
     */
    int mScreenMode = 0;
    /**
     * 记录播放器状态，用于在OnResume时判断是否进行播放
     */
    boolean mIsPlayerStoped = true;
    /**
     * Set true when the user confirms mobile playback in the dialog and false when they cancel it.
     */
    protected boolean m3GPlayerContinue = false;
    private PowerManager.WakeLock mWakeLock;
    /**
     * While the user drags the seek bar (mIsDrag) or a seek is pending (mIsSeeking),
     * onPlayTimeChanged stops moving the progress so it does not fight the user's choice.
     */
    boolean mIsDrag;
    boolean mIsSeeking;
    /**
     * Last reported play position and duration in seconds, used by getResumeTime; both are zeroed
     * on a new intent and at end of stream.
     */
    private float mCurrentTime;
    private float mDuration;

    private FrameLayout fl_tips;
    private ClickableTextView msgTv;
    private boolean mIsLive;
    /**
     * Mirrors the "3gcanplayvideo" preference; when true, mobile networks trigger neither the
     * dialog nor the toast.
     */
    private boolean isPlayVideoBy3G;
    /**
     * Whether the mobile-network dialog should keep appearing; the dialog's checkbox flips it and
     * both buttons write it back to preferences.
     */
    private boolean isShow3GTips;
    private ConnectionChangeReceiver mConnectionReceiver;

    /**
     * Order matters here: the layout must be set before any findViewById, and initControl must run
     * before the play button, seek bar and info text are touched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getMainLayout());
        Intent intent = new Intent(this, GameShowVideoService.class);
        // Binding with BIND_AUTO_CREATE starts the service if needed; the matching unbindService
        // is in onDestroy.
        bindService(intent, this, Context.BIND_AUTO_CREATE);
        // Log directory derived from the recorder's video directory, e.g. a video dir of /x/videos
        // gives /x/videos/log/.
        PLAYER_LOG_PATH = RecPlay.getVideoDir() + "/log/";
        isShow3GTips = GPreferencesUtils.isVisible3GTips(this);
        mConnectionReceiver = new ConnectionChangeReceiver();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered for the activity's whole life and removed in onDestroy, so
        // network changes are seen even while paused.
        registerReceiver(mConnectionReceiver, intentFilter);
        mIsSeeking = false;

        fl_tips = (FrameLayout) findViewById(R.id.fl_tips);
        msgTv = (ClickableTextView) findViewById(R.id.tv_msg_tips);

        // Clicking the link inside a tip hides the tip and calls onPlayPause, which is how the
        // retry and replay links take effect.
        msgTv.setOnLinkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setPlayerTips("", false);
                onPlayPause();
            }
        });

        msgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showControls();
            }
        });

        initControl();
        // Controls stay disabled until onConnected enables them with the stream's duration.
        mPlayPause.setEnabled(false);
        mSeekbar.setEnabled(false);
        mInfo.setText("connecting...");
        // Takes the wake lock already at creation; onResume takes it again and onPause releases
        // it.
        startWakeLock(this);
        isPlayVideoBy3G = GPreferencesUtils.getBoolean(this, "3gcanplayvideo");
    }


    /**
     * Subclasses return a layout resource that holds every view id looked up in onCreate and
     * initControl; the -1 here is not a usable layout.
     */
    protected int getMainLayout() {
        return -1;
    }

    /**
     * A new intent drops the running player and its view, and zeroes the saved position so
     * getResumeTime starts the next stream from 0.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        LogUtils.d(TAG, "Activity onNewIntent");
        if (mStreamingPlayer != null && !mIsPlayerStoped) {
            mIsPlayerStoped = true;
            mStreamingPlayer.onDestroy();
            mVideoPlayerView.removeAllViews();
            mStreamingPlayer = null;
        }
        mCurrentTime = 0.0f;
        mDuration = 0.0f;
    }

    /**
     * Releases the player, the wake lock, the receiver and the service binding taken in onCreate;
     * the receiver field is nulled so it is unregistered only once.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "Activity onDestroy");
        if (mStreamingPlayer != null && !mIsPlayerStoped) {
            mIsPlayerStoped = true;
            mStreamingPlayer.onDestroy();
            mStreamingPlayer = null;
        }
        releaseWakeMode();
        if (mConnectionReceiver != null) {
            unregisterReceiver(mConnectionReceiver);
            mConnectionReceiver = null;
        }
        unbindService(this);
    }

    /**
     * Looks up the player views and attaches their click and seek listeners; a tap on the video
     * area or the tip text only shows the panel for HIDE_TIMESPACE.
     */
    private void initControl() {
        mVideoPlayerView = (FrameLayout) findViewById(R.id.videoPlayerView);
        mVideoPlayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showControls();
            }
        });
        txtcurTime = (TextView) findViewById(R.id.txtcurTime);
        txtAllTime = (TextView) findViewById(R.id.txtAllTime);
        mSeekbar = (SeekBar) findViewById(R.id.seekBar);
        mSeekbar.setOnSeekBarChangeListener(mSeekListener);
        mPlayPause = (ImageButton) findViewById(R.id.btnPlay);
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayPause();
            }
        });
        // On first creation mStreamingPlayer is normally still null, so the button starts with the
        // play icon.
        if (mStreamingPlayer != null) {
            mPlayPause.setImageResource((mStreamingPlayer.isPlaying() ? R.drawable.btn_playerpause : R.drawable.btn_playerplay));
        } else {
            mPlayPause.setImageResource(R.drawable.btn_playerplay);
        }
        mControlPannel = (LinearLayout) findViewById(R.id.bottomPannel);
        mCrop = (ImageButton) findViewById(R.id.btnCrop);
        mCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCropScreen();
            }
        });

        mInfo = (TextView) findViewById(R.id.txtInfo);
        mInfo.setText("");
        mMax = (ImageButton) findViewById(R.id.max);
        mMax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMax();
            }
        });
        // The seek bar works in milliseconds: a duration of 125.5 seconds gives a max of 125500.
        if (mStreamingPlayer != null) {
            float length = mStreamingPlayer.getDuration();
            mSeekbar.setMax((int) (length * 1000));
        }
    }

    /**
     * Resets the seek bar range only when it differs from the player's current duration in
     * milliseconds, so a stream whose duration grows can be kept in step.
     */
    protected void initSeekBarDura() {
        if (mStreamingPlayer != null) {
            float length = mStreamingPlayer.getDuration();
            int max = mSeekbar.getMax();
            if (max != (int) (length * 1000)) {
                mSeekbar.setMax((int) (length * 1000));
            }
        }
    }

    // Cycles the view ratio mode 0 -> 1 -> 2 -> 0
    private void onCropScreen() {
        // Any mode outside 0 to 2 is left unchanged. Without a player only the mode moves on.
        switch (mScreenMode) {
            case 0:
                mScreenMode = 1;
                break;
            case 1:
                mScreenMode = 2;
                break;
            case 2:
                mScreenMode = 0;
                break;
        }
        if (mStreamingPlayer != null)
            mStreamingPlayer.setViewRatio(mScreenMode);
    }

    /**
     * Toggles between pause and resume based on the player's state; a finished player is only
     * logged, and any other state changes nothing but the panel timer.
     */
    protected void onPlayPause() {
        if (mStreamingPlayer != null) {
            if (mStreamingPlayer.isPaused()) {
                mStreamingPlayer.resume();
                mInfo.setText("playing...");
                mPlayPause.setImageResource(R.drawable.btn_playerpause);
            } else if (mStreamingPlayer.isPlaying()) {
                mStreamingPlayer.pause();
                mInfo.setText("paused...");
                mPlayPause.setImageResource(R.drawable.btn_playerplay);
            } else if (mStreamingPlayer.isFinished()) {
                LogUtils.w("mStreamingPlayer isFinished!");
            }
            // Removing the pending hide before posting a new one restarts the 5 second countdown
            // instead of letting an older one hide the panel early.
            mHandler.removeMessages(HIDE_CONTROLS);
            mHandler.sendEmptyMessage(SHOW_CONTROLS);
            mHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, HIDE_TIMESPACE);
        }
    }

    /**
     * Shows the panel now and schedules it to hide after HIDE_TIMESPACE, restarting any countdown
     * already queued.
     */
    protected void showControls() {
        mHandler.removeMessages(HIDE_CONTROLS);
        mHandler.sendEmptyMessage(SHOW_CONTROLS);
        mHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, HIDE_TIMESPACE);
    }

    /**
     * Shows or hides both the bottom panel and the play button together.
     */
    protected void showControls(boolean isShow) {
        int visible = View.GONE;
        if (isShow)
            visible = View.VISIBLE;
        mControlPannel.setVisibility(visible);
        mPlayPause.setVisibility(visible);
    }

    /**
     * Sends a delayed seek when the user releases the bar; for live streams releasing only clears
     * the drag flag.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        private float mTime = 0.0f;

        @Override
        public void onProgressChanged(SeekBar s, int p, boolean b) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar s) {
            mIsDrag = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar s) {
            mIsDrag = false;
            // In live mode no seek is sent and mIsSeeking stays false, so onPlayTimeChanged moves
            // the bar back to the live position.
            if (mIsLive) {
                return;
            }
            mIsSeeking = true;
            mHandler.removeMessages(EVENT_SEEK);
            Message msg = mHandler.obtainMessage(EVENT_SEEK);
            int max = s.getMax();
            int progress = s.getProgress();
            // A drop within 2 seconds of the end is pulled back to 2 seconds before it: with max
            // 60000 and progress 59000 the gap is 1000, so the seek goes to 58000.
            int seekTo = max - progress <= 2 * 1000 ? max - 2 * 1000 : progress;
            msg.arg1 = seekTo;
            // The 100 ms delay, together with removing any queued EVENT_SEEK, collapses quick
            // repeated drags into a single seek to the last position.
            mHandler.sendMessageDelayed(msg, 100);
            // arg1 is an int, so the division drops the fraction: 58500 ms is shown as 58 seconds.
            mTime = msg.arg1 / 1000;
            txtcurTime.setText(AndroidUtils.secToString(mTime));
            //激活控制面板
            mHandler.removeMessages(HIDE_CONTROLS);
            mHandler.sendEmptyMessage(SHOW_CONTROLS);
            mHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, HIDE_TIMESPACE);
        }
    };
    
    
    /*
     * Player Functions
     */
    protected final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Converts the milliseconds from arg1 back to seconds for the player, e.g. 58000
                // becomes 58.0.
                case EVENT_SEEK:
                    float time = (float) msg.arg1 / 1000.0f;
                    mStreamingPlayer.seek(time);
                    break;

                case SHOW_CONTROLS:
                    showControls(true);
                    break;

                case HIDE_CONTROLS:
                    showControls(false);
                    break;
            }
        }
    };

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public boolean isPlayerStoped() {
        return mIsPlayerStoped;
    }

    /**
     * Marks the player as active as soon as connecting starts, so onPause can pause a player that
     * is still connecting.
     */
    @Override
    public void onConnecting() {
        LogUtils.d(TAG, "player onConnecting");
        mIsPlayerStoped = false;
    }

    @Override
    public void onReconnecting() {
    }

    /**
     * Reads the duration on the calling thread and then updates the controls on the handler's
     * thread, since listener callbacks are not assumed to run on the UI thread.
     */
    @Override
    public void onConnected() {
        LogUtils.d(TAG, "player onConnected");
        if (mStreamingPlayer != null) {
            mIsPlayerStoped = false;
            //启用时间条的拖动
            final float length = mStreamingPlayer.getDuration();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPlayPause.setEnabled(true);
                    mSeekbar.setEnabled(true);
                    mSeekbar.setMax((int) (length * 1000));
                    // The bar is reset to 0 only when getResumeTime reports no resume position;
                    // otherwise the progress set earlier is kept.
                    if (getResumeTime() == 0.0f)
                        mSeekbar.setProgress(0);
                    txtAllTime.setText(AndroidUtils.secToString(length));
                    mInfo.setText("playing...");
                    if (mStreamingPlayer != null)
                        mPlayPause.setImageResource(mStreamingPlayer.isPlaying() ? R.drawable.btn_playerpause : R.drawable.btn_playerplay);
                }
            });
        }
    }

    /**
     * Destroys the player once, guarded by mIsPlayerStoped, then shows a failure tip whose link
     * retries through onPlayPause.
     */
    @Override
    public void onConnectionFailed() {
        LogUtils.d(TAG, "player onConnectionFailed mIsStoped = " + mIsPlayerStoped);
        if (mStreamingPlayer != null && !mIsPlayerStoped) {
            mIsPlayerStoped = true;
            mStreamingPlayer.onDestroy();
        }
        // Set again outside the guard so the player counts as stopped even when mStreamingPlayer
        // was null.
        mIsPlayerStoped = true;
        setPlayerTips("连接失败, <a style=\"color:red;\" href='#'>点击重试</a>", true);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onBuffering(int p) {
        LogUtils.d(TAG, "player onBuffering " + p);
    }

    /**
     * Only the button icon changes here; the info text is set by onConnected and onPlayPause.
     */
    @Override
    public void onPlaying() {
        LogUtils.d(TAG, "player onPlaying");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPlayPause.setImageResource(R.drawable.btn_playerpause);
            }
        });
    }

    /**
     * Reports a timeout with a long toast on the UI thread and leaves the player state as it is.
     */
    @Override
    public void onTimeout() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(mContext, R.string.connect_url_timeout, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Clearing mIsSeeking on success or failure lets onPlayTimeChanged move the seek bar again.
     */
    @Override
    public void onSeekFinished() {
        mIsSeeking = false;
        LogUtils.d(TAG, "player onSeekFinished");
    }

    @Override
    public void onSeekFailed() {
        mIsSeeking = false;

    }

    /**
     * Same handling as a connection failure, with a playback failure tip instead.
     */
    @Override
    public void onStoppedByError() {
        LogUtils.d(TAG, "player onStopedByError");
        if (mStreamingPlayer != null && !mIsPlayerStoped) {
            mIsPlayerStoped = true;
            mStreamingPlayer.onDestroy();
        }
        mIsPlayerStoped = true;
        setPlayerTips("播放失败, <a style=\"color:red;\" href='#'>点击重试</a>", true);
    }

    /**
     * Decides whether releasing the seek bar sends a seek; live streams never do.
     */
    public void setIsLive(boolean isLive) {
        this.mIsLive = isLive;
    }
    /**
     * At end of stream the player is destroyed and a replay tip is shown.
     */
    @Override
    public void onStoppedByEOF() {
        LogUtils.d(TAG, "player onStopedByEOF");
        if (mStreamingPlayer != null && !mIsPlayerStoped) {
            mIsPlayerStoped = true;
            mStreamingPlayer.onDestroy();
        }
        setPlayerTips("播放结束, <a style=\"color:red;\" href='#'>点击重播</a>", true);
        mIsPlayerStoped = true;
        // Zeroing position and duration makes getResumeTime return 0, so a replay starts from the
        // beginning.
        mCurrentTime = 0;
        mDuration = 0;
    }

    /**
     * Returns a position to resume from, or 0 when there is none worth keeping. With duration 100:
     * position 10 returns 10, position 2 returns 0, and position 98 returns 0 because fewer than 3
     * seconds remain. A zero duration always gives 0, and every 0 result also clears mCurrentTime.
     */
    protected float getResumeTime() {
        if (mCurrentTime < 3.0f || (mDuration - mCurrentTime < 3.0f) || mDuration == 0.0f) {
            mCurrentTime = 0;
            return 0.0f;
        }
        return mCurrentTime;

    }

    /**
     * Stores the latest position and duration for getResumeTime and updates the bar and labels on
     * the handler's thread; the current-time label updates even while dragging.
     */
    @Override
    public void onPlayTimeChanged(final float time) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStreamingPlayer != null) {
                    mDuration = mStreamingPlayer.getDuration();
                    mCurrentTime = time;
                    // The bar is left alone while the user drags or a seek is pending, so it does
                    // not jump back to the old position.
                    if (!mIsDrag && !mIsSeeking) {
                        mSeekbar.setProgress((int) (time * 1000));
                        txtAllTime.setText(AndroidUtils.secToString(mDuration));
                    }
                    txtcurTime.setText(AndroidUtils.secToString(time));
                }
            }
        });

    }

    protected void onMax() {

    }

    /**
     * Any lock already held is released and dropped first, so repeated calls from onCreate and
     * onResume keep only one lock.
     */
    protected void startWakeLock(Context context) {
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on while the player is in front.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, RecPlay.class.getName());
        // Not reference counted, so a single release frees the lock however many times acquire has
        // been called.
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();
    }

    /**
     * Safe to call when no lock exists or it is already released; the field is nulled either way.
     */
    protected void releaseWakeMode() {
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                LogUtils.i("Stop Recording releaseWakeMode");
                mWakeLock.release();
            }
            mWakeLock = null;
        }
    }

    /**
     * Resumes only a player that is not stopped; a stopped player waits for the user to tap the
     * tip or the play button.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startWakeLock(this);
        if (mStreamingPlayer != null && !isPlayerStoped()) {
            mStreamingPlayer.resume();
            mPlayPause.setImageResource(R.drawable.btn_playerpause);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen is kept on only while the player is in front.
        releaseWakeMode();
        // Pauses only a live player that is playing or still connecting, so a paused or stopped
        // one is left untouched.
        if (mStreamingPlayer != null && (mStreamingPlayer.isPlaying() || mStreamingPlayer.isConnecting()) && !mIsPlayerStoped) {
            mStreamingPlayer.pause();
        }
    }

    /**
     * Runs on the UI thread so player callbacks can call it from any thread. Showing a tip
     * disables the seek bar, brings the tip layer to the front and resets the button to the play
     * icon; hiding it enables the seek bar again.
     */
    protected void setPlayerTips(final String msg, final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    fl_tips.setBackground(getResources().getDrawable(R.drawable.player_tips_bg));
                    msgTv.setVisibility(View.VISIBLE);
                    msgTv.setText(msg);
                    mSeekbar.setEnabled(false);
                    fl_tips.bringToFront();
                    mPlayPause.setImageResource(R.drawable.btn_playerplay);
                } else {
                    fl_tips.setBackgroundDrawable(null);
                    msgTv.setVisibility(View.GONE);
                    mSeekbar.setEnabled(true);
                }
            }
        });
    }

    /**
     * Reacts to connectivity changes: on a mobile network, and only while mobile playback has not
     * been allowed, it either shows a confirm dialog or a toast.
     */
    private class ConnectionChangeReceiver extends BroadcastReceiver {
        private YSXDialogFragment ysxDialogFragment;

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isAvailable()) { // 网络可用
                GPreferencesUtils.putBoolean(mContext, IS_NOT_NETWORK, false);
                // Only mobile connections reach the dialog or toast; any other available network
                // just clears the no-network flag.
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE && !isPlayVideoBy3G) {
                    if (GPreferencesUtils.isVisible3GTips(BasePlayerActivity.this)) {

                        // The fragment tag check keeps repeated broadcasts from stacking several
                        // dialogs.
                        if (getFragmentManager().findFragmentByTag("tipsDialog") == null) {
                            YSXDialogFragment.Builder builder = new YSXDialogFragment.Builder(BasePlayerActivity.this);
                            builder.setCheckboxVisible(true)
                                    .setCheckboxListener(checkedChangeListener)
                                    .setCancelListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // Cancel saves the checkbox choice, stops the player
                                            // and shows a tip telling the user to allow mobile
                                            // playback in settings.
                                            GPreferencesUtils.setVisible3GTips(BasePlayerActivity.this, isShow3GTips);
                                            if (mStreamingPlayer != null && !mIsPlayerStoped) {
                                                mIsPlayerStoped = true;
                                                mStreamingPlayer.onDestroy();
                                            }
                                            m3GPlayerContinue = false;
                                            setPlayerTips("当前为2G/3G/4G网络,可以到设置页里开启允许哦!", true);
                                        }
                                    })
                                    .setConfirmListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // isShow3GTips is false only when the checkbox was
                                            // ticked, so mobile playback is stored as allowed only
                                            // in that case; otherwise the permission holds for
                                            // this session only through the dialog.
                                            if (!isShow3GTips) {
                                                GPreferencesUtils.putBoolean(BasePlayerActivity.this, "3gcanplayvideo", true);
                                                isPlayVideoBy3G = true;
                                            }
                                            GPreferencesUtils.setVisible3GTips(BasePlayerActivity.this, isShow3GTips);
                                            m3GPlayerContinue = true;
                                            allowPlay();
                                        }
                                    })
                                    .setConfirmStr(getResources().getString(R.string.dialog_continue))
                                    .setContent(getResources().getString(R.string.dialog_play_content))
                                    .setCancelable(false);

                            ysxDialogFragment = builder.create();
                            ysxDialogFragment.show(getFragmentManager(), "tipsDialog");
                            // Playback is paused while the dialog is open; confirm then hands over
                            // to allowPlay.
                            if (mStreamingPlayer != null && mStreamingPlayer.isPlaying() && !mIsPlayerStoped) {
                                mStreamingPlayer.pause();
                            }
                        }
                    } else {
                        // Reached when the dialog has been turned off; since mobile playback is
                        // not allowed, a long toast tells the user where to enable it.
                        if (!isPlayVideoBy3G) {
                            ToastUtil.showToast(mContext, "当前为2G/3G/4G网络,未允许观看视频，可以到设置页里开启允许哦!",
                                    Toast.LENGTH_LONG);
                        }
                    }
                }
            }

        }

        /**
         * A ticked checkbox means the dialog should not be shown again; the value is saved only
         * when a dialog button is pressed.
         */
        private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isShow3GTips = !isChecked;
            }
        };

    }

    /**
     * Hook called after the user confirms mobile playback; it does nothing here, so subclasses
     * restart playback in their override.
     */
    public void allowPlay() {
    }
}
