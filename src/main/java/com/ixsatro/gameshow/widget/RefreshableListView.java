/*
 * Extends a pull-to-refresh list with header handling, an item-click filter, empty-state adapters
 * and a loading timeout. Headers given to addHeaderView are attached by setup or
 * setupWithoutLoading. Only setup installs the click wrapper, which passes clicks to the stored
 * listener but drops clicks on NoDataAdapter rows and on header or footer rows of a
 * FixedHeaderListViewBaseAdapter. openHeader arms an 18-second timer that shows a no-network
 * adapter unless loadFinished cancels it first.
 */
package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ZaldaTo.common.utils.AndroidUtils;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.ixsatro.gameshow.adapter.FixHeaderListViewNoDataAdapter;
import com.ixsatro.gameshow.adapter.FixedHeaderListViewBaseAdapter;
import com.ixsatro.gameshow.adapter.NoDataAdapter;
import com.ixsatro.gameshow.tools.UiUtil;
import com.ixsatro.minecraft.R;

import java.util.ArrayList;

public class RefreshableListView extends PullToRefreshListView {
    private BaseAdapter mAdapter;
    /**
     * Each setup call adds every header in this list to the ListView again.
     */
    private ArrayList<View> mHeaderViews = new ArrayList<View>();
    private AdapterView.OnItemClickListener mListener;
    private boolean mIsCanPullUp = false;
    /**
     * Bound to the Looper of the thread that builds the view. The timeout message shows the
     * no-network adapter and ends the refresh.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RefreshableListView.this.setNoData(NoDataAdapter.REASON_NO_NETWORK);
            RefreshableListView.this.loadFinished();
        }
    };
    private long delayMillis = 18000L;

    public RefreshableListView(Context context) {
        super(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Headers are only collected here. They reach the ListView in setup or setupWithoutLoading, which should
     * run before any adapter is set, because older Android versions reject addHeaderView after
     * setAdapter.
     */
    public void addHeaderView(View header) {
        mHeaderViews.add(header);
    }

