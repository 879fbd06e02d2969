/*
 * Wraps a pull-to-refresh header grid with a loading timeout and empty-state adapters. setup
 * styles the grid and turns on scroll-to-load. openHeader starts a refresh and arms an 18-second
 * timer, which loadFinished cancels. If the timer fires first, the grid gets a no-network
 * NoDataAdapter and the refresh is closed.
 */
package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.lee.pullrefresh.ui.PullToRefreshHeaderGridView;
import com.ixsatro.gameshow.adapter.NoDataAdapter;
import com.ixsatro.minecraft.R;

public class RefreshableHeaderGridView extends PullToRefreshHeaderGridView {
    private BaseAdapter mAdapter;
    private AdapterView.OnItemClickListener mListener;
    private boolean mIsCanPullUp = false;
    /**
     * Created without a Looper, so it binds to the thread that builds the view. Its only message
     * is the timeout, which shows the no-network view and ends the refresh.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RefreshableHeaderGridView.this.setNoData(NoDataAdapter.REASON_NO_NETWORK);
            RefreshableHeaderGridView.this.loadFinished();
        }
    };
    private long delayMillis = 18000L;

    public RefreshableHeaderGridView(Context context) {
        super(context);
    }

    public RefreshableHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshableHeaderGridView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setup() {

        final HeaderGridView gridView = getRefreshableView();
        gridView.setBackgroundDrawable(null);
        gridView.setSelector(R.color.transparent);
        gridView.setCacheColorHint(0);
        setPullLoadEnabled(false);
        setScrollLoadEnabled(true);

        setLastUpdateTime();
    }

    public void setNoData(int flag) {
        setAdapter(new NoDataAdapter(getContext(), flag));
    }

    public void setAdapter(BaseAdapter adapter) {
        // Passing the instance already set does nothing. setNoData builds a new adapter on each
        // call, so it always replaces the current one.
        if (mAdapter == null || mAdapter != adapter) {
            mAdapter = adapter;
            getRefreshableView().setAdapter(mAdapter);
        }

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
        getRefreshableView().setOnItemClickListener(listener);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // True only when some items are off screen: 6 visible of 10 enables pull-up, while 6 of 6
        // leaves it off.
        mIsCanPullUp = visibleItemCount < totalItemCount;
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    public void openHeader() {
        doPullRefreshing(true, 200);
        if (mHandler != null) {
            // Clearing first makes repeated calls restart the 18-second window instead of stacking
            // timeouts.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(0, delayMillis);
        }
    }

    public void loadFinished() {
        if (mHandler != null) {
            // Cancels a pending timeout, so it cannot later replace loaded data with the error
            // view.
            mHandler.removeCallbacksAndMessages(null);
        }
        onPullDownRefreshComplete();
        onPullUpRefreshComplete();
    }

    public void noData() {
        setNoData(NoDataAdapter.REASON_NO_DATA);
    }

    public void networkErr() {
        setNoData(NoDataAdapter.REASON_NO_NETWORK);
    }
    @Override			
    protected boolean isReadyForPullUp() {
        // Returns false whenever every item fits on screen; otherwise the base class decides.
        return mIsCanPullUp ? super.isReadyForPullUp() : mIsCanPullUp;
    }
}
