/*
 * Pull-to-refresh list of square videos, loaded page by page. pageIndex and totalCount are shared
 * between the refresh listener and the load callback. Pulling down resets to page 0, and pulling
 * up advances only while hasMoreData is true. initData is invoked only from that listener. It
 * requests the current page for the logged-in user id, or 0 without a user. On success, page 0
 * replaces the list and later pages append to it. On failure, a later page is rolled back so the
 * next pull asks for the same page again.
 */
package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.adapter.VideoAdapter;
import com.ixsatro.gameshow.config.Constants;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.VideoResultList;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.widget.RefreshableListView;
import com.ixsatro.minecraft.R;

import java.util.ArrayList;

public class SquareVideoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Zero-based page being loaded. It is raised before a request and lowered again if that
	 * request fails.
	 */
	private int pageIndex = 0;
	/**
	 * Set only on success, so hasMoreData stays false until a first page loads.
	 */
	private int totalCount = 0;
	private VideoAdapter vAdapter;
	private RefreshableListView mListView;
	private FrameLayout mContent;

	public static void active(Context context) {
		context.startActivity(new Intent(context, SquareVideoActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_common);
		// Created before initView, because initView configures the adapter and attaches it.
		vAdapter = new VideoAdapter(mContext, mRequest);
		initView();
	}

	private void initView() {
		setLeftTitleOnClick();
		setBarTitle(getResources().getString(R.string.square_video_title));
		findViewById(R.id.ll_root_content).setBackgroundColor(
				getResources().getColor(R.color.color_f5f5f5));
		vAdapter.setHideDivier(true);
		mContent = (FrameLayout) findViewById(R.id.content);
		mListView = new RefreshableListView(this);
		mListView.setListViewDivider();
		mContent.addView(mListView);
		mListView.setOnItemClickListener(this);
		mListView.setup();

		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting to 0 makes the callback replace the data instead of appending.
						pageIndex = 0;
						initData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						boolean hasMoreData = hasMoreData();
						if (hasMoreData) {
							pageIndex++;
							initData();
						} else {
							// With nothing left to load, the spinner stops, the list is told there
							// is no more data, and pageIndex stays unchanged.
							loadFinished();
							mListView.setHasMoreData(hasMoreData);
							ToastUtil.showToast(mContext, R.string.no_more_data,
									Toast.LENGTH_SHORT);
						}
					}
				});
		mListView.setAdapter(vAdapter);
		mListView.openHeader();
	}

	private void initData() {
		Controller controller = Controller.getInstance(this);
		User user = controller.getUser();
		int userId = 0;
		if (user != null) {
			userId = user.getUid();
		}
		mRequest.loadSquareVideo(pageIndex, userId,
				new ResultCallback<VideoResultList>() {
					@Override
					public void onCallback(VideoResultList result) {
						// The loading indicator stops first, whatever the outcome.
						loadFinished();
						if (result.isSuccess()) {
							totalCount = result.getTotalCount();
							ArrayList<Video> vList = result
									.getList();
							if (pageIndex == 0) {
								if (result.isEmpty()) {
									mListView.noData();
								} else {
									// The adapter is set again before its data is replaced on a
									// non-empty first page.
									mListView.setAdapter(vAdapter);
									vAdapter.changeData(vList);
								}
							} else {
								vAdapter.addData(vList);
							}
						} else if (result.isNetworkErr()) {
							networkErr();
						} else {
							// The rollback keeps pageIndex pointing at the last page that loaded.
							// Page 0 never drops below zero.
							if (pageIndex > 0) {
								pageIndex--;
							}
							ToastUtil.showToast(mContext,
									result.getMsg(mContext), Toast.LENGTH_SHORT);
						}
					}
				});
	}

	private void loadFinished() {
		mListView.loadFinished();
	}

	private boolean hasMoreData() {
		// True while the server total exceeds the items covered so far. For example, with a page
		// size of 20 and totalCount 45: at pageIndex 1, 45 > 40 is true; at pageIndex 2, 45 > 60
		// is false.
		return totalCount > Constants.PAGE_SIZE * (pageIndex + 1);
	}

	/**
	 * On a later page, the index is rolled back and a toast is shown. On page 0, the error view
	 * replaces the list only if it is empty; otherwise old rows stay and a toast is shown.
	 */
	private void networkErr() {
		if (pageIndex > 0) {
			pageIndex--;
			ToastUtil.showToast(mContext, R.string.not_active_network,
					Toast.LENGTH_SHORT);
		} else {
			if (mListView.isEmpty()) {
				mListView.networkErr();
			} else {
				ToastUtil.showToast(mContext, R.string.not_active_network,
						Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long videoId) {
		// The row id supplied by the adapter is narrowed from long to int, and that value is
		// passed on as the video id.
		VideoInforActivity.active(mContext, (int) videoId);

	}

}
