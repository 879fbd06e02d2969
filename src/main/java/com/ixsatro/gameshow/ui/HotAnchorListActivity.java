package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.ixsatro.gameshow.adapter.MyPlayerAdapter;
import com.ixsatro.gameshow.config.Constants;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.UserResultList;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.widget.RefreshableListView;
import com.ixsatro.minecraft.R;

/**
 * Hot commentators, 10 a page, each row with a follow button (MyPlayerAdapter follows).
 */
public class HotAnchorListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private RefreshableListView mListView;
    private MyPlayerAdapter mAdapter;

    private int pageIndex = 0;
    private int totalCount = 0;

    public static void active(Context context) {
        Intent intent = new Intent(context, HotAnchorListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_anchor_list);
        mAdapter = new MyPlayerAdapter(mContext, mRequest);
        initView();
    }

    private void initView() {
        setLeftTitleOnClick();
        setBarTitle(getString(R.string.hot_anchor_title));
        mAdapter.setHideDivier(true);
        mListView = (RefreshableListView) findViewById(R.id.listview);
        mListView.setListViewDivider();
        mListView.setOnItemClickListener(this);
        mListView.setup();
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 0;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasMoreData()) {
                    pageIndex++;
                    initData();
                } else {
                    mListView.loadFinished();
                    mListView.setHasMoreData(false);
                    ToastUtil.showToast(mContext, R.string.no_more_data, Toast.LENGTH_SHORT);
                }
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.openHeader();
    }

    private void initData() {
        // "limit" carries the page index
        mRequest.loadHotCommentrayList(pageIndex, callback);
    }

    private boolean hasMoreData() {
        return totalCount > (pageIndex + 1) * Constants.PAGE_SIZE;
    }

    private ResultCallback<UserResultList> callback = new ResultCallback<UserResultList>() {

        @Override
        public void onCallback(UserResultList result) {
            mListView.loadFinished();
            if (result.isSuccess()) {
                totalCount = result.getTotalCount();
                if (pageIndex == 0) {
                    if (result.isEmpty()) {
                        mListView.noData();
                    } else {
                        // puts the list back if a placeholder replaced it
                        mListView.setAdapter(mAdapter);
                        mAdapter.changeData(result.getList());
                    }
                } else {
                    mAdapter.addData(result.getList());
                }
            } else {
                if (pageIndex > 0) {
                    pageIndex--;
                }
                if (result.isNetworkErr()) {
                    if (mListView.isEmpty()) {
                        mListView.networkErr();
                    } else {
                        ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
                }
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long uid) {
        // MyPlayerAdapter's row ids are user ids
        PlayerInfoActivity.active(mContext, (int) uid);
    }
}
