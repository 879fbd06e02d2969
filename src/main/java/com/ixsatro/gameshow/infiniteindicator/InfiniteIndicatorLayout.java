/*
 * Slides given to addSlider keep their views in mSlideViews, and only the current one is attached
 * to mSlideContainer at any time. showSlide is the one place that changes mCurrent: it wraps the
 * index, swaps the attached view and recolors every dot. schedule is the one place that posts
 * mScrollTask, which advances a slide and then calls schedule again, so the timer keeps going only
 * while auto scroll is on, there are at least two slides and the window is visible. Touch handling
 * stops the timer on finger down, turns a horizontal move past the touch slop into a one-slide
 * step on finger up, and then calls schedule again.
 */
package com.ixsatro.gameshow.infiniteindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner that shows one slide at a time, in a loop: it moves on by itself every few seconds
 * once startAutoScroll was called, and on a horizontal swipe. A row of dots marks the current
 * slide.
 */
public class InfiniteIndicatorLayout extends FrameLayout {

    public enum IndicatorPosition {
        Center_Bottom, Right_Bottom, Left_Bottom, Center_Top, Right_Top, Left_Top
    }

    /**
     * Delay in milliseconds between automatic moves, passed to postDelayed in schedule.
     */
    private static final long INTERVAL = 4000;

    /**
     * Slide views in the order they were added; index i matches dot i in mIndicator.
     */
    private final List<View> mSlideViews = new ArrayList<View>();
    /**
     * Bound to the main looper, so mScrollTask always runs on the UI thread, where views may be
     * touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FrameLayout mSlideContainer;
    private LinearLayout mIndicator;
    /**
     * Index of the shown slide, kept in [0, count) by showSlide and reset to 0 by clearAll.
     */
    private int mCurrent;
    private boolean mAutoScroll;

    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    /**
     * Each run moves one slide forward and then reposts itself through schedule, so schedule's
     * conditions are checked again on every step.
     */
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            showSlide(mCurrent + 1);
            schedule();
        }
    };

    public InfiniteIndicatorLayout(Context context) {
        super(context);
        init();
    }

    public InfiniteIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InfiniteIndicatorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Distance in pixels that a finger must move before checkDrag treats the gesture as a
        // swipe.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mSlideContainer = new FrameLayout(getContext());
        // The container is added before the indicator, so the dots are drawn on top of the slide.
        addView(mSlideContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(getContext());
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        addView(mIndicator);
        setIndicatorPosition(IndicatorPosition.Center_Bottom);
    }

    /**
     * mAutoScroll is left as it is, so after a clear the next addSlider that makes two or more
     * slides starts the timer again.
     */
    public void clearAll() {
        mSlideViews.clear();
        mSlideContainer.removeAllViews();
        mIndicator.removeAllViews();
        mCurrent = 0;
        mHandler.removeCallbacks(mScrollTask);
    }

    /**
     * Each add calls getView once and adds one dot.
     */
    public <T extends BaseSliderView> void addSlider(T slider) {
        mSlideViews.add(slider.getView());
        View dot = new View(getContext());
        int size = dp(6);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        lp.leftMargin = dp(3);
        lp.rightMargin = dp(3);
        mIndicator.addView(dot, lp);
        // The first slide is shown at once; later adds show mCurrent again so the new dot gets the
        // dim color. Example: with slide 0 showing, adding a third slide keeps slide 0 and paints
        // three dots.
        showSlide(mSlideViews.size() == 1 ? 0 : mCurrent);
        schedule();
    }

    public void setIndicatorPosition(IndicatorPosition position) {
        int gravity;
        switch (position) {
            case Right_Bottom:
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case Left_Bottom:
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case Center_Top:
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                break;
            case Right_Top:
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case Left_Top:
                gravity = Gravity.LEFT | Gravity.TOP;
                break;
            default:
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                break;
        }
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        int margin = dp(8);
        // An 8 dp margin on every side keeps the dots off the banner's edges.
        lp.setMargins(margin, margin, margin, margin);
        mIndicator.setLayoutParams(lp);
    }

    /**
     * Starts moving on by itself; harmless before any slide was added.
     */
    public void startAutoScroll() {
        mAutoScroll = true;
        schedule();
    }

    /**
     * The task is removed first, so at most one move is ever pending and calling schedule again
     * just restarts the delay.
     */
    private void schedule() {
        mHandler.removeCallbacks(mScrollTask);
        if (mAutoScroll && mSlideViews.size() > 1 && getWindowVisibility() == VISIBLE) {
            mHandler.postDelayed(mScrollTask, INTERVAL);
        }
    }

    /**
     * Shows the slide at index, wrapping around at both ends.
     */
    private void showSlide(int index) {
        int count = mSlideViews.size();
        if (count == 0) {
            return;
        }
        // Wraps both ways: with 3 slides, -1 gives (-1 + 3) % 3 = 2, and 3 gives 0.
        mCurrent = (index % count + count) % count;
        View view = mSlideViews.get(mCurrent);
        mSlideContainer.removeAllViews();
        // A view can have only one parent, and addView would throw if the slide were still
        // attached elsewhere.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mSlideContainer.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            // A new oval is built for every dot on each call: white for the current slide, and
            // white at about half opacity for the others.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == mCurrent ? Color.WHITE : 0x80ffffff);
            mIndicator.getChildAt(i).setBackground(dot);
        }
    }

    /**
     * The result is truncated to whole pixels, so 6 dp at density 1.5 gives 9.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Down is not intercepted, so a tap still reaches the slide's click listener. Once
        // checkDrag flags a drag, MOVE returns true and the rest of the gesture goes to
        // onTouchEvent.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                return mDragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // This restarts the timer after a gesture that the child handled, such as a tap.
                schedule();
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // The direction comes only from where the finger ends: a down at x 300 and an
                    // up at x 120 shows mCurrent + 1, and an up to the right of the down point
                    // shows mCurrent - 1.
                    showSlide(ev.getX() < mDownX ? mCurrent + 1 : mCurrent - 1);
                }
                mDragging = false;
                schedule();
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                schedule();
                break;
        }
        return true;
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDragging = false;
        // No automatic move while a finger is down.
        mHandler.removeCallbacks(mScrollTask);
    }

    /**
     * Once set, mDragging stays true until the next down, up or cancel. A move counts only when it
     * is both past the slop and more horizontal than vertical, so a mostly vertical move stays
     * with the parent.
     */
    private void checkDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        if (!mDragging && dx > mTouchSlop && dx > dy) {
            mDragging = true;
            // Keeps the list from scrolling during a horizontal swipe.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // schedule only posts while the window is VISIBLE, so hiding the window stops the timer
        // and showing it starts the timer again.
        super.onWindowVisibilityChanged(visibility);
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a pending move; mAutoScroll stays true, so the timer starts again through
        // schedule when the view comes back.
        mHandler.removeCallbacks(mScrollTask);
    }
}
