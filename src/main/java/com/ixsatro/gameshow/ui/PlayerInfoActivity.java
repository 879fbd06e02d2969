/*
 * Shows one user's profile header above a pull-to-refresh list of that user's videos, which are
 * loaded from the server page by page. onCreate reads the target uid, registers a
 * download-complete receiver and builds the adapter, and initView then wires up the list. Pulling
 * down resets pageIndex to 0 and pulling up advances it; both call loadData, which requests a page
 * and also requests the profile while the header has none. videoCallBack replaces the rows on page
 * 0, appends them on later pages and rolls pageIndex back on failure. userCallback fills the
 * header and refreshes the cached signed-in user when the profile is the viewer's own.
 */
package com.ixsatro.gameshow.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ZaldaTo.common.utils.LogUtils;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.adapter.VideoAdapter;
import com.ixsatro.gameshow.config.Constants;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.UserResult;
import com.ixsatro.gameshow.http.rs.VideoResultList;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.tools.ShareUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.UiUtil;
import com.ixsatro.gameshow.view.PlayerHeaderView;
import com.ixsatro.gameshow.widget.RefreshableListView;
import com.ixsatro.minecraft.R;

import java.util.ArrayList;

/**
 * 用户详细信息界面
 * 
 */
public class PlayerInfoActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, PlayerHeaderView.CallBack {
    private static final String EXTRA_UID = "uid";

    private static final String EXTRA_USER = "user";
    /**
     * Uid whose profile and videos are shown, read from EXTRA_UID; it is 0 when the intent lacks
     * that extra.
     */
    private int userId;

    private RefreshableListView mListView;

    private Controller mController;

    /**
     * Zero-based page of the latest video request: it is moved before the request is sent and
     * moved back when a later page fails.
     */
    private int pageIndex = 0;

    protected int mSortType;

    private ArrayList<Video> mList;

    protected VideoAdapter mDynamicAdapter;

    /**
     * Server-reported total video count from the last successful page; hasMoreData compares it
     * against the pages loaded so far.
     */
    protected int totalCount;

    private PlayerHeaderView mHeaderView;

    private User mUser;

    /**
     * Puts both the user object and its uid in the intent, but onCreate reads only the uid back.
     * author must be non-null because getUid is called on it.
     */
    public static void active(Context context, User author) {
        LogUtils.d("active user");
        Intent intent = new Intent(context, PlayerInfoActivity.class);
        intent.putExtra(EXTRA_USER, author);
        intent.putExtra(EXTRA_UID, author.getUid());
        context.startActivity(intent);
    }

