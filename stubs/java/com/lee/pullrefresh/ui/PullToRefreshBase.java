// Stand-in for the pull-to-refresh library's PullToRefreshBase (com.lee.pullrefresh.ui), written
// from the app's callers (not the real library). A vertical LinearLayout: a pull-down header above
// the refreshable view, and a load-more footer that the subclass places.
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int HEADER_RESET = 0, HEADER_PULL = 1, HEADER_RELEASE = 2, HEADER_REFRESHING = 3;
    private static final int FOOTER_RESET = 0, FOOTER_PULL = 1, FOOTER_RELEASE = 2, FOOTER_LOADING = 3,
            FOOTER_NO_MORE = 4;
    /** The header grows by half the finger's travel. */
    private static final float FRICTION = 2f;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private T mRefreshableView;
    private TextView mHeader;
    private TextView mFooterText;
    private FrameLayout mFooter;
    private boolean mFooterPlaced;
    private int mThreshold;
    private int mTouchSlop;
    private OnRefreshListener<T> mListener;
    private int mHeaderState = HEADER_RESET;
    private int mFooterState = FOOTER_RESET;
    private boolean mPullLoadEnabled;
    private boolean mScrollLoadEnabled;
    private boolean mHasMoreData = true;
    private boolean mWasAtEnd;
    private String mLastUpdate;
    private float mDownY;
    /** 1 while the header is pulled down, -1 while the footer is pulled up, else 0. */
    private int mDragging;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        mThreshold = (int) (60 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setTextSize(13);
        mHeader.setTextColor(0xff999999);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setTextSize(13);
        mFooterText.setTextColor(0xff999999);
        int pad = (int) (12 * density);
        mFooterText.setPadding(pad, pad, pad, pad);
        mFooterText.setVisibility(GONE);
        // The container stays in place with zero height while the text is hidden.
        mFooter = new FrameLayout(context);
        mFooter.addView(mFooterText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        setHeaderState(HEADER_RESET);
    }

    /** Builds the scrolling view (called from the constructor). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    /** Puts the load-more footer in place; by default below the refreshable view. */
    protected void placeFooter(View footer) {
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
        updateFooter();
    }

    public void setScrollLoadEnabled(boolean enabled) {
        mScrollLoadEnabled = enabled;
        updateFooter();
    }

    /** false shows "no more data" and stops loading; true makes loading possible again. */
    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        if (!hasMoreData) {
            setFooterState(FOOTER_NO_MORE);
        } else if (mFooterState == FOOTER_NO_MORE) {
            setFooterState(FOOTER_RESET);
        }
    }

    /** Shows the current time as the header's "last update". */
    public void setLastUpdateTime() {
        mLastUpdate = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
        setHeaderState(mHeaderState);
    }

    /**
     * Opens the header and calls onPullDownToRefresh after delayMillis (always, even if a refresh
     * is running). smoothScroll is not used: the header opens at once.
     */
    public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshing();
            }
        }, delayMillis);
    }

    public void onPullDownRefreshComplete() {
        if (mHeaderState != HEADER_RESET) {
            setLastUpdateTime();
            setHeaderState(HEADER_RESET);
        }
    }

    public void onPullUpRefreshComplete() {
        if (mFooterState == FOOTER_LOADING) {
            setFooterState(mHasMoreData ? FOOTER_RESET : FOOTER_NO_MORE);
        }
    }

    private void startRefreshing() {
        // A new first page may bring more rows again.
        setHasMoreData(true);
        setHeaderState(HEADER_REFRESHING);
        if (mListener != null) {
            mListener.onPullDownToRefresh(this);
        }
    }

    private void startLoading() {
        if (!mHasMoreData || mFooterState == FOOTER_LOADING || mHeaderState == HEADER_REFRESHING) {
            return;
        }
        setFooterState(FOOTER_LOADING);
        if (mListener != null) {
            mListener.onPullUpToRefresh(this);
        }
    }

    /**
     * Called by the subclasses on every scroll. When the end comes into view with scroll loading
     * on, loading starts once; it can start again only after the end has left the view.
     */
    protected void checkScrollLoad() {
        boolean atEnd = mRefreshableView != null && isReadyForPullUp();
        if (atEnd && !mWasAtEnd && mScrollLoadEnabled) {
            // Posted: onScroll also runs inside the list's layout pass.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    startLoading();
                }
            });
        }
        mWasAtEnd = atEnd;
    }

    private void setHeaderState(int state) {
        mHeaderState = state;
        String text = state == HEADER_RELEASE ? "松开刷新" : state == HEADER_REFRESHING ? "正在刷新..." : "下拉刷新";
        if (mLastUpdate != null) {
            text += "\n最后更新：" + mLastUpdate;
        }
        mHeader.setText(text);
        if (state == HEADER_REFRESHING) {
            setHeaderHeight(mThreshold);
        } else if (state == HEADER_RESET) {
            setHeaderHeight(0);
        }
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            mHeader.setLayoutParams(lp);
        }
    }

    private void updateFooter() {
        if ((mPullLoadEnabled || mScrollLoadEnabled) && !mFooterPlaced) {
            mFooterPlaced = true;
            placeFooter(mFooter);
        }
        setFooterState(mFooterState);
    }

    private void setFooterState(int state) {
        mFooterState = state;
        boolean shown = state != FOOTER_RESET && (mPullLoadEnabled || mScrollLoadEnabled);
        mFooterText.setText(state == FOOTER_NO_MORE ? "没有更多数据了" : state == FOOTER_LOADING ? "正在加载..."
                : state == FOOTER_RELEASE ? "松开加载" : "加载更多");
        mFooterText.setVisibility(shown ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = 0;
        } else if (action == MotionEvent.ACTION_MOVE && mDragging == 0) {
            startDrag(ev.getY());
        }
        return mDragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging == 0) {
                    startDrag(ev.getY());
                }
                if (mDragging == 1) {
                    int height = (int) Math.max(0, (ev.getY() - mDownY) / FRICTION);
                    setHeaderHeight(height);
                    int state = height >= mThreshold ? HEADER_RELEASE : HEADER_PULL;
                    if (state != mHeaderState) {
                        setHeaderState(state);
                    }
                } else if (mDragging == -1) {
                    int state = (mDownY - ev.getY()) / FRICTION >= mThreshold ? FOOTER_RELEASE : FOOTER_PULL;
                    if (state != mFooterState) {
                        setFooterState(state);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (mDragging == 1) {
                    if (release && mHeaderState == HEADER_RELEASE) {
                        startRefreshing();
                    } else {
                        setHeaderState(HEADER_RESET);
                    }
                } else if (mDragging == -1) {
                    if (release && mFooterState == FOOTER_RELEASE) {
                        setFooterState(FOOTER_RESET);
                        startLoading();
                    } else {
                        setFooterState(FOOTER_RESET);
                    }
                }
                mDragging = 0;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /** Starts a drag once the finger has moved past the slop the way the view allows. */
    private void startDrag(float y) {
        float dy = y - mDownY;
        if (Math.abs(dy) < mTouchSlop || mHeaderState == HEADER_REFRESHING || mFooterState == FOOTER_LOADING) {
            return;
        }
        if (dy > 0 && isReadyForPullDown()) {
            mDragging = 1;
        } else if (dy < 0 && mPullLoadEnabled && mHasMoreData && isReadyForPullUp()) {
            mDragging = -1;
        }
        if (mDragging != 0) {
            mDownY = y;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /** True when the first row is shown from its top (or the list is empty). */
    protected static boolean isAtTop(AbsListView view) {
        if (view == null) {
            return false;
        }
        if (view.getCount() == 0) {
            return true;
        }
        if (view.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = view.getChildAt(0);
        return first == null || first.getTop() >= view.getPaddingTop();
    }

    /**
     * True when the last row before the trailing footers is fully shown. For example with 12
     * items and 1 footer, item 10 must be visible with its bottom inside the view.
     */
    protected static boolean isAtEnd(AbsListView view, int footers) {
        if (view == null) {
            return false;
        }
        int last = view.getCount() - 1 - footers;
        if (last < 0 || view.getLastVisiblePosition() < last) {
            return false;
        }
        View child = view.getChildAt(last - view.getFirstVisiblePosition());
        return child != null && child.getBottom() <= view.getHeight() - view.getPaddingBottom();
    }
}
