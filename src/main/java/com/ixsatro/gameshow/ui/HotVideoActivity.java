/*
 * Shows a pull-to-refresh list of videos for one recommendation kind, chosen by the launch extras.
 * active() packs a category id, type, cycle and name into the intent, and onCreate reads them back
 * and builds the adapter and list. initData is reached only from the refresh listener. It picks
 * the request and bar title by type, and every request answers through the shared callback, which
 * fills or extends the adapter. pageIndex and totalCount are shared by the listener, hasMoreData
 * and the callback: pageIndex is raised before a later page is requested and lowered again when
 * that page fails.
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

public class HotVideoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String EXTRA_HOT_CID = "hot_cid";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_CYCLE = "cycle";
    private static final String EXTRA_NAME = "name";

    /**
     * Defaults to 0 when the extra is missing; it is only sent by the fallback category-detail
     * request.
     */
    private int hot_cid;
    private String type;
    private String cycle;
    private String name;

    private RefreshableListView mListView;
    private FrameLayout mContent;

    private VideoAdapter vAdapter;

    /**
     * Zero-based number of the page last requested; pull-down resets it to 0 and pull-up raises
     * it.
     */
    private int pageIndex = 0;
    /**
     * Item total from the last successful response; it stays 0 before any result, so hasMoreData
     * is false until one arrives.
     */
    private int totalCount = 0;


    public static void active(Context context, int hot_cid, String type, String cycle, String name) {
        Intent intent = new Intent(context, HotVideoActivity.class);
        intent.putExtra(EXTRA_HOT_CID, hot_cid);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_CYCLE, cycle);
        intent.putExtra(EXTRA_NAME, name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hot_cid = getIntent().getIntExtra(EXTRA_HOT_CID, 0);
        type = getIntent().getStringExtra(EXTRA_TYPE);
        cycle = getIntent().getStringExtra(EXTRA_CYCLE);
        name = getIntent().getStringExtra(EXTRA_NAME);

        setContentView(R.layout.activity_info_common);
        // The adapter takes mContext and mRequest from the base class, so it is built after
        // super.onCreate and before initView attaches it.
        vAdapter = new VideoAdapter(mContext, mRequest);

        initView();
    }

    private void initView() {

        setLeftTitleOnClick();
        this.findViewById(R.id.ll_root_content).setBackgroundColor(this.getResources().getColor(R.color.color_f5f5f5));
        vAdapter.setHideDivier(true);
        mContent = (FrameLayout) findViewById(R.id.content);
        mListView = new RefreshableListView(this);
        mContent.addView(mListView);

        mListView.setListViewDivider();
        mListView.setOnItemClickListener(this);
        mListView.setup();
        // Pull-down always reloads page 0. Pull-up only advances when hasMoreData allows;
        // otherwise it stops the loading indicator and marks the list as exhausted.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 0;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                boolean hasMoreData = hasMoreData();
                if (hasMoreData) {
                    // The index is raised before the request so the callback sees the page it is
                    // handling; the failure paths roll it back.
                    pageIndex++;
                    initData();
                } else {
                    loadFinished();
                    mListView.setHasMoreData(hasMoreData);
                    ToastUtil.showToast(mContext, R.string.no_more_data, Toast.LENGTH_SHORT);
                }
            }
        });
        mListView.setAdapter(vAdapter);
        mListView.openHeader();
    }

    private void initData() {
        int userId = 0;
        User user = Controller.getInstance(this).getUser();
        if (user != null) {
            userId = user.getUid();
        }
        // Putting the constant first means a null type does not throw. Any unmatched type falls to
        // the category branch, which uses hot_cid and the passed name as the title.
        if ("RecommendTopVideo".equals(type)) {
            vAdapter.isWeekOrMonthTopVideo(true);
            // Only "week" gets the weekly title and any other cycle gets the monthly one; cycle is
            // also passed unchanged to the request.
            if (cycle.equals("week")) {
                setBarTitle("本周精彩TOP");
            } else {
                setBarTitle("本月精彩TOP");
            }
            // No page index is sent here, so this list always arrives in a single response.
            mRequest.loadTopVideoList(cycle, userId, callback);
        }else if ("RecommendNewVideo".equals(type)) {
            setBarTitle("每日新频");
            mRequest.loadNewVideoList(pageIndex, userId, callback);
        }else if ("RecommendHotVideo".equals(type )) {
            setBarTitle("人气大作");
            mRequest.loadHotVideoList(pageIndex, userId, callback);
        }else {
            setBarTitle(name);
            mRequest.loadHotCategoryDetail(hot_cid, userId, callback);
        }

    }

    private void loadFinished() {
        mListView.loadFinished();
    }

    private boolean hasMoreData() {
        // Pages are assumed to hold 10 items. With totalCount 25, pageIndex 1 gives 25 > 20, so
        // page 2 is fetched; at pageIndex 2 it gives 25 > 30, so loading stops. The top list and
        // the category detail send no page, so they come in one.
        return ("RecommendNewVideo".equals(type) || "RecommendHotVideo".equals(type))
                && totalCount > (pageIndex + 1) * Constants.PAGE_SIZE;
    }

    /**
     * For a later page, the failed page is undone and a toast is shown. On page 0 an empty list
     * shows the error state, while rows already on screen are kept and only a toast is shown.
     */
    private void networkErr() {

        if (pageIndex > 0) {
            pageIndex--;
            ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
        } else {
            if (mListView.isEmpty()) {
                mListView.networkErr();
            } else {
                ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private ResultCallback<VideoResultList> callback = new ResultCallback<VideoResultList>() {

        @Override
        public void onCallback(VideoResultList result) {
            // The indicator is stopped first, so it ends on success, on empty results and on every
            // failure.
            loadFinished();
            if (result.isSuccess()) {
                totalCount = result.getTotalCount();
                ArrayList<Video> vList = result.getList();
                // Page 0 replaces the content or shows the no-data state, and later pages are
                // appended. For example, a pull-down after two pages swaps in a fresh page 0.
                if (pageIndex == 0) {
                    if (result.isEmpty()) {
                        mListView.noData();
                    } else {
                        mListView.setAdapter(vAdapter);
                        vAdapter.changeData(vList);
                    }
                } else {
                    vAdapter.addData(vList);
                }
            } else {
                if (result.isNetworkErr()) {
                    networkErr();
                } else {
                    // Non-network failures also undo a later page, so the next pull-up asks for
                    // the same page again, and the server's message is shown.
                    if (pageIndex > 0) {
                        pageIndex--;
                    }
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long videoId) {
        // The row id arrives as a long and is narrowed to int for the detail screen.
        VideoInforActivity.active(mContext, (int)videoId);
    }

}
