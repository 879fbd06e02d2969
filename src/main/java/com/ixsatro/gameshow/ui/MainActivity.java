/*
 * Home screen that shows a pull-to-refresh list of recommended items, read from a local database
 * cursor, under a banner slider of ads. A pull-down starts GameShowService to fetch fresh data.
 * The service reports back through the RefreshCallBack methods, which onResume registers with the
 * application object: requery, requeryAd, refreshStop and refreshError. The activity then re-reads
 * its cursors from RecommendDBManager, or shows a network error. A pull-up grows the list cursor
 * five rows at a time until totalCount is reached. The screen also keeps the header avatar in step
 * with the logged-in user, may show an update dialog, and exits only on a second back press.
 */
package com.ixsatro.gameshow.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZaldaTo.common.utils.LogUtils;
import com.ZaldaTo.core.RecPlay;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.GameShowApp;
import com.ixsatro.gameshow.GameShowService;
import com.ixsatro.gameshow.adapter.HomeCursorAdapter;
import com.ixsatro.gameshow.config.Constants;
import com.ixsatro.gameshow.db.RecommendDBManager;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.VersionResult;
import com.ixsatro.gameshow.infiniteindicator.BaseSliderView;
import com.ixsatro.gameshow.infiniteindicator.DefaultSliderView;
import com.ixsatro.gameshow.infiniteindicator.InfiniteIndicatorLayout;
import com.ixsatro.gameshow.model.IndexAd;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.model.VersionInfo;
import com.ixsatro.gameshow.tools.DownloadUtils;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.view.CircleImageView;
import com.ixsatro.gameshow.widget.RatioFrameLayout;
import com.ixsatro.gameshow.widget.RefreshableListView;
import com.ixsatro.gameshow.widget.YSXDialogFragment;
import com.ixsatro.minecraft.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements GameShowService.RefreshCallBack {

    private final String mPageName = "HomeFragment";

    public static final int MODULE_SWITCH_OPEN = 1;

    private TextView mHeaderTitle, tvUserNotLogin;

    private ImageView headerRightImg, backImgae;

    private CircleImageView myHeaderLoginImg;

    private boolean mActSwitchOpened;

    private boolean mHotGameSwitchOpened;

    private RefreshableListView mRootView;

    private RecommendDBManager mDbManager;

    private InfiniteIndicatorLayout mRecommendVideo;

    private Cursor mRecommendCursor, mSlideCursor;

    private User mUser;

    private HomeCursorAdapter mHomeCursorAdapter;

    private GameShowApp mApp;

    private Controller mController;

    /**
     * Number of requery callbacks since the last pull-down; reset to 0 there and tested for
     * exactly 4 in requery.
     */
    private int count;

    /**
     * currentCount is the row count of the list cursor now shown, and totalCount is the row total
     * reported by the database; totalCount stays 0 until the first counted requery sets it.
     */
    private int currentCount, totalCount = 0;

    /**
     * Rows shown after a pull-down, and the initial cursor size.
     */
    private int PAGE_SIZE = 10;

    /**
     * True only until the first pull-down has run, so that pass skips re-querying the cursor
     * setAdapter has just built.
     */
    private boolean isFristInitData = false;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP means that if this activity is already in the task, the activities
     * above it are finished instead of a second copy being stacked on top.
     */
    public static void active(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
        RecPlay.setKeepAutoRecVideoCount(9999);
        RecPlay.setChannel(this, "YOUR_CHANNEL_ID", "YOUR_CHANNEL_KEY");
        RecPlay.USE_BAIDU_STAT = false;
        RecPlay.initialize(getApplication());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        isFristInitData = true;
        mController = Controller.getInstance(this);
        initView();
        // This starts the first pull-down. The isFristInitData flag set above keeps that pass from
        // using mDbManager and the adapter, which are only created on the next lines, so it only
        // starts the service.
        mRootView.doPullRefreshing(true, 200);
        mDbManager = new RecommendDBManager(mContext);
        setAdapter();
        versionUpdate();

    }

    /**
     * Reads the banner JSON stored in the "data" column of the first slide row, parses it into
     * IndexAd objects with a Gson TypeToken, and rebuilds the slider. An empty cursor or an empty
     * list leaves the current slides as they are.
     */
    private void setSlideData(RecommendDBManager dbManager) {
        // The previous slide cursor is closed before being replaced, so each reload does not leak
        // the old one.
        if (mSlideCursor != null) {
            mSlideCursor.close();
        }
        mSlideCursor = dbManager.quaryRecommendSlideCursor();
        if (mSlideCursor.moveToFirst()) {
            String data = mSlideCursor.getString(mSlideCursor.getColumnIndex("data"));
            Gson gson = new Gson();
            ArrayList<IndexAd> slides = gson.fromJson(data, new TypeToken<ArrayList<IndexAd>>() {
            }.getType());
            if (!slides.isEmpty()) {
                initRecommentVideo(slides);
            }
        }
    }

    /**
     * Builds the adapter once, on the first PAGE_SIZE rows. Later data changes swap cursors
     * through changeCursor and do not create a new adapter.
     */
    private void setAdapter() {
        if (mHomeCursorAdapter == null) {
            mRecommendCursor = mDbManager.quaryRecommendCursor(PAGE_SIZE);
            mHomeCursorAdapter = new HomeCursorAdapter(mContext, mRecommendCursor, true);
            mRootView.setAdapter(mHomeCursorAdapter);
        }
    }

    /**
     * Example: totalCount 23 and currentCount 10 gives true. While totalCount is still 0, before
     * the first counted requery, this is always false.
     */
    private boolean hasMoreData() {
        return totalCount > currentCount;
    }

    /**
     * Releases both cursors and the database, and ends any running refresh indicator on the list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRecommendCursor != null) {
            mRecommendCursor.close();
        }
        if (mSlideCursor != null) {
            mSlideCursor.close();
        }
        if (mDbManager != null) {
            mDbManager.closeDb();
        }
        if (mRootView != null) {
            mRootView.loadFinished();
        }
        if (mHomeCursorAdapter != null) {
            mHomeCursorAdapter = null;
        }
    }

    /**
     * Ends both the pull-down and the pull-up indicators, whichever one is active.
     */
    private void loadFinished() {
        mRootView.onPullDownRefreshComplete();
        mRootView.onPullUpRefreshComplete();
    }

    private void initView() {
        headerRightImg = (ImageView) findViewById(R.id.header_right_img);
        headerRightImg.setVisibility(View.VISIBLE);
        headerRightImg.setImageResource(R.drawable.home_setting);
        headerRightImg.setOnClickListener(this);
        mHeaderTitle = (TextView) findViewById(R.id.header_mid_title_tv);
        mHeaderTitle.setVisibility(View.GONE);
        backImgae = (ImageView) findViewById(R.id.header_left_img);
        backImgae.setVisibility(View.GONE);

        myHeaderLoginImg = (CircleImageView) findViewById(R.id.header_login_img);
        myHeaderLoginImg.setVisibility(View.VISIBLE);
        myHeaderLoginImg.setImageResource(R.drawable.header_default_icon);
        myHeaderLoginImg.setDefaultImageResId(R.drawable.header_default_icon);
        myHeaderLoginImg.setOnClickListener(this);
        mRootView = (RefreshableListView) findViewById(R.id.listview);
        // Banner header, sized by the 0.44 ratio passed to setRatio and added to the list as a
        // header view; its slider is looked up further down.
        RatioFrameLayout view = (RatioFrameLayout) LayoutInflater.from(mContext).inflate(R.layout.banner_layout, null);
        view.setRatio(0.44f);
        mRootView.addHeaderView(view);
        mRootView.setLastUpdateTime();
        mRootView.setup();
        mRootView.setListViewDivider();
        mRootView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets the callback counter so that requery reloads the list after the fourth
                // callback from this new fetch.
                count = 0;
                initData();
                // On later pull-downs the list drops back to the first PAGE_SIZE rows from the
                // database right away, while the service fetch runs.
                if (!isFristInitData) {
                    mRecommendCursor = mDbManager.quaryRecommendCursor(PAGE_SIZE);
                    currentCount = mRecommendCursor.getCount();
                    mHomeCursorAdapter.changeCursor(mRecommendCursor);
                } else {
                    isFristInitData = false;
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                boolean hasMoreData = hasMoreData();
                if (hasMoreData) {
                    // Asks for five more rows than are shown. Example: 10 shown gives a query for
                    // 15, and currentCount becomes whatever the cursor actually holds.
                    mRecommendCursor = mDbManager.quaryRecommendCursor(currentCount + 5);
                    currentCount = mRecommendCursor.getCount();
                    mHomeCursorAdapter.changeCursor(mRecommendCursor);

                    loadFinished();
                } else {
                    loadFinished();
                    // hasMoreData is false here, so the list is told there is nothing more to
                    // load.
                    mRootView.setHasMoreData(hasMoreData);
                    ToastUtil.showToast(mContext, R.string.no_more_data, Toast.LENGTH_SHORT);
                }
            }
        });

        // The slider lives inside the inflated banner header, not in the activity layout, so it is
        // looked up on that view.
        mRecommendVideo = (InfiniteIndicatorLayout) view.findViewById(R.id.auto_scroll_viewpager);
        setBarTitle("游视秀MC站");
        tvUserNotLogin = (TextView) findViewById(R.id.user_not_login);
        tvUserNotLogin.setOnClickListener(this);
    }



    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means none yet.
     */
    private long exitTime = 0;

    /**
     * Every back press goes to exit() and returns false, so the default back handling that would
     * finish the activity is never reached.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    public void exit() {
        // A press later than Constants.EXIT_TIME ms after the previous one only shows the hint and
        // records the time. A second press inside that window tells the analytics SDK, then
        // finishes and ends the process.
        if ((System.currentTimeMillis() - exitTime) > Constants.EXIT_TIME) {
            Toast.makeText(getApplicationContext(), "再按一次退出苍翼之刃视频站", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            MobclickAgent.onKillProcess(mContext);
            finish();
            System.exit(0);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    /**
     * The refresh callback is registered again on each resume, so the service's results reach this
     * activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        mApp = (GameShowApp) getApplication();
        mApp.setmRefreshCallBack(this);
        mRecommendVideo.startAutoScroll();
        // The avatar is reloaded when no user was shown yet, when the uid changed, when the stored
        // image URL differs, or when it went from null to a non-empty URL. Otherwise nothing
        // changes. With no logged-in user, the login prompt is shown.
        User user = Controller.getInstance(mContext).getUser();
        if (user != null) {
            if (mUser == null) {
                onLoginRefresh(true);
            } else {
                boolean isNeedRefresh;
                if (mUser.getUid() != user.getUid() || (mUser.getHead_image_url() != null && !mUser.getHead_image_url().equals(user.getHead_image_url()))) {
                    isNeedRefresh = true;
                } else if (mUser.getHead_image_url() == null && !TextUtils.isEmpty(user.getHead_image_url())) {
                    isNeedRefresh = true;
                } else {
                    isNeedRefresh = false;
                }
                // A changed uid calls onLoginRefresh without assigning mUser first; onLoginRefresh
                // reads the user itself.
                if (mUser.getUid() != user.getUid()) {
                    onLoginRefresh(true);
                } else if (isNeedRefresh) {
                    mUser = user;
                    onLoginRefresh(true);
                }
            }
        } else {
            tvUserNotLogin.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Asks GameShowService to run every fetch command in the array for the saved user's anchor id.
     * Results come back through the RefreshCallBack methods below.
     */
    private void initData() {
        Intent intent = new Intent(mContext, GameShowService.class);
        int anchorId = GameShowApp.getInstance().getSavedUser().getAnchor_id();
        intent.putExtra("anchor_id", anchorId);
        intent.putExtra("commands", new int[] {GameShowService.SLIDE, GameShowService.COMMENTARY,
                GameShowService.RECOMMEND_HOTCATEGORY, GameShowService.RECOMMEND_TOP_VIDEO,
                GameShowService.RECOMMEND_NEW_VIDEO, GameShowService.RECOMMEND_HOT_VIDEO,
                GameShowService.RECOMMEND_QUESS_LIKE_VIDEO});
        startService(intent);
    }

    /**
     * Runs only while the controller allows the version dialog. The check is asynchronous, and the
     * dialog is built only for a successful, non-empty result whose info has isUpload set.
     */
    private void versionUpdate() {
        if (mController.isShowVersionDialog()) {
            mRequest.checkVersion(new ResultCallback<VersionResult>() {
                @SuppressLint("NewApi")
                @Override
                public void onCallback(VersionResult t) {
                    if (t.isSuccess() && !t.isEmpty()) {
                        final VersionInfo info = t.getResult_data();
                        if (info.isUpload()) {
                            mController.setUpgrade(true);
                            YSXDialogFragment.Builder builder = new YSXDialogFragment.Builder(MainActivity.this);
                            // A mandatory update hides the cancel button. Together with
                            // setCancelable(false) this leaves the confirm button as the only way
                            // out of the dialog.
                            if (info.isMandatory()) {
                                builder.setCancelVisible(false);
                            } else {
                                builder.setCancelVisible(true).setCancelStr("下次再说");
                            }
                            // An empty update text falls back to a fixed default message. Confirm
                            // starts the APK download from getUpdate_url; an
                            // IllegalArgumentException from that call is logged and shown as a
                            // short toast.
                            builder.setConfirmStr("立即更新").setTitle("新版本").setContent(TextUtils.isEmpty(info.getUpdate_info()) ? "有新版本可以更新" : info.getUpdate_info()).setCancelable(false).setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        DownloadUtils.startDownloadApk(mContext, new DownloadUtils.DownloadInfo("正在更新", "游视秀MC站新版本...", info.getUpdate_url()));
                                    } catch (IllegalArgumentException e) {
                                        LogUtils.e(LogUtils.getStackTraceString(e));
                                        ToastUtil.showToast(MainActivity.this, "链接错误", Toast.LENGTH_SHORT);
                                    }
                                }

                            }).setCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancelling turns the dialog flag off, so versionUpdate skips
                                    // the check on later creations of this screen.
                                    mController.setShowVersionDialog(false);
                                }
                            }).create().show(getFragmentManager(), "tipDialog");
                        }
                    }
                }

            });
        }
    }

    /**
     * With an empty list the list's own error view is shown; with rows already present only a
     * toast appears, so the stale rows stay visible.
     */
    private void networkErr() {
        if (mRootView.isEmpty()) {
            mRootView.networkErr();
        } else {
            ToastUtil.showToast(mContext, mContext.getString(R.string.not_active_network), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Each slide carries its IndexAd as a tag and its position as an index. The index is added to
     * the analytics event name, and the ad type picks the target screen.
     */
    private BaseSliderView.OnSliderClickListener onPagerClickListener = new BaseSliderView.OnSliderClickListener() {
        @Override
        public void onSliderClick(BaseSliderView slider) {
            Object object = slider.getTag();
            if (object != null && object instanceof IndexAd) {
                int currentItem = slider.getIndex();
                MobclickAgent.onEvent(mContext, "click_home_video_" + currentItem);
                IndexAd indexAd = (IndexAd) object;
                int vid = indexAd.getVid();
                // getType is a string parsed as an int; a value that is not a number makes
                // parseInt throw NumberFormatException. Types other than 2 and 3 do nothing on
                // click.
                int type = Integer.parseInt(indexAd.getType());
                // 2: video, 3: web page
                if (type == 2) {
                    VideoInforActivity.active(mContext, vid);
                } else if (type == 3) {
                    Intent intent = new Intent(mContext, ForumActivity.class);
                    intent.putExtra("url", indexAd.getAd_url());
                    intent.putExtra("title", indexAd.getAd_name());
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Replaces all slides with one DefaultSliderView per ad, scaled to fit. Each slide keeps its
     * list position, which the click listener reports to analytics.
     */
    private void initRecommentVideo(List<IndexAd> result_data) {
        if (result_data == null || result_data.size() == 0) {
            return;
        }
        mRecommendVideo.clearAll();
        int count = result_data.size();
        for (int i = 0; i < count; i++) {
            IndexAd indexAd = result_data.get(i);
            DefaultSliderView textSliderView = new DefaultSliderView(mContext, indexAd.getAd_image_url());
            textSliderView.setScaleType(BaseSliderView.ScaleType.Fit);
            textSliderView.setTag(indexAd);
            textSliderView.setIndex(i);
            textSliderView.setOnSliderClickListener(onPagerClickListener);
            mRecommendVideo.addSlider(textSliderView);
        }

        mRecommendVideo.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Right_Bottom);
    }

    /**
     * The avatar and the not-logged-in text lead to the same place: the player page of the
     * logged-in user, reached only when checkLogin passes.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == headerRightImg) {
            SettingActivity.active(mContext);
        } else if (v == myHeaderLoginImg || v == tvUserNotLogin) {
            if (checkLogin()) {
                User loginUser = Controller.getInstance(mContext).getUser();
                PlayerInfoActivity.active(mContext, loginUser.getUid());
            }
        }
    }

    /**
     * The service signals that a fetch ended, so both refresh indicators are stopped.
     */
    @Override
    public void refreshStop() {
        loadFinished();

    }

    @Override
    public void refreshError() {
        networkErr();
    }

    /**
     * Only the fourth call after a pull-down re-reads the list cursor and the database total;
     * further calls do nothing until the next pull-down resets count. Setting the adapter again
     * shows the rows once there are any.
     */
    @Override
    public void requery() {
        count++;
        if (count == 4) {
            mRecommendCursor.requery();
            currentCount = mRecommendCursor.getCount();
            totalCount = mDbManager.getTotalCount();
            if (currentCount > 0) {
                // rows again in place of the network-error view
                mRootView.setAdapter(mHomeCursorAdapter);
            }
        }

    }

    /**
     * On success the user is read again from the controller and the avatar shows their image URL,
     * or the default icon when the URL is empty; the login prompt is hidden. On failure the prompt
     * is shown.
     */
    @Override
    public void onLoginRefresh(boolean isSuccess) {
        if (isSuccess) {
            mUser = Controller.getInstance(mContext).getUser();
            if (mUser != null) {
                if (!TextUtils.isEmpty(mUser.getHead_image_url())) {
                    myHeaderLoginImg.setImageUrl(mUser.getHead_image_url(), ImageUtils.getImageLoader(mContext));
                } else {
                    myHeaderLoginImg.setImageResource(R.drawable.header_default_icon);
                }
            }
            tvUserNotLogin.setVisibility(View.GONE);
        } else {
            tvUserNotLogin.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void addActivity() {

    }

    /**
     * Reloads the banner from the slide row the service has stored.
     */
    @Override
    public void requeryAd() {
        setSlideData(mDbManager);
    }

}
