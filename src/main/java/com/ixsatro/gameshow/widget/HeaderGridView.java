/*
 * Shows full-width rows above a GridView's items by wrapping the caller's adapter. setAdapter
 * keeps the raw adapter and, once a header exists, gives the grid a HeaderAdapter that puts
 * mColumns cells per header ahead of the wrapped positions. The first cell of each header row is a
 * FullWidthFrame sized to the grid's inner width, and the rest are Spacers that copy its height.
 * onMeasure keeps mColumns in step with the grid's real column count and makes the wrapper recount
 * when that changes.
 */
package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView that can show header views above its items. Each header takes a whole row: the
 * row's first cell holds the header stretched to the grid's width, the other cells are empty
 * spacers of the same height. Header cells are not clickable.
 */
public class HeaderGridView extends GridView {
    /**
     * Header frames in display order; header i fills the cells from i*mColumns up to
     * (i+1)*mColumns - 1.
     */
    private final ArrayList<FullWidthFrame> mHeaders = new ArrayList<FullWidthFrame>();
    /**
     * The caller's adapter, unwrapped, kept so that addHeaderView can wrap it again.
     */
    private ListAdapter mAdapter;
    /**
     * Stays 1 until the first measure; with 2 headers and 3 columns, 6 cells come before item 0.
     */
    private int mColumns = 1;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View header) {
        FullWidthFrame frame = new FullWidthFrame(getContext());
        // Without layout params, the header fills the frame's width and takes its own height.
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        frame.addView(header);
        mHeaders.add(frame);
        // Re-wrapping makes the grid see the new header count; before any adapter is set, the next
        // setAdapter does this instead.
        if (mAdapter != null) {
            setAdapter(mAdapter);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // With no headers or a null adapter, the grid gets the caller's adapter as is.
        super.setAdapter(mHeaders.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The number of header cells follows the column count, which auto_fit fixes only here.
        int columns = Math.max(1, getNumColumns());
        // Only a real change triggers a recount, so the notify, which leads to another layout,
        // does not repeat on every measure.
        if (columns != mColumns) {
            mColumns = columns;
            // Without headers the grid holds the plain adapter, so there is nothing to recount.
            if (getAdapter() instanceof HeaderAdapter) {
                ((HeaderAdapter) getAdapter()).notifyDataSetChanged();
            }
        }
    }

    private class FullWidthFrame extends FrameLayout {
        FullWidthFrame(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The header spans the grid's width minus its padding, not the single column width it
            // is offered; a 1080px grid with 20px padding on each side gives 1040.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            // The max guards against a negative width while the grid has no measured size yet.
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    private static class Spacer extends View {
        /**
         * The header frame whose height this spacer copies.
         */
        private final View mFrame;

        Spacer(Context context, View frame) {
            super(context);
            mFrame = frame;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the offered cell width but the header's height, so every cell in the header
            // row is the same height.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mFrame.getMeasuredHeight());
        }
    }

    /** Puts mColumns cells per header before the wrapped adapter's items. */
    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter mWrapped;

        HeaderAdapter(ListAdapter wrapped) {
            mWrapped = wrapped;
        }

        /**
         * Cells that come before the first wrapped item; every position lookup subtracts this.
         */
        private int headerCells() {
            return mHeaders.size() * mColumns;
        }

        @Override
        public int getCount() {
            return headerCells() + mWrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            int cells = headerCells();
            return position < cells ? null : mWrapped.getItem(position - cells);
        }

        @Override
        public long getItemId(int position) {
            int cells = headerCells();
            // Header cells report -1; wrapped ids are looked up at the position shifted back by
            // the header cells.
            return position < cells ? -1 : mWrapped.getItemId(position - cells);
        }

        @Override
        public boolean hasStableIds() {
            return mWrapped.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because header cells are disabled, which makes the grid ask isEnabled for each
            // position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int cells = headerCells();
            // Disabling header cells is what makes them unclickable; wrapped items keep their own
            // setting.
            return position >= cells && mWrapped.isEnabled(position - cells);
        }

        @Override
        public int getViewTypeCount() {
            return mWrapped.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int cells = headerCells();
            // Header cells are never recycled.
            return position < cells ? IGNORE_ITEM_VIEW_TYPE : mWrapped.getItemViewType(position - cells);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cells = headerCells();
            if (position >= cells) {
                return mWrapped.getView(position - cells, convertView, parent);
            }
            // position / mColumns picks the header row: with 3 columns, position 4 is header 1,
            // and 4 % 3 = 1 makes it a spacer.
            FullWidthFrame frame = mHeaders.get(position / mColumns);
            // The frame object is reused on each call, so only the row's first cell returns it and
            // every other cell gets a fresh Spacer.
            return position % mColumns == 0 ? frame : new Spacer(getContext(), frame);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Registering with both means a change in the wrapped adapter reaches the grid
            // directly, as does notifyDataSetChanged on this wrapper.
            super.registerDataSetObserver(observer);
            mWrapped.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            mWrapped.unregisterDataSetObserver(observer);
        }
    }
}
