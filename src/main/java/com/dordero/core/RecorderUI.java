/*
 * Keeps a floating record button on whichever activity is in front, across screens, and stores in
 * a preference whether it should be shown. The constructor registers an activity lifecycle tracker
 * once per Application. The tracker keeps a static weak reference to the latest started or
 * pre-resumed activity, and onResume, onPause and showUI act on that activity. attach and detach
 * post their view work to the activity's UI thread and find the button by its tag, so repeated
 * calls neither stack buttons nor fail when it is gone. While attached, the button listens to the
 * recorder and relabels itself.
 */
package com.dordero.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZaldaTo.common.LYContext;
import com.ZaldaTo.common.utils.PreferencesUtils;
import com.ZaldaTo.common.utils.ToastUtils;
import com.ZaldaTo.core.RecPlay;

import java.lang.ref.WeakReference;

/**
 * The recplay_ui plug-in: a small floating button on the screen in front that starts and stops a
 * recording through RecPlay.Recorder. RecPlay builds one instance and calls onResume()/onPause()
 * on every screen; the button is shown while the "showRecordToolbar" preference
 * (RecPlay.showRecordToolbar) is on. showUI(1) turns it on, showUI(0) off.
 */
public class RecorderUI {
    private static final String KEY_SHOW = "showRecordToolbar";
    /**
     * Tag set on each RecordButton; attach and detach look the button up by it instead of holding
     * a reference, so any RecorderUI instance can remove a button another one added.
     */
    private static final String VIEW_TAG = "recplay_record_button";

    /**
     * The screen being resumed. onResume() gets no activity, so it is taken from the lifecycle
     * events that come before onActivityResumed.
     */
    private static WeakReference<Activity> sCurrent = new WeakReference<Activity>(null);
    /**
     * The Application the tracker is registered on; track() compares against it, so building many
     * RecorderUI objects registers only one set of callbacks per Application.
     */
    private static Application sTracked;

    private final Context mContext;
    /**
     * Null unless the unwrapped context is an Activity; showUI prefers it over the tracked screen.
     */
    private final Activity mActivity;

    public RecorderUI(Context context) {
        // An LYContext is unwrapped to its container context first, so the Activity test below
        // runs on the context it wraps.
        Context base = context instanceof LYContext ? ((LYContext) context).getContainerContext() : context;
        mActivity = base instanceof Activity ? (Activity) base : null;
        // Used for the preference and as the Application that track() registers on.
        mContext = base.getApplicationContext();
        track();
    }

    public void onResume() {
        Activity activity = sCurrent.get();
        // The button comes back on a resumed screen only while the preference is on; with no
        // tracked activity nothing happens.
        if (activity != null && PreferencesUtils.getBoolean(mContext, KEY_SHOW)) {
            attach(activity);
        }
    }

    public void onPause() {
        Activity activity = sCurrent.get();
        if (activity != null) {
            // The button is removed whatever the preference says, so it never stays on a paused
            // screen; removing it also unregisters its recorder listener.
            detach(activity);
        }
    }

    public void showUI(int type) {
        boolean show = type != 0;
        // The choice is saved before anything is shown, so it holds for later screens even when no
        // activity is at hand now.
        PreferencesUtils.putBoolean(mContext, KEY_SHOW, show);
        // Example: from an Activity context the button goes on that activity; from an application
        // context mActivity is null and the tracked activity is used.
        Activity activity = mActivity != null ? mActivity : sCurrent.get();
        if (activity == null) {
            return;
        }
        if (show) {
            attach(activity);
        } else {
            detach(activity);
        }
    }

    private void track() {
        // Registers only when the application context really is an Application that is not already
        // tracked.
        if (!(mContext instanceof Application) || sTracked == mContext) {
            return;
        }
        sTracked = (Application) mContext;
        // built while this activity resumes, before the tracker could see it start
        sCurrent = new WeakReference<Activity>(mActivity);
        sTracked.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            // Both started and pre-resumed record the screen, so sCurrent already names the new
            // activity by the time it is resumed.
            public void onActivityStarted(Activity activity) {
                sCurrent = new WeakReference<Activity>(activity);
            }

            public void onActivityPreResumed(Activity activity) {
                sCurrent = new WeakReference<Activity>(activity);
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
                // Cleared only if the destroyed activity is the tracked one; a screen destroyed
                // behind the current one leaves it alone.
                if (sCurrent.get() == activity) {
                    sCurrent = new WeakReference<Activity>(null);
                }
            }
        });
    }

    private static void attach(final Activity activity) {
        // View changes run on the activity's UI thread, so attach may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                // With no content view, or a button already there, nothing is added; this keeps
                // onResume and showUI(1) from stacking two buttons.
                if (content == null || content.findViewWithTag(VIEW_TAG) != null) {
                    return;
                }
                // Wrap-content size, pinned to the right edge at mid-height of the content frame.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                content.addView(new RecordButton(activity), params);
            }
        });
    }

    private static void detach(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                View content = activity.findViewById(android.R.id.content);
                View button = content == null ? null : content.findViewWithTag(VIEW_TAG);
                if (button != null) {
                    ((ViewGroup) button.getParent()).removeView(button);
                }
            }
        });
    }

    /**
     * Shows "开始录制" or "停止录制" and follows the recorder's events while on screen.
     */
    private static class RecordButton extends TextView implements View.OnClickListener, RecPlay.Recorder.RecorderListener {
        /**
         * post() runs this on the view's UI thread, whichever thread the recorder reports from.
         */
        private final Runnable mRefresh = new Runnable() {
            public void run() {
                refresh();
            }
        };

        RecordButton(Context context) {
            super(context);
            setTag(VIEW_TAG);
            setTextColor(Color.WHITE);
            setTextSize(14);
            // Alpha 0x99 over black gives a translucent dark background.
            setBackgroundColor(0x99000000);
            // 8 dp in pixels: at density 2.0 this is 16 px top and bottom and 32 px left and
            // right.
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            setPadding(pad * 2, pad, pad * 2, pad);
            setOnClickListener(this);
            // Labelled at once, so the text is correct before the button is attached.
            refresh();
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Listens only while attached, and relabels because the recorder may have changed
            // state while the button was off screen.
            RecPlay.Recorder.registerListener(this);
            refresh();
        }

        @Override
        protected void onDetachedFromWindow() {
            // Unregistered before detaching, so a removed button gets no further events.
            RecPlay.Recorder.unRegisterListener(this);
            super.onDetachedFromWindow();
        }

        public void onClick(View v) {
            // A paused recording counts as busy, so a click on it stops the recording rather than
            // resuming it.
            if (busy()) {
                RecPlay.Recorder.stopRecording();
            } else {
                RecPlay.Recorder.startRecording();
            }
            // Relabels straight away; the started and stopped events refresh the label again when
            // they arrive.
            refresh();
        }

        private boolean busy() {
            return RecPlay.Recorder.isRecording() || RecPlay.Recorder.isPaused();
        }

        private void refresh() {
            setText(busy() ? "停止录制" : "开始录制");
        }

        public void onRecordingStarted() {
            post(mRefresh);
        }

        public void onRecordingStopped() {
            post(mRefresh);
        }

        public void onRecordingFailed(int errCode, String msg) {
            post(mRefresh);
            // The label is reset and the recorder's message is shown in a short toast.
            ToastUtils.showToast(getContext(), "录制失败：" + msg, Toast.LENGTH_SHORT);
        }

        /**
         * Warnings change neither the label nor the recording.
         */
        public void onRecordingWarning(int warningCode, String msg) {
        }
    }
}