    public static void active(Context context, int userId) {
        LogUtils.d("active userId");
        Intent intent = new Intent(context, PlayerInfoActivity.class);
        intent.putExtra(EXTRA_UID, userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d("onCreate");
        super.onCreate(savedInstanceState);
        mController = Controller.getInstance(mContext);
        userId = getIntent().getIntExtra(EXTRA_UID, 0);
        IntentFilter filter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered here and unregistered in onDestroy, so each created instance holds exactly
        // one registration to release.
        registerReceiver(mDownloadReceiver, filter);
        // The adapter must exist before initView, which hands it to the list.
        mDynamicAdapter = new VideoAdapter(this,mRequest);
        mDynamicAdapter.setIsWithFous(true);
        mDynamicAdapter.isDynamic(true);
        mDynamicAdapter.isShowDeleteButton(true);
        initView();
    }

    @Override
    protected void onResume() {
        LogUtils.d("onResume");
        super.onResume();
    }

    /**
     * Shows an already-known user at once, and asks the server when there is no user or its focus
     * state is 0. The request carries the viewer's uid, or 0 when no one is signed in.
     */
    private void initUserData() {
        if (mUser != null) {
            mHeaderView.setData(mUser);
        }

        if (mUser == null || mUser.getFocus_user_state() == 0) {
            User user = mController.getUser();

            mRequest.loadUserInfo(userId, user == null ? 0
                    : user.getUid(), userCallback);

        }
    }

    private void initView() {
        setContentView(R.layout.activity_info_common);
        findViewById(R.id.fl_root_header).setVisibility(View.GONE);
        getBarTitle().setTextColor(
                getResources().getColor(R.color.white_text_color));
        setTitleLeft().setImageResource(R.drawable.white_back_icon);
        FrameLayout rootView = (FrameLayout) findViewById(R.id.content);

        mListView = new RefreshableListView(this);
        mListView.getRefreshableView().setDivider(null);
        // The content frame's children are replaced by the refreshable list, so the list is the
        // only view inside it.
        rootView.removeAllViews();
        rootView.addView(mListView);
        mHeaderView = new PlayerHeaderView(this, mRequest, this);
        mListView.addHeaderView(mHeaderView);
        mListView.setup();
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from the first page, so videoCallBack takes the pageIndex ==
                // 0 branch and replaces the rows.
                pageIndex = 0;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The check runs before pageIndex is incremented, so it asks whether a page exists
                // beyond the current one.
                boolean hasMore = hasMoreData();
                if (hasMore) {
                    pageIndex++;
                    loadData();
                } else {
                    loadFinished();
                    mListView.setHasMoreData(hasMore);
                    ToastUtil.showToast(mContext, R.string.no_more_data,
                            Toast.LENGTH_SHORT);
                }
                mListView.setHasMoreData(hasMore);

            }

        });
        mListView.setAdapter(mDynamicAdapter);
        mListView.openHeader();
        setBackFrontActivity();
    }

    private void loadFinished() {
            mListView.loadFinished();
    }

    /**
     * Compares the total with the rows covered up to the current page. With a page size of 20,
     * totalCount 45 at pageIndex 1 gives 45 > 40, so one more page exists; at pageIndex 2 it gives
     * 45 > 60, which is false.
     */
    private boolean hasMoreData() {
        return totalCount > (pageIndex + 1) * Constants.PAGE_SIZE;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Sends the viewer's uid, or 0 when signed out, along with the profile's uid and the current
     * page.
     */
    private void loadData() {
        User user = mController.getUser();

        int uid = user == null ? 0 : user.getUid();

        mRequest.loadVideoByAuthor(userId,uid, pageIndex, videoCallBack);
        // The profile is requested only while the header holds no user, so later refreshes after a
        // successful profile load fetch videos only.
        if (mHeaderView.getUser() == null) {
            initUserData();
        }
    }

    private ResultCallback<UserResult> userCallback = new ResultCallback<UserResult>() {

        @Override
        public void onCallback(UserResult result) {
            LogUtils.d("test", "result == " + result.toString()
                    + " result.isSuccess = " + result.isSuccess());
            if (result.isSuccess()) {
                User resultUser = result.getUser();
                mHeaderView.setData(resultUser);
                User user = mController.getUser();

                // Only when the viewed profile is the signed-in user's own is the cached user
                // replaced with the fresh copy.
                if (user != null && user.getUid() == userId) {
                    mController.setUser(resultUser);
                }
            } else {
                // Result code 1029 puts the header into its not-exist state instead of showing a
                // toast.
                if (result.getResult_code() == 1029) {

                    mHeaderView.userNotExsit();
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext),
                            Toast.LENGTH_SHORT);
                }
            }

        }

    };

    private ResultCallback<VideoResultList> videoCallBack = new ResultCallback<VideoResultList>() {

        @Override
        public void onCallback(VideoResultList result) {

            // The refresh indicator is stopped first, whatever the outcome.
            loadFinished();

            if (result.isSuccess()) {
                totalCount = result.getTotalCount();
                mList = result.getList();
                // On the first page an empty result shows the list's no-data state; later pages
                // are appended even when empty.
                if (pageIndex == 0) {
                    if (result.isEmpty()) {
                        mListView.noData();
                    } else {
                        mDynamicAdapter.changeData(mList);
                    }
                } else {
                    mDynamicAdapter.addData(mList);
                }
            } else if (result.isNetworkErr()) {
                networkErr();
            } else {
                // Moving the page back lets the next pull-up ask for the same page again.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                ToastUtil.showToast(mContext, result.getMsg(mContext),
                        Toast.LENGTH_SHORT);
            }

        }
    };
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row views carry tags saying what they hold: type 1 is a Video and type 2 is a User, and
        // other types do nothing.
        int type = UiUtil.getViewTagIntegerValue(view, R.id.fixed_tag_type);
        Object object = UiUtil.getViewTagValue(view, R.id.fixed_tag_data);
        if (1 == type) {
            Video video = (Video) object;
            // A video with rid above 0 opens the forwarded-item screen; any other video opens the
            // plain video detail screen.
            if (video.getRid() > 0) {
                ForwordInfoActivity.active(mContext, video);
            } else {
                VideoInforActivity.active(mContext, video);
            }
        } else if (2 == type) {
            User user = (User) object;
            // Opens another instance of this screen for the tapped user.
            active(mContext, user);
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a launched screen reports RESULT_OK, the profile is reloaded through initUserData.
        if (resultCode == RESULT_OK) {
            initUserData();
        }
    }
    /***
     * 重写物理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key reports RESULT_OK to the caller before finishing, which is the same
            // signal onActivityResult here treats as a reason to reload.
            setResult(RESULT_OK);
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 下载广播
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mDownloadReceiver);
    }

    /**
     * On a later page the page counter is rolled back and a toast is shown. On the first page with
     * an empty list, the list shows its network-error state. Otherwise the existing rows stay and
     * only a toast appears.
     */
    private void networkErr() {
        if (pageIndex > 0) {
            pageIndex--;
            ToastUtil.showToast(mContext, R.string.not_active_network,
                    Toast.LENGTH_SHORT);
        } else if (mListView.isEmpty()) {
            mListView.networkErr();
        } else {
            ToastUtil.showToast(mContext, R.string.not_active_network,
                    Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onBack() {
        finish();
    }
    
    @Override
    public void shareUserInfo(String nickName, String picPath, String url, boolean isMine) {//分享用户信息
        // Hands the header's name, picture path and link to the shared share dialog.
        ShareUtils.openToShareInfo(this, nickName, picPath, url,isMine,false,null, null);
    }
    
    /**
     * 接收分享成功
     */
    private SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {
        @Override
        public void onStart() {
            ToastUtil.showToast(PlayerInfoActivity.this, "开始分享",
                    Toast.LENGTH_SHORT);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int statusCode, SocializeEntity entity) {
            // Only status 200 produces the success toast.
            if (statusCode == 200) {
                Controller controller = Controller
                        .getInstance(PlayerInfoActivity.this);
                if (controller.getUser() != null) {
                    controller.getUser().getUid();
                }
                ToastUtil.showToast(PlayerInfoActivity.this, "分享成功",
                        Toast.LENGTH_SHORT);
            }
        }
    };
}