    public void setup() {

        final ListView listView = getRefreshableView();
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setBackgroundDrawable(null);
        listView.setSelector(R.color.transparent);
        listView.setCacheColorHint(0);
        for (View header: mHeaderViews) {
            listView.addHeaderView(header);
        }
        setPullLoadEnabled(false);
        setScrollLoadEnabled(true);
        // setOnItemClickListener only stores mListener, so the caller's listener hears clicks only
        // through this wrapper, after setup has run.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if(mListener != null) {
                    ListAdapter adapter = listView.getAdapter();
                    // ListView wraps its adapter in a HeaderViewListAdapter when headers or
                    // footers exist, so the data adapter is unwrapped first.
                    if (adapter instanceof HeaderViewListAdapter) {
                        HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) adapter;
                        adapter = headerViewListAdapter.getWrappedAdapter();
                        if (adapter instanceof FixedHeaderListViewBaseAdapter) {
                            int headCount = listView.getHeaderViewsCount();
                            // Ignores header rows and rows past the data, such as a footer. With 2
                            // headers and 5 items, only positions 2 to 6 pass.
                            if (position < headCount || position >= (adapter
                                    .getCount() + headCount)) {
                                return;
                            }
                            FixedHeaderListViewBaseAdapter fixedHeaderListViewBaseAdapter = (FixedHeaderListViewBaseAdapter) adapter;
                            // Stores the adapter type and the clicked item as view tags. With 2
                            // headers, position 2 reads item 0.
                            UiUtil.setViewTagValue(view,R.id.fixed_tag_type,fixedHeaderListViewBaseAdapter.getType());
                            //减去headerView数量
                            Object item = adapter.getItem(position - headCount);
                            UiUtil.setViewTagValue(view,R.id.fixed_tag_data,item);
                        }
                        if (!(adapter instanceof NoDataAdapter)) {
                            // The listener gets the raw position, which still counts the header
                            // rows.
                            mListener.onItemClick(parent, view, position, id);
                        }
                    } else {
                        if (!(adapter instanceof NoDataAdapter)) {
                            mListener.onItemClick(parent, view, position, id);
                        }
                    }
                }
            }
        });

        setLastUpdateTime();
    }
    public void setupWithoutLoading() {

        final ListView listView = getRefreshableView();
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setBackgroundDrawable(null);
        listView.setSelector(R.color.transparent);
        listView.setCacheColorHint(0);
        // Call setListViewDivider after this method, since this line clears any divider set before
        // it.
        listView.setDivider(null);
        for (View header: mHeaderViews) {
            listView.addHeaderView(header);
        }
        setPullLoadEnabled(false);
        // No click wrapper is installed in this mode, so the listener stored by
        // setOnItemClickListener is never called.
        setScrollLoadEnabled(false);
        setHasMoreData(false);
        setLastUpdateTime();
    }

    public boolean isEmpty() {
        final ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        boolean isEmpty = true;
        if (adapter != null) {
            // Counts rows minus headers and footers. For example, 3 rows made of 2 headers and 1
            // footer give 0, so the list is empty.
            int count = adapter.getCount() - listView.getHeaderViewsCount()
                    - listView.getFooterViewsCount();
            if (count != 0) {
                if (adapter instanceof HeaderViewListAdapter) {
                    HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) adapter;
                    adapter = headerViewListAdapter.getWrappedAdapter();
                    // A wrapped NoDataAdapter counts as empty even though it shows a row.
                    if (adapter != null && adapter.getCount() != 0 && !(adapter instanceof NoDataAdapter)) {
                        isEmpty = false;
                    } else {
                        isEmpty = true;
                    }
                } else {
                    if (!(adapter instanceof NoDataAdapter)) {
                        isEmpty = false;
                    }
                }
            }
        }
        return isEmpty;

    }

    public void setNoData(int flag) {
        setAdapter(new NoDataAdapter(getContext(), flag));
    }

    public void setAdapter(BaseAdapter adapter) {
        // Skips only when the same instance is passed again. Every no-data method builds a new
        // adapter, so each call replaces the current one.
        if (mAdapter == null || mAdapter != adapter) {
            mAdapter = adapter;
            getRefreshableView().setAdapter(mAdapter);
        }

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // True only when some rows are off screen; isReadyForPullUp reads this.
        mIsCanPullUp = visibleItemCount < totalItemCount;
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    public void openHeader() {
        doPullRefreshing(true, 200);
        if (mHandler != null) {
            // Clearing first makes a repeated openHeader restart the 18-second window.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(0, delayMillis);
        }
    }

    public void loadFinished() {
        if (mHandler != null) {
            // Cancels a pending timeout, so it cannot later replace loaded rows with the error
            // view.
            mHandler.removeCallbacksAndMessages(null);
        }
        onPullDownRefreshComplete();
        onPullUpRefreshComplete();
    }

    public void noData() {
        setNoData(NoDataAdapter.REASON_NO_DATA);
    }

    public void fixHeaderListViewNoData() {
        setAdapter(new FixHeaderListViewNoDataAdapter(getContext(), FixHeaderListViewNoDataAdapter.REASON_NO_DATA));
    }

    public void fixHeaderListViewNetworkErr() {
        setAdapter(new FixHeaderListViewNoDataAdapter(getContext(), FixHeaderListViewNoDataAdapter.REASON_NO_NETWORK));
    }

    public void networkErr() {
        setNoData(NoDataAdapter.REASON_NO_NETWORK);
    }
    @Override			
    protected boolean isReadyForPullUp() {
        // Returns false whenever every row fits on screen; otherwise the base class decides.
        return mIsCanPullUp ? super.isReadyForPullUp() : mIsCanPullUp;
    }

    public void setListViewDivider(){
        // Sets a 4dp divider in color_f5f5f5 between rows and keeps it off the headers.
        ColorDrawable drawable = new ColorDrawable(getResources().getColor(R.color.color_f5f5f5));
        ListView listView = getRefreshableView();
        listView.setDivider(drawable);
        listView.setDividerHeight(AndroidUtils.dip2px(getContext(), 4));
        listView.setHeaderDividersEnabled(false);
    }
}
