/*
 * Extends RefreshableListView with a header view that is shown once the list's first row has
 * scrolled fully out of sight, and with a flag that swallows all touch events. Adapters are not
 * set on the list directly. setup() installs one inner BaseListAdapter, and later setAdapter calls
 * only swap the delegate it forwards to. Since mBaseAdapter is created in setup(), setAdapter
 * needs setup() to have run first.
 */
package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ixsatro.gameshow.adapter.FixedHeaderListViewBaseAdapter;
import com.ixsatro.gameshow.tools.UiUtil;
import com.ixsatro.minecraft.R;

public class FixedHeaderListView extends RefreshableListView {

	public FixedHeaderListView(Context context) {
		super(context);
	}

	private View mFixedHeaderView;

	/**
	 * The view is only toggled by onScroll; nothing here adds it to the list's layout.
	 */
	public void addFixedHeaderView(View view) {
		mFixedHeaderView = view;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (null != mFixedHeaderView) {
			// At the top, the header appears only when the first child's bottom edge is at or
			// above the list's top, meaning row 0 is entirely scrolled off. Past row 0 it is
			// always shown.
			if (firstVisibleItem == 0) {
				View child = view.getChildAt(0);
				if ((null != child)
						&& (child.getBottom() <= 0)) {
					if (!mFixedHeaderView.isShown()) {
						mFixedHeaderView.setVisibility(View.VISIBLE);
					}
				} else {
					if (mFixedHeaderView.isShown()) {
						mFixedHeaderView.setVisibility(View.GONE);
					}
				}
			} else {
				if (!mFixedHeaderView.isShown()) {
					mFixedHeaderView.setVisibility(View.VISIBLE);
				}
			}
		}
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void setup() {
		super.setup();
		mBaseAdapter = new BaseListAdapter();
		super.setAdapter(mBaseAdapter);
	}
	@Deprecated
	@Override
	public void setAdapter(BaseAdapter adapter) {
		// Only FixedHeaderListViewBaseAdapter instances are forwarded and other adapters are
		// ignored. mCurrentAdapter is not updated on this path.
		if (adapter != null) {
			if (adapter instanceof FixedHeaderListViewBaseAdapter) {
				mBaseAdapter.setAdapter((FixedHeaderListViewBaseAdapter) adapter);
			}
		} else {
			mBaseAdapter.setAdapter(null);
		}
	}

	private Object mCurrentAdapter;
	private BaseListAdapter mBaseAdapter;

	public void setAdapter(FixedHeaderListViewBaseAdapter adapter) {
		// Skips the swap when the same adapter instance is passed again.
		if (null == mCurrentAdapter || mCurrentAdapter != adapter) {
			mCurrentAdapter = adapter;
			mBaseAdapter.setAdapter(adapter);
		}
	}

	private final class BaseListAdapter extends FixedHeaderListViewBaseAdapter {
		public BaseListAdapter() {
			super(FixedHeaderListView.this.getContext());
		}

		private FixedHeaderListViewBaseAdapter mAdapter;
		/**
		 * Re-fires the delegate's change and invalidation events on this wrapper, so the list
		 * refreshes without the adapter being set again.
		 */
		private DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				BaseListAdapter.this.notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				BaseListAdapter.this.notifyDataSetInvalidated();
			}
		};

		public void setAdapter(FixedHeaderListViewBaseAdapter adapter) {
			// Unregistering from the old delegate before switching keeps its later changes from
			// refreshing this list.
			if (mAdapter != adapter) {
				if (mAdapter != null) {
					mAdapter.unregisterDataSetObserver(observer);
				}
				mAdapter = adapter;
				if (mAdapter != null) {
					mAdapter.registerDataSetObserver(observer);
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}

		@Override
		public int getCount() {
			return mAdapter == null ? 0 : mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter == null ? null : mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter == null ? 0 : mAdapter.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each returned view is tagged with the delegate's type under R.id.confirm. A recycled
			// view is offered back only when its tag matches the current type; otherwise the
			// delegate gets null and builds a new view.
			boolean isViewItemChanged = true;
			if (null != convertView) {
				int type = UiUtil.getViewTagIntegerValue(convertView, R.id.confirm);
				if (type == getType()) {
					isViewItemChanged = false;
				}
			}
			View view = mAdapter.getView(position,
					isViewItemChanged ? null : convertView, parent);
			UiUtil.setViewTagValue(view, R.id.confirm, getType());
			return view;
		}

		@Override
		public int getType() {
			return mAdapter == null ? 0 : mAdapter.getType();
		}
	}

	private boolean isIntercept;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While set, every event is reported as handled before it reaches this view or its
		// children.
		if (isIntercept) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setInterceptTouchEvent(boolean isIntercept) {
		this.isIntercept = isIntercept;
	}

	public void jumpToTop() {
		getRefreshableView().smoothScrollToPosition(0);
	}
}
