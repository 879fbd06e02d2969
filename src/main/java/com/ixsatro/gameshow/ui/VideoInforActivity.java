/*
 * Shows one video's detail screen. It plays the stream through the inherited player, shows
 * counters and an author card, and puts a tabbed list below: comments, videos of the same game,
 * and other videos by the author. It also handles praise, collect, share, follow, comment and
 * reply actions. The active() launchers use REORDER_TO_FRONT and SINGLE_TOP, so opening another
 * video reaches onNewIntent, which resets all paging state and re-selects the comments tab. The
 * selected tab view, mCurrentClickView, decides which page index, total and adapter the paging
 * helpers and loadData use. The detail callback feeds refreshData, which stores the game id and
 * author id that the other two tabs' requests read.
 */
package com.ixsatro.gameshow.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ZaldaTo.common.Constants;
import com.ZaldaTo.common.utils.AndroidUtils;
import com.ZaldaTo.common.utils.LogUtils;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.adapter.CommentAdapter;
import com.ixsatro.gameshow.adapter.FixHeaderListViewNoDataAdapter;
import com.ixsatro.gameshow.adapter.VideoAdapter;
import com.ixsatro.gameshow.config.Constants.Comment_Type;
import com.ixsatro.gameshow.config.Constants.UpType;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.CommentListResult;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.http.rs.VideoDetailResult;
import com.ixsatro.gameshow.http.rs.VideoResultList;
import com.ixsatro.gameshow.model.Comment;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.model.VideoDetail;
import com.ixsatro.gameshow.tools.DownloadUtils;
import com.ixsatro.gameshow.tools.GPreferencesUtils;
import com.ixsatro.gameshow.tools.ShareUtils;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.UiUtil;
import com.ixsatro.gameshow.view.AutoScrollTextView;
import com.ixsatro.gameshow.view.BottomDialog;
import com.ixsatro.gameshow.view.CommentTextView2;
import com.ixsatro.gameshow.view.SyncNavigationBar;
import com.ixsatro.gameshow.view.UserItemView;
import com.ixsatro.gameshow.widget.CommentLayout;
import com.ixsatro.gameshow.widget.FixedHeaderListView;
import com.ixsatro.gameshow.widget.RatioFrameLayout;
import com.ixsatro.gameshow.widget.WithFousButton;
import com.ixsatro.minecraft.R;
import com.ixsatro.streamingplayer.StreamingPlayer;

import java.util.ArrayList;

public class VideoInforActivity extends BasePlayerActivity implements
        OnClickListener, OnItemClickListener {
    /**
     * Comment targeted by a reply. It is set from a tapped comment text or a comment row, and read
     * by mReplyClickListener when the bottom dialog's reply button fires.
     */
    protected Comment comment;

    /**
     * Intent key for the numeric video id. When it is missing or not positive, processIntentData
     * falls back to a "videoId" string extra, then to EXTRA_MD5.
     */
    private static final String EXTRA_ID = "id";

    private static final String EXTRA_MD5 = "md5";

    /**
     * Intent flag that makes the first successful detail load open the comment dialog once.
     * refreshData clears mFromComment after using it.
     */
    private static final String EXTRA_IS_COMMENT = "is_comment";

    public static final String IS_NOT_NETWORK="is_not_network";

    public boolean mNoHideFlag;

    private FixedHeaderListView mListView;

    private LinearLayout mFixedHeader;

    private LinearLayout mNavigationBar;

    private LinearLayout mFooterBarLayout;

    /**
     * Views inside the popup menu. They stay null until showDialog(View) inflates it, and
     * videoListener matches clicks on them by identity.
     */
    private TextView share_count_tv, backHomeTv, reportTv, downloadGameTv, mShareBtn;
    /**
     * Footer bar and header counter views. Each footer counter shows a label word instead of a
     * number when its count is zero.
     */
    private TextView barShareCountTv, plerCountTv, shareCountTv, commnent_count_tv, up_tv;
    private ImageView praise_img;
    private AutoScrollTextView videoTv;

    private Controller mController;

    private VideoDetail mVideoDetail;

    private int mVideoId;

    private int mUid;

    private String md5Key;

    private FrameLayout rootView;

    private PopupWindow mPopupWindow;

    private View mCurrentClickView = null;

    private SyncNavigationBar mSyncBar;

    /**
     * Tab labels, in the same order as ids: comments, same game, same author. Index 0 is the
     * comments tab in every id comparison below.
     */
    private int[] resources = new int[]{R.string.video_comment,
            R.string.same_game_video, R.string.same_author_video};

    /**
     * Tab view ids. Every paging helper compares mCurrentClickView's id against these three slots
     * to pick which tab's index and total to use.
     */
    private final int[] ids = {R.id.navigation_bar_1, R.id.navigation_bar_2,
            R.id.navigation_bar_3};

    private LinearLayout share_linear, comment_linear,
            up_linear;

    private CommentAdapter mVideoCommentAdapter;

    private VideoAdapter mGameOwnerAdapter, mVideoOwnerAdapter;

    // 评论的当前页码
    private int mVideoCommentPageIndex = 0;

    // 游戏相关视频的当前页码
    private int mGameOwnerPageIndex = 0;

    // 视频作者其他视频的当前页码
    private int mVideoOwnerPageIndex = 0;

    private int mGameId;

    private int userId;

    /**
     * Share count mirrored from the last detail load. mAddShareCallback increments it locally
     * instead of reloading the detail.
     */
    private int sr_count;

    // 视频评论总条数
    private int mVideoCommentTotalCount = 0;

    // 游戏相关视频的总条数
    private int mGameOwnerTotalCount = 0;

    // 视频作者其他视频的总条数
    private int mVideoOwnerTotalCount = 0;

    // 当前播放的视频地址
    private String mVideoUrl = "";

    /**
     * True when the launch asked for the comment dialog. Consumed and reset on the first detail
     * that refreshData receives.
     */
    private boolean mFromComment;

    private TextView mVideoCollect;

    /**
     * Collect state. refreshData sets it from the server, and the collect and remove callbacks
     * flip it. It decides which request collectVideo sends next.
     */
    private boolean mIsCollect;

    private UserItemView user_layout;

    private CommentLayout mCommentLayout;

    private ArrayList<Comment> mHotCommentlist;
    private ArrayList<Comment> mAllCommentlist;

    private ImageButton mCrop;//裁剪

    /**
     * 全屏 返回图标
     */
    private ImageView mVideoHeaderLeftImg;

    /**
     * 头部菜单图标
     */
    private ImageView mVideoHeaderRightImg;

    private TextView mThumbnailImg;
    private ProgressBar mVideoProgressbar;

    /**
     * 全屏 头容器
     */
    private LinearLayout mVideoHeaderLayout;

    private RatioFrameLayout mVideoFrameLayout;

    private View lineView1, lineView2;

    /**
     * Counts selections of the comments tab, so the automatic first selection is not sent as an
     * analytics event.
     */
    private int mNavigationBar1ClickCount;

    /**
     * Listener with an empty body; it does nothing when invoked.
     */
    private View.OnClickListener transmitLayoutClickLitener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        }

    };

    /**
     * Praise applies only to a video not yet praised (praised <= 0); it cannot be undone here. On
     * success the counts update locally without reloading the detail.
     */
    private View.OnClickListener upLayoutClickLitener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            User user = checkUserLogin();
            if (user != null && mVideoDetail != null) {
                int isPraised = mVideoDetail.getPraised();
                // A second tap after a successful praise does nothing, because praised is set to 1
                // in the callback.
                if (isPraised <= 0) {
                    ResultCallback<SimpleResult> callback = new ResultCallback<SimpleResult>() {

                        @Override
                        public void onCallback(SimpleResult result) {
                            if (result.isSuccess()) {
                                // Local update: for example, up_count 0 becomes 1, so the label
                                // changes from the word to the formatted number 1.
                                mVideoDetail.setPraised(1);
                                mVideoDetail.setUp_count(mVideoDetail
                                        .getUp_count() + 1);
                                barShareCountTv.setText(String
                                        .valueOf(mVideoDetail.getSr_count() == 0 ? "分享"
                                                : StringUtils
                                                .getFormatNumber(mVideoDetail
                                                        .getSr_count())));
                                commnent_count_tv
                                        .setText(String
                                                .valueOf(mVideoDetail
                                                        .getComment_count() == 0 ? "评论"
                                                        : StringUtils
                                                        .getFormatNumber(mVideoDetail
                                                                .getComment_count())));
                                up_tv.setText(String.valueOf(mVideoDetail
                                        .getUp_count() == 0 ? "点赞"
                                        : StringUtils
                                        .getFormatNumber(mVideoDetail
                                                .getUp_count())));
                                if (mVideoDetail.getPraised() > 0)
                                    praise_img.setBackgroundResource(R.drawable.praiseed_icon);
                                else
                                    praise_img.setBackgroundResource(R.drawable.praise_icon);
                            } else
                                ToastUtil.showToast(mContext,
                                        result.getMsg(mContext), Toast.LENGTH_SHORT);
                        }
                    };
                    mRequest.praise(UpType.VIDEO_TYPE, user.getUid(), mVideoDetail.getVid(),
                            callback);
                }

            }
        }
    };

    /**
     * Comment entry in the footer bar. A logged-out user is sent to login instead of the dialog.
     * onClick installs this listener, so the bar responds only after the first tab click.
     */
    private View.OnClickListener commentLayoutClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            User curUser = mController.getUser();
            if (curUser == null) {
                LoginActivity.active(mContext);
            } else {
                mCommentLayout.showCommentDialog(CommentLayout.TYPE_COMMENT);
            }
        }
    };

    /**
     * Sends the text in the comment layout. The cached comment, if any, makes it a reply, and 0 as
     * the parent id marks a top-level comment.
     */
    private View.OnClickListener mCommentConfirmClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Comment replyComment = mCommentLayout.getCacheComment();
            User curUser = checkUserLogin();
            if (curUser != null) {
                AndroidUtils.hideKeyboard(v);
                // The send button stays disabled until mCommentCallback re-enables it, success or
                // failure, so one send cannot go out twice.
                mCommentLayout.setCommentBtnEnabled(false);
                if (replyComment != null) {// 有回复的评论
                    mRequest.comment(Comment_Type.VIDEO_COMMENT_TYPE, curUser.getUid(), mVideoId,
                            mCommentLayout.getText().toString(),
                            replyComment.getId(), mCommentCallback);
                } else {//没有回复的评论
                    mRequest.comment(Comment_Type.VIDEO_COMMENT_TYPE, curUser.getUid(), mVideoId,
                            mCommentLayout.getText().toString(), 0,
                            mCommentCallback);
                }
            }
        }
    };

    /**
     * After a successful post, comments reload from page 0 only while the comments tab is
     * selected. Other tabs keep their lists.
     */
    private ResultCallback<SimpleResult> mCommentCallback = new ResultCallback<SimpleResult>() {
        public void onCallback(SimpleResult response) {
            if (response.isSuccess()) {
                mCommentLayout.hideCommentDialog();
                if (mCurrentClickView != null
                        && ids[0] == mCurrentClickView.getId()) {
                    mCommentLayout
                            .clear();
                    // 从第一页重新加载评论
                    mVideoCommentPageIndex = 0;
                    loadData();
                }

            } else {
                ToastUtil.showToast(VideoInforActivity.this,
                        response.getMsg(VideoInforActivity.this), Toast.LENGTH_SHORT);
            }
            mCommentLayout.setCommentBtnEnabled(true);
        }
    };

    /**
     * All four launchers target this activity with REORDER_TO_FRONT and SINGLE_TOP, so an existing
     * instance is reused through onNewIntent.
     */
    public static void active(Context context, int videoId) {
        Intent intent = new Intent(context, VideoInforActivity.class);
        intent.putExtra(EXTRA_ID, videoId);
        intent.putExtra("firstDelay", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void active(Context context, String videoMD5) {
        Intent intent = new Intent(context, VideoInforActivity.class);
        intent.putExtra(EXTRA_MD5, videoMD5);
        intent.putExtra("firstDelay", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void active(Context context, Video video) {
        Intent intent = new Intent(context, VideoInforActivity.class);
        intent.putExtra(EXTRA_ID, video.getVid());
        intent.putExtra("firstDelay", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Unlike the other launchers, this one sets no "firstDelay" extra, but it passes the flag that
     * opens the comment dialog after loading.
     */
    public static void active(Context context, Video video, boolean isComment) {
        Intent intent = new Intent(context, VideoInforActivity.class);
        intent.putExtra(EXTRA_ID, video.getVid());
        intent.putExtra(EXTRA_IS_COMMENT, isComment);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Sets up non-view state before initView. The adapters must exist before initView selects the
     * first tab, because that selection puts the comment adapter on the list.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("cmm", "--------onCreate-------");
        setIsLive(false);
        mController = Controller.getInstance(this);
        // The screen starts in portrait; onMax and the header back button switch orientation
        // later.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        processIntentData(getIntent());

        // The logged-in uid is captured once here and used for comment, hot-comment and
        // author-video requests and the share ownership check. A login after this leaves it at 0.
        mUid = mController.getUser() == null ? 0 : mController.getUser()
                .getUid();
        mVideoCommentAdapter = new CommentAdapter(this, mRequest);
        mVideoCommentAdapter.setUpType(UpType.VIDEO_COMMNET_TYPE);
        mVideoCommentAdapter.setOnCommentTextClick(mCommentTextClick);

        mVideoOwnerAdapter = new VideoAdapter(this, mRequest);
        mGameOwnerAdapter = new VideoAdapter(this, mRequest);

        initView();

    }

    /**
     * Decides how the video is identified. A positive EXTRA_ID wins. Otherwise a numeric "videoId"
     * string is parsed, and if that fails mVideoId stays 0 and md5Key, which may be null, is used
     * by loadData.
     */
    private void processIntentData(Intent intent) {
        if (null != intent) {
            mFromComment = intent.getBooleanExtra(EXTRA_IS_COMMENT, false);
            mVideoId = intent.getIntExtra(EXTRA_ID, 0);
            if (mVideoId <= 0) {
                String id = intent.getStringExtra("videoId");
                // Example: "123" parses to 123. Input rejected by isNummber, or a value that
                // overflows int, leaves mVideoId at 0.
                if (null != id && StringUtils.isNummber(id)) {
                    try {
                        mVideoId = Integer.parseInt(id);
                    } catch (Exception e) {
                        mVideoId = 0;
                    }
                }
            }
            md5Key = intent.getStringExtra(EXTRA_MD5);
        }
    }

    protected int getMainLayout() {
        return R.layout.activity_video_info;
    }

    /**
     * Reuse path for a new video on the existing screen. setIntent keeps getIntent current,
     * clearAll drops the old paging and adapters, and re-checking tab 1 loads the new video's
     * comments.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        GPreferencesUtils.removeDownloadInfo(this);
        clearAll();
        processIntentData(intent);
        mSyncBar.check(R.id.navigation_bar_1);
    }

    /**
     * Builds the list screen. A header with the author card and app download row sits above the
     * tab bar, and a fixed copy of the tab bar overlays the list's top. Then pull-to-refresh is
     * wired and the comments tab is selected.
     */
    private void initView() {
        // 视频底部布局
        mFooterBarLayout = (LinearLayout) findViewById(R.id.bar_layout);
        // The footer stays hidden until the comments tab is selected or a detail arrives.
        mFooterBarLayout.setVisibility(View.GONE);
        // 转发
        share_linear = (LinearLayout) findViewById(R.id.share_linear);
        comment_linear = (LinearLayout) findViewById(R.id.comment_linear);
        up_linear = (LinearLayout) findViewById(R.id.up_linear);
        barShareCountTv = (TextView) findViewById(R.id.share_count_tv);
        commnent_count_tv = (TextView) findViewById(R.id.commnent_count_tv);
        up_tv = (TextView) findViewById(R.id.up_tv);
        praise_img = (ImageView) findViewById(R.id.praise_img);
        share_linear.setOnClickListener(videoListener);
        up_linear.setOnClickListener(upLayoutClickLitener);

        mCommentLayout = new CommentLayout(this);
        mCommentLayout
                .setOnClickListener(mCommentConfirmClickListener);

        rootView = (FrameLayout) findViewById(R.id.content);
        mVideoFrameLayout = (RatioFrameLayout) findViewById(R.id.video_frame_layout);
        plerCountTv = (TextView) findViewById(R.id.plerCountTv);
        shareCountTv = (TextView) findViewById(R.id.shareCountTv);
        mVideoCollect = (TextView) findViewById(R.id.tv_video_collect);
        mShareBtn = (TextView) findViewById(R.id.tv_share_button);
        mCrop = (ImageButton) findViewById(R.id.btnCrop);
        mCrop.setVisibility(View.GONE);
        mVideoHeaderLeftImg = (ImageView) findViewById(R.id.video_header_left_img);
        videoTv = (AutoScrollTextView) findViewById(R.id.video_header_mid_title_tv);
        mVideoHeaderRightImg = (ImageView) findViewById(R.id.video_header_right_img);
        mVideoHeaderLayout = (LinearLayout) findViewById(R.id.video_header_layout);

        mThumbnailImg = (TextView) findViewById(R.id.contraction_img);

        mVideoProgressbar = (ProgressBar) findViewById(R.id.video_progressbar);
        mInfo.setVisibility(View.GONE);

        user_layout = new UserItemView(mContext);
        AndroidUtils.dip2px(mContext, 10);
        user_layout.setOnClickListener(mUserLayoutClickListener);
        user_layout.setWithFousClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                focus((WithFousButton) v);
            }
        });

        // The list is created in code and added to the content frame after that frame is emptied.
        // The fixed header is layered above it in the same frame.
        mListView = new FixedHeaderListView(this);

        rootView.removeAllViews();
        rootView.addView(new SurfaceView(this), new FrameLayout.LayoutParams(0, 0));
        rootView.addView(mListView);

        SyncNavigationBar syncBar = new SyncNavigationBar(this, resources, ids,
                R.id.navigation_bar_1);
        // Tab clicks from both the scrolling and the fixed bar reach this activity's onClick.
        syncBar.setOnClickListener(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mFixedHeader = syncBar.getFixedHeader();
        rootView.addView(mFixedHeader, params);

        mNavigationBar = syncBar.getNavigationBar();

        user_layout.setFoucsBtn(R.drawable.user_fous_c_btn);
        user_layout.setUserSignTvHide(false);

        LinearLayout downloadLayout = new LinearLayout(mContext);
        downloadLayout.setOrientation(LinearLayout.VERTICAL);
        View download_view = LayoutInflater.from(mContext).inflate(R.layout.layout_download, null);
        TextView tv_name = (TextView) download_view.findViewById(R.id.tv_name);
        Button btn_download = (Button) download_view.findViewById(R.id.btn_download);
        btn_download.setOnClickListener(mButtonClickListener);

        View lineView = new View(this);
        lineView.setBackgroundColor(Color.rgb(240, 240, 240));

        user_layout.setPadding(0, 0, 0, AndroidUtils.dip2px(mContext, 8));
        user_layout.setListDivierVisibility(View.GONE);
        downloadLayout.addView(user_layout);
        downloadLayout.addView(lineView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtils.dip2px(mContext, 1)));
        downloadLayout.addView(download_view);
        // The row text and button label depend on whether the companion package is installed;
        // mButtonClickListener makes the same check when tapped.
        if(!com.ixsatro.gameshow.tools.AndroidUtils.isAppInstalled(mContext, "com.ixsatro.gameshow")) {
            tv_name.setText("能看能录能直播，请下载游视秀app。");
            btn_download.setText("立即下载");
        }else{
            tv_name.setText("能看能录能直播，请进入游视秀app。");
            btn_download.setText("立即进入");
        }

        // Header order matters: the download and author block scrolls above the tab bar, and the
        // fixed header copy appears once the bar scrolls away.
        mListView.getRefreshableView().setDivider(null);
        mListView.addHeaderView(downloadLayout);
        mListView.addHeaderView(mNavigationBar);
        mListView.addFixedHeaderView(mFixedHeader);
        mListView.setup();
        mListView.setOnItemClickListener(this);

        // Pull-down restarts the current tab from page 0. Pull-up advances a page only when
        // hasMoreData allows it; otherwise the refresh ends with a no-more-data toast.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                resetPageIndex();
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                boolean hasMore = hasMoreData();
                if (hasMore) {
                    pageIndexIncrease();
                    loadData();
                } else {
                    loadFinished();
                    ToastUtil.showToast(VideoInforActivity.this.mContext,R.string.no_more_data, Toast.LENGTH_SHORT);

                }
                // Tells the list whether more pages exist, so it can stop offering pull-up loading
                // at the end.
                mListView.setHasMoreData(hasMore);
            }
        });

        GPreferencesUtils.removeDownloadInfo(this);

        mNavigationBar1ClickCount = 0;

        // mSyncBar is stored before check so onNewIntent can re-select tab 1 later.
        mSyncBar = syncBar;
        // Selecting tab 1 makes the comments tab current and shows the footer bar.
        syncBar.check(R.id.navigation_bar_1);
        mVideoCollect.setOnClickListener(videoListener);
        mShareBtn.setOnClickListener(videoListener);
        mVideoHeaderLeftImg.setOnClickListener(videoListener);
        mVideoHeaderRightImg.setOnClickListener(videoListener);
        mVideoFrameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showControls();
                LogUtils.d("zhangsan", "showControls");
            }
        });

        // Calls the base version directly, skipping this class's toggle, so the controls are shown
        // rather than toggled at startup.
        super.showControls();
    }

    /**
     * Reports whether the current tab has a page past the loaded one. It is false when no tab is
     * selected, because the total is then 0.
     */
    private boolean hasMoreData() {
        int pageindex = 0;
        int totalCount = 0;
        if (mCurrentClickView != null) {
            int id = mCurrentClickView.getId();
            if (id == ids[0]) {
                pageindex = mVideoCommentPageIndex;
                totalCount = mVideoCommentTotalCount;
            } else if (id == ids[1]) {
                pageindex = mGameOwnerPageIndex;
                totalCount = mGameOwnerTotalCount;
            } else if (id == ids[2]) {
                pageindex = mVideoOwnerPageIndex;
                totalCount = mVideoOwnerTotalCount;
            }
        }
        // 每页10条
        return !(totalCount <= (pageindex + 1) * com.ixsatro.gameshow.config.Constants.PAGE_SIZE);
    }

    /**
     * Returns the loaded page of the selected tab, or 0 with no tab. networkErr and the failure
     * callbacks use it to decide whether to step back.
     */
    private int getPageIndex() {
        int pageindex = 0;
        if (mCurrentClickView != null) {
            int id = mCurrentClickView.getId();
            if (id == ids[0]) {
                pageindex = mVideoCommentPageIndex;
            } else if (id == ids[1]) {
                pageindex = mGameOwnerPageIndex;
            } else if (id == ids[2]) {
                pageindex = mVideoOwnerPageIndex;
            }
        }
        return pageindex;
    }

    private void resetPageIndex() {
        if (mCurrentClickView != null) {
            int id = mCurrentClickView.getId();
            if (id == ids[0]) {
                mVideoCommentPageIndex = 0;
            } else if (id == ids[1]) {
                mGameOwnerPageIndex = 0;
            } else if (id == ids[2]) {
                mVideoOwnerPageIndex = 0;
            }
        }
    }

    /**
     * Rolls the current tab back one page after a failed load, never below 0, so the next pull-up
     * retries the same page.
     */
    private void pageIndexDiscrease() {
        if (mCurrentClickView != null) {
            int id = mCurrentClickView.getId();
            if (id == ids[0] && mVideoCommentPageIndex > 0) {
                mVideoCommentPageIndex--;
            } else if (id == ids[1] && mGameOwnerPageIndex > 0) {
                mGameOwnerPageIndex--;
            } else if (id == ids[2] && mVideoOwnerPageIndex > 0) {
                mVideoOwnerPageIndex--;
            }
        }
    }

    /**
     * Advances only the current tab's index. Each tab keeps its own position, so switching tabs
     * keeps where each one was.
     */
    private void pageIndexIncrease() {
        if (mCurrentClickView != null) {
            int id = mCurrentClickView.getId();
            if (id == ids[0]) {
                mVideoCommentPageIndex++;
            } else if (id == ids[1]) {
                mGameOwnerPageIndex++;
            } else if (id == ids[2]) {
                mVideoOwnerPageIndex++;
            }
        }
    }

    private void loadFinished() {
        mListView.loadFinished();
    }

    /**
     * On a later page it undoes the increment and toasts. On page 0 an empty list shows the list's
     * network-error state, and a list that already has rows just toasts.
     */
    private void networkErr() {
        if (getPageIndex() > 0) {
            pageIndexDiscrease();
            ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
        } else {
            if (mListView.isEmpty()) {
                mListView.fixHeaderListViewNetworkErr();
            } else {
                ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Handles tab clicks. A new tab, or the first click, triggers onNavigationBarClick; clicking
     * the already-selected view does nothing. The share count view is excluded from tab handling
     * but still becomes mCurrentClickView.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        comment_linear.setOnClickListener(commentLayoutClickListener);
        if (mCurrentClickView == null || mCurrentClickView != v) {
            if (id != R.id.shareCountTv) {
                for (int i = 0; i < ids.length; i++) {
                    if (id == ids[i]) {
                        // Runs before mCurrentClickView is updated, so on the very first click it
                        // still sees null. That lets an md5 launch, where mVideoId is still 0,
                        // select the comments tab.
                        onNavigationBarClick(id);
                        break;
                    }
                }
            }
            mCurrentClickView = v;
        }

    }

    /**
     * Switches the list's adapter to the chosen tab. With no video id yet, it works only for the
     * first selection; otherwise tab changes wait until the detail supplies the id.
     */
    private void onNavigationBarClick(int id) {
        if (mVideoId > 0 || mCurrentClickView == null) {
            if (ids[0] == id) {
                // The comment and share footer shows only on the comments tab; the two video tabs
                // hide it.
                if (mFooterBarLayout.getVisibility() == View.GONE) {
                    mFooterBarLayout.setVisibility(View.VISIBLE);
                }
                // 第一次选中不计入友盟统计
                if (mNavigationBar1ClickCount > 0) {
                    MobclickAgent.onEvent(mContext, "click_video_comment_list");
                }
                mNavigationBar1ClickCount++;

                mListView.setAdapter(mVideoCommentAdapter);
            } else if (ids[1] == id) {
                MobclickAgent.onEvent(mContext, "click_video_same_game_list");
                mListView.setAdapter(mGameOwnerAdapter);
                mFooterBarLayout.setVisibility(View.GONE);
            } else if (ids[2] == id) {// 视频作者其他视频
                MobclickAgent.onEvent(mContext, "click_video_smae_video_list");
                mListView.setAdapter(mVideoOwnerAdapter);
                mFooterBarLayout.setVisibility(View.GONE);
            }

            // Re-enables pull-up for the new tab. When its adapter has no rows, the header is
            // opened.
            mListView.setHasMoreData(true);
            if (mListView.isEmpty()) {
                mListView.openHeader();
            }
            mCommentLayout.hideCommentDialog();
        }
    }

    /**
     * Loads the current tab's page. The comments tab also reloads the detail, by id or by md5.
     * With only an md5 the comment request waits for the detail callback to supply the id.
     */
    private void loadData() {
        // This local shadows the author-id field, so the author request below uses this.userId.
        // The detail request sends the current login's uid, while comment requests use mUid.
        int userId = 0;
        if (mCurrentClickView != null) {
            int id = mCurrentClickView.getId();
            if (ids[0] == id) {
                User user = mController.getUser();
                if (user != null) {
                    userId = user.getUid();
                }
                if (mVideoId > 0) {
                    mRequest.loadVideoDetail(mVideoId, userId,
                            mVideoDetailCallback);
                    mRequest.loadComment(mVideoId, mUid,
                            mVideoCommentPageIndex, mCommentsCallback);
                } else {
                    mRequest.loadVideoDetail(md5Key, userId,
                            mVideoDetailCallback);
                }
            } else if (ids[1] == id) {
                // mGameId comes from the last detail. Before any detail it is 0 and the request
                // goes out with it.
                mRequest.loadVideoBySameGame(mGameId, mGameOwnerPageIndex,
                        mSameGameVideoCallback);
            } else if (ids[2] == id) {
                // 视频作者其他视频
                mRequest.loadVideoByAuthor(this.userId, mUid,
                        mVideoOwnerPageIndex, mSameAuthorVideoCallback);
            }

        }
    }

    /**
     * Handles the detail response. A result arriving while isInited is false is ignored. On
     * success it refreshes the views, creates the player if needed, and starts playback when the
     * URL changed.
     */
    private ResultCallback<VideoDetailResult> mVideoDetailCallback = new ResultCallback<VideoDetailResult>() {
        @Override
        public void onCallback(VideoDetailResult response) {
            boolean isInitPlayer = false;
            if (response.isSuccess()) {
                if (isInited) {
                    VideoDetail videoDetail = response.getVideoDetail();

                    refreshData(videoDetail);

                    // A player is created only once per screen; onPlayPause replaces it when it
                    // restarts a stopped video.
                    if (mStreamingPlayer == null) {
                        mVideoPlayerView.removeAllViews();
                        mStreamingPlayer = new StreamingPlayer(VideoInforActivity.this, mVideoPlayerView);
                        mStreamingPlayer.setStreamingPlayerListener(VideoInforActivity.this);

                    }
                    txtcurTime.setText("0:00");
                    txtAllTime.setText("0:00");
                    // 未在播放且视频地址有变化时重新播放
                    if (!mStreamingPlayer.isPlaying() && !mVideoUrl.equals(videoDetail.getVideo_url())) {
                        mThumbnailImg.setVisibility(View.VISIBLE);
                        mVideoUrl = videoDetail.getVideo_url();
                        // On mobile networks autoplay needs the "3gcanplayvideo" preference.
                        // Without it a tip is shown, and allowPlay can start playback later.
                        if (AndroidUtils.isMobileNetwork(mContext)) {
                            isInitPlayer = GPreferencesUtils.getBoolean(VideoInforActivity.this, "3gcanplayvideo");
                            if (isInitPlayer) {
                                setPlayerTips("", false);
                                mStreamingPlayer.play(videoDetail.getVideo_url(), false,PLAYER_LOG_PATH);
                                mIsPlayerStoped = false;
                            } else {
                                setPlayerTips("当前为2G/3G/4G网络,可以到设置页里开启允许哦!", true);
                            }
                        } else {
                            setPlayerTips("", false);
                            mStreamingPlayer.play(videoDetail.getVideo_url(), false,PLAYER_LOG_PATH);
                            mIsPlayerStoped = false;
                        }
                        LogUtils.d("zhangsan", "mVideoUrl=" + mVideoUrl);

                        // Runs only when the URL changed and nothing was playing, so a pull-down
                        // refresh of the same video does not restart it.
                        initSeekBarDura();
                    }
                    // For md5 launches, the server's vid is adopted so later comment, report and
                    // share requests have an id, and the comments it waited for are loaded.
                    if (mVideoId <= 0) {
                        mVideoId = videoDetail.getVid();
                        mRequest.loadComment(mVideoId, mUid, mVideoCommentPageIndex, mCommentsCallback);
                    }
                }
            } else if (response.getResult_code() == 1081) {
                Toast.makeText(mContext, "该视频已被删除", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // An md5 launch sends no comment request that would end the refresh.
                loadFinished();
                Toast.makeText(mContext, response.getMsg(VideoInforActivity.this),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Fills the same-game tab. Page 0 replaces the adapter's data, or shows the list's no-data
     * state when empty; later pages append. A non-network failure rolls back the page.
     */
    private ResultCallback<VideoResultList> mSameGameVideoCallback = new ResultCallback<VideoResultList>() {
        @Override
        public void onCallback(VideoResultList response) {
            loadFinished();
            if (response.isSuccess()) {
                // The stored total drives hasMoreData. For example, a total of 8 with pages of 10
                // disables pull-up after page 0.
                mGameOwnerTotalCount = response.getTotalCount();
                ArrayList<Video> list = response.getList();
                if (mGameOwnerPageIndex == 0) {
                    if (response.isEmpty()) {
                        mListView.fixHeaderListViewNoData();
                    } else {
                        mListView.setAdapter(mGameOwnerAdapter);
                        mGameOwnerAdapter.changeData(list);
                    }
                } else {
                    mGameOwnerAdapter.addData(list);
                }

            } else if (response.isNetworkErr()) {
                networkErr();
            } else {
                if (getPageIndex() > 0) {
                    pageIndexDiscrease();
                }
                ToastUtil.showToast(mContext, response.getMsg(mContext), Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Same flow as the same-game callback, for the author's other videos, with its own total and
     * page index.
     */
    private ResultCallback<VideoResultList> mSameAuthorVideoCallback = new ResultCallback<VideoResultList>() {
        @Override
        public void onCallback(VideoResultList response) {
            loadFinished();
            if (response.isSuccess()) {
                mVideoOwnerTotalCount = response.getTotalCount();
                ArrayList<Video> list = response.getList();
                if (mVideoOwnerPageIndex == 0) {
                    if (response.isEmpty()) {
                        mListView.fixHeaderListViewNoData();
                    } else {
                        mListView.setAdapter(mVideoOwnerAdapter);
                        mVideoOwnerAdapter.changeData(list);
                    }
                } else {
                    mVideoOwnerAdapter.addData(list);
                }

            } else if (response.isNetworkErr()) {
                networkErr();
            } else {
                if (getPageIndex() > 0) {
                    pageIndexDiscrease();
                }
                ToastUtil.showToast(mContext, response.getMsg(mContext), Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Fills the comments tab. Page 0 replaces the list and, when the total exceeds 3, also
     * requests hot comments; later pages append to the all-comments part only.
     */
    private ResultCallback<CommentListResult> mCommentsCallback = new ResultCallback<CommentListResult>() {
        public void onCallback(CommentListResult response) {
            loadFinished();
            if (response.isSuccess()) {
                mAllCommentlist = response.getList();
                mVideoCommentTotalCount = response.getTotalCount();
                if (mVideoCommentPageIndex == 0) {
                    if (response.isEmpty()) {
                        // An empty first page installs a separate no-data adapter. The comment
                        // adapter comes back on a later non-empty load.
                        mListView.setAdapter(new FixHeaderListViewNoDataAdapter(mContext, FixHeaderListViewNoDataAdapter.REASON_NO_DATA));
                    } else {
                        mListView.setAdapter(mVideoCommentAdapter);
                        // mHotCommentlist still holds the hot comments from the previous hot
                        // request, or null before any, when this runs.
                        mVideoCommentAdapter.changeData(mHotCommentlist, mAllCommentlist);
                    }
                    if (mVideoCommentTotalCount > 3) {
                        mRequest.loadVideoHotComment(mVideoId, mUid, mHotCommentsCallback);
                    }

                } else {
                    mVideoCommentAdapter.addData(null, mAllCommentlist);
                }
            } else if (response.isNetworkErr()) {
                networkErr();
            } else {
                if (getPageIndex() > 0) {
                    pageIndexDiscrease();
                }
                ToastUtil.showToast(mContext, response.getMsg(mContext), Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Adds hot comments to the comment adapter in a separate call after the main list. Failures
     * are ignored, and only loadFinished runs.
     */
    private ResultCallback<CommentListResult> mHotCommentsCallback = new ResultCallback<CommentListResult>() {
        public void onCallback(CommentListResult response) {
            loadFinished();
            if (response.isSuccess()) {
                mHotCommentlist = response.getList();
                mVideoCommentAdapter.addData(mHotCommentlist, null);
            }
        }
    };

    /**
     * Copies a loaded detail into the header, footer and author card, and stores what other code
     * needs later: mVideoDetail, the game id and author id for the video tabs, and the share
     * count. A null detail changes nothing.
     */
    private void refreshData(VideoDetail videoDetail) {
        if (videoDetail != null) {
            sr_count = videoDetail.getSr_count();
            shareCountTv.setText("分享  " + sr_count);
            plerCountTv.setText("播放  "
                    + com.ixsatro.gameshow.tools.StringUtils.getFormatNumber(videoDetail.getClick_num()));
            videoTv.setText(videoDetail.getSub_title());
            if (videoDetail.getCollected() > 0) {
                mIsCollect = true;
                mVideoCollect.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.video_collect), null, null, null);
            } else {
                mIsCollect = false;
                mVideoCollect.setCompoundDrawablesWithIntrinsicBounds(
                        getResources().getDrawable(R.drawable.video_not_collect), null, null, null);
            }
            mFooterBarLayout.setVisibility(View.VISIBLE);

            if (mFromComment) {
                mFromComment = false;
                mCommentLayout.showCommentDialog(CommentLayout.TYPE_COMMENT);
            }
            // mVideoDetail is set here. Praise, share, collect, report, follow and the popup menu
            // act only after this has run.
            mVideoDetail = videoDetail;

            barShareCountTv.setText(String.valueOf(videoDetail.getSr_count() == 0 ? "分享"
                    : com.ixsatro.gameshow.tools.StringUtils.getFormatNumber(mVideoDetail.getSr_count())));
            commnent_count_tv.setText(String.valueOf(videoDetail.getComment_count() == 0 ? "评论"
                    : com.ixsatro.gameshow.tools.StringUtils.getFormatNumber(mVideoDetail.getComment_count())));
            up_tv.setText(String.valueOf(videoDetail.getUp_count() == 0 ? "点赞"
                    : com.ixsatro.gameshow.tools.StringUtils.getFormatNumber(mVideoDetail.getUp_count())));

            mGameId = mVideoDetail.getCid();
            userId = mVideoDetail.getUid();

            if (videoDetail.getPraised() > 0) {
                praise_img.setBackgroundResource(R.drawable.praiseed_icon);
            } else {
                praise_img.setBackgroundResource(R.drawable.praise_icon);
            }

            // Replaces the sub title set above with the parsed title, which falls back to the
            // plain title when the sub title is empty.
            videoTv.setText(splitTitle(mVideoDetail));

            user_layout.bindValue(videoDetail.getUid(), videoDetail.getHead_image_url(), videoDetail.getNick(), videoDetail.getSex(), videoDetail.getSignature(), videoDetail.getF_count(), videoDetail.getVideo_count());
            // The focus state set here decides, in focus(), whether a tap follows or unfollows.
            user_layout.setFocusState(videoDetail.getFocus_user_state());

            // 赋值视频作者id
            mVideoOwnerAdapter.setOwnerId(videoDetail.getUid());
            mGameOwnerAdapter.setOwnerId(videoDetail.getUid());
        }
    }

    /**
     * Picks the title: sub title, else title, else a fixed default. If it contains "***" markers,
     * only the text after the first one is kept, up to the next. For example, "a***Game***b"
     * becomes "Game", and "a***Game" becomes "Game".
     */
    private String splitTitle(VideoDetail videoDetail) {
        String title = videoDetail.getSub_title();
        if (TextUtils.isEmpty(title))
            title = videoDetail.getTitle();

        if (TextUtils.isEmpty(title))
            title = "游视秀";
        else {
            int startIndex = title.indexOf("***");
            if (startIndex != -1) {
                title = title.substring(startIndex + 3);
                int endIndex = title.indexOf("***");
                if (endIndex != -1)
                    title = title.substring(0, endIndex);
            }
        }
        return title;
    }

    /**
     * One listener for several views, matched by identity. Collect, share and report need
     * mVideoDetail; collect and share toast until it arrives.
     */
    private View.OnClickListener videoListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == mVideoCollect) {
                if (mVideoDetail != null) {
                    collectVideo(mVideoDetail);
                } else {
                    ToastUtil.showToast(VideoInforActivity.this, "请等待视频数据返回", Toast.LENGTH_SHORT);
                }
            } else if (v == mShareBtn || v == share_linear) {
                if (mVideoDetail != null) {
                    share(mVideoDetail);
                } else {
                    ToastUtil.showToast(VideoInforActivity.this, "请等待视频数据返回", Toast.LENGTH_SHORT);
                }
            } else if (v == mVideoHeaderLeftImg) {
                // In landscape the back icon returns to portrait; only in portrait does it close
                // the screen.
                if (isScreenChange()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    finish();
                }

            } else if (v == mVideoHeaderRightImg) {
                showDialog(mVideoHeaderRightImg);
            } else if (v == backHomeTv) {
                finishAllActivity();
            } else if (v == reportTv) {
                if (mVideoDetail != null) {
                    // Reports by mVideoId, which an md5 launch fills from the detail; 0 is passed
                    // as the second argument.
                    ReportActivity.active(VideoInforActivity.this, mVideoId, 0);
                }
            } else if (v == downloadGameTv) {
                // A malformed download URL surfaces as IllegalArgumentException and is shown as a
                // link-error toast.
                try {
                    DownloadUtils.startDownloadApk(mContext, new DownloadUtils.DownloadInfo("正在下载",
                            mVideoDetail.getCat_name(), mVideoDetail.getAndroid_download_url()));
                } catch (IllegalArgumentException e) {
                    ToastUtil.showToast(mContext, "链接错误", Toast.LENGTH_SHORT);
                }
            }

        }
    };

    /**
     * Download row button. Without the companion package installed it opens the web host in a
     * browser; with it installed it launches that package's welcome activity by explicit
     * component.
     */
    private View.OnClickListener mButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //应用没有安装则打开下载页
            if(!com.ixsatro.gameshow.tools.AndroidUtils.isAppInstalled(mContext,"com.ixsatro.gameshow")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.WAP_HOST));
                startActivity(intent);
            }else {
                //应用已安装了则跳转到第一个界面
                Intent intent=new Intent();
                ComponentName componentName = new ComponentName("com.ixsatro.gameshow",
                        "com.ixsatro.gameshow.ui.WelcomeActivity");
                intent.setComponent(componentName);
                startActivity(intent);
            }
        }
    };

    /**
     * Follows or unfollows the video's author for a logged-in user. It needs mVideoDetail to be
     * loaded, because both the request and the callback read it.
     */
    private void focus(final WithFousButton v) {
        final User user = checkUserLogin();
        if (user != null) {
            ResultCallback<SimpleResult> callback = new ResultCallback<SimpleResult>() {
                @Override
                public void onCallback(SimpleResult response) {
                    if (response.isSuccess()) {
                        // On success the button's next state becomes the stored state, so the next
                        // tap picks the other request.
                        int state = v.getNextState();
                        mVideoDetail.setFocus_user_state(state);
                        v.changeState(state);
                    }
                }

            };
            int state = mVideoDetail.getFocus_user_state();
            // States 1 and 4 send an unfollow; every other state sends a follow.
            if (state == 1 || state == 4)
                mRequest.cancelFocusUser(user.getUid(), mVideoDetail.getUid(),
                        callback);
            else
                mRequest.withFocusUser(user.getUid(), mVideoDetail.getUid(),
                        callback);

        }
    }

    /**
     * Reply button of the bottom dialog. It needs a login and a selected comment, switches the
     * comment layout to reply mode, and shows the target nick as the hint.
     */
    private OnClickListener mReplyClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            User user = checkUserLogin();
            if (user != null && comment != null) {
                mCommentLayout.showCommentLayout(CommentLayout.TYPE_REPLY);
                mCommentLayout.cacheComment(comment);
                mCommentLayout.setHint("回复@" + comment.getNick() + ":");
            }

        }
    };

    private OnClickListener mReplyCancelListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            mCommentLayout.hideCommentDialog();

        }
    };

    private OnClickListener mUserLayoutClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mVideoDetail != null) {
                PlayerInfoActivity.active(mContext, mVideoDetail.getUid());
            }
        }
    };

    /**
     * Tapping comment text, but not its nick, selects that comment for a reply. The comment comes
     * from the view tag under R.id.content and is stamped with this video's id.
     */
    private OnClickListener mCommentTextClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            CommentTextView2 ctv = (CommentTextView2) v;
            if (!ctv.isClickNick()) {
                comment = (Comment) UiUtil.getViewTagValue(v, R.id.content);
                if (comment != null) {
                    mCommentLayout.showCommentDialog(CommentLayout.TYPE_REPLY);
                    comment.setVid(mVideoId);
                    mCommentLayout.cacheComment(comment);
                    showDialog();
                }
            }

        }
    };

    /**
     * List rows identify themselves by tag. Type 1 rows carry a Video and type 4 rows carry
     * comment adapter data; other types are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        LogUtils.d("tag", "onItemClick");
        int type = UiUtil.getViewTagIntegerValue(view,
                R.id.fixed_tag_type);
        Object tagData = UiUtil.getViewTagValue(view, R.id.fixed_tag_data);
        if (1 == type) {
            LogUtils.d("tag", "onItemClick");
            Video video = (Video) tagData;
            // The player is stopped before relaunching. With REORDER_TO_FRONT this instance gets
            // onNewIntent for the new video id.
            if (mStreamingPlayer != null)
                mStreamingPlayer.stop();
            active(this, video.getVid());

        } else if (4 == type) {
            CommentAdapter.Data<Comment> data = (CommentAdapter.Data<Comment>) tagData;
            // Only entries that are comments open the reply flow; other comment-adapter entries
            // are ignored.
            if (data.isComment()) {
                mCommentLayout.showCommentDialog(CommentLayout.TYPE_REPLY);
                comment = data.data;
                comment.setVid(mVideoId);
                mCommentLayout.cacheComment(comment);
                showDialog();
            }

        }

    }

    /**
     * Opens the reply and report bottom dialog for the cached comment. A cached comment must
     * already be set, because its uid and id are read. A logged-out user is passed as uid 0.
     */
    private void showDialog() {
        // 回复与举报的底部对话框
        BottomDialog dialog = new BottomDialog(mContext);
        dialog.show();

        User curUser = mController.getUser();
        int cur_uid = curUser != null ? curUser.getUid() : 0;

        Comment replyComment = mCommentLayout.getCacheComment();
        dialog.setReplyCommentParams(true, cur_uid, replyComment.getUid(), replyComment.getId(),
                1);
        dialog.setOnClickListener(mReplyClickListener);
        dialog.setCancelListener(mReplyCancelListener);
    }

    /**
     * Called after a login attempt. Success reloads the current tab with the new user; failure
     * closes the screen.
     */
    @Override
    public void onLoginRefresh(boolean isSuccess) {
        if (isSuccess) {
            loadData();
        } else {
            finish();
        }

    }

    /**
     * Toggles the collected state of a loaded detail. It needs a logged-in user with a positive
     * uid. The wait dialog shows only when a request is actually sent, and the request's callback
     * hides it.
     */
    public void collectVideo(final VideoDetail detail) {
        if (!checkLogin()) {
            ToastUtil.showToast(mContext, getString(R.string.str_hint_login), Toast.LENGTH_SHORT);
        } else {
            MobclickAgent.onEvent(mContext, "click_my_games");
            final User user = Controller.getInstance(this).getUser();
            if (user != null && user.getUid() > 0 && detail != null) {
                showWaitDialog();
                // mIsCollect, from the last detail or toggle, chooses between adding and removing.
                if (!mIsCollect) {
                    collectVideo(detail, user);
                } else {
                    removeCollectVideo(detail, user);
                }
            }
        }

    }

    /**
     * Removes the collection entry, with type 2 as for adding. On success it switches the icon to
     * not-collected; on failure it toasts the server message and keeps the state.
     */
    private void removeCollectVideo(VideoDetail detail, User user) {
        mRequest.removeCollectVideo(user.getUid(),
                detail.getVid(), 2,
                new ResultCallback<SimpleResult>() {

                    @Override
                    public void onCallback(SimpleResult result) {
                        hideWaitDialog();
                        if (result.isSuccess()) {
                            mIsCollect = false;
                            mVideoCollect.setCompoundDrawablesWithIntrinsicBounds(
                                    getResources().getDrawable(R.drawable.video_not_collect), null, null, null);
                            ToastUtil.showToast(mContext, getString(R.string.str_cancel_collect_success), Toast.LENGTH_SHORT);
                        } else {
                            ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Adds the video to the collection. On success it flips mIsCollect and the icon; on failure
     * the state is unchanged.
     */
    private void collectVideo(VideoDetail detail, User user) {
        mRequest.collectVideo(user.getUid(), detail.getVid(), 2, new ResultCallback<SimpleResult>() {

            @Override
            public void onCallback(SimpleResult result) {
                hideWaitDialog();
                if (result.isSuccess()) {
                    mIsCollect = true;
                    mVideoCollect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.video_collect), null, null, null);
                    ToastUtil.showToast(mContext, getString(R.string.str_collect_success), Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Opens the share panel with the parsed title. The ownership flag is true only when the
     * video's uid equals the uid captured at creation and that uid is non-zero.
     */
    public void share(VideoDetail detail) {
        if (null != detail) {
            ShareUtils.openShare(this, detail.getVid(), detail.getNick(), splitTitle(detail), detail.getImage_url(), detail.getShare_url(), detail.getCat_name(), detail.getUid() == mUid && mUid != 0, mShareListener);
        }
    }

    /**
     * Share progress listener. Only a completion with code 200 records the share on the server,
     * with type 2 and the uid of whoever is logged in at that moment, or 0.
     */
    private SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {
            ToastUtil.showToast(VideoInforActivity.this, "开始分享", Toast.LENGTH_SHORT);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode,
                               SocializeEntity entity) {
            if (eCode == 200) {
                Controller controller = Controller
                        .getInstance(VideoInforActivity.this);
                int uid = controller.getUser() == null ? 0 : controller
                        .getUser().getUid();
                mRequest.addShareInfo(2, uid, platform,
                        mVideoId, mAddShareCallback);
                ToastUtil.showToast(VideoInforActivity.this, "分享成功", Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Increments the local share count, and the detail's, instead of reloading the detail.
     * sr_count was last set from the detail in refreshData.
     */
    private ResultCallback<SimpleResult> mAddShareCallback = new ResultCallback<SimpleResult>() {
        public void onCallback(SimpleResult response) {
            if (response.isSuccess()) {
                sr_count = sr_count + 1;
                shareCountTv.setText("分享  " + sr_count);
                mVideoDetail.setSr_count(sr_count);
                // The bar shows the bare formatted number here; after an increment the count is at
                // least 1, so the label word never applies.
                barShareCountTv.setText(StringUtils.getFormatNumber(sr_count));
            } else
                ToastUtil.showToast(mContext, response.getMsg(mContext), Toast.LENGTH_LONG);

        }
    };

    /**
     * True only in landscape. Portrait and any other orientation count as not switched.
     */
    public boolean isScreenChange() {
        Configuration configuration = this.getResources()
                .getConfiguration();
        int ori = configuration.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    /**
     * Popup menu under the header's right icon. It is inflated once and reused, sized to 35% of
     * the display width; for example a 1080 px wide display gives 378 px. Item visibility is
     * recomputed on every open.
     */
    private void showDialog(View v) {

        if (mPopupWindow == null) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.dialog_player_header, null);
            int w = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.35);
            mPopupWindow = new PopupWindow(view, w,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable());

            reportTv = (TextView) view.findViewById(R.id.tv_report);
            lineView1 = view.findViewById(R.id.view_line1);
            downloadGameTv = (TextView) view.findViewById(R.id.tv_download_game);
            lineView2 = view.findViewById(R.id.view_line2);
            backHomeTv = (TextView) view.findViewById(R.id.tv_back_home);
            backHomeTv.setOnClickListener(videoListener);
            reportTv.setOnClickListener(videoListener);
            downloadGameTv.setOnClickListener(videoListener);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
        }
        mPopupWindow.showAsDropDown(v, -10, 0);
        mPopupWindow.update();

        User user = mController.getUser();
        if (user != null) {
            // The report entry and its divider are hidden only when the logged-in user is the
            // video's author.
            if (mVideoDetail != null && user.getUid() == mVideoDetail.getUid()) {
                reportTv.setVisibility(View.GONE);
                lineView1.setVisibility(View.GONE);
            } else {
                reportTv.setVisibility(View.VISIBLE);
                lineView1.setVisibility(View.VISIBLE);
            }
        } else {
            reportTv.setVisibility(View.VISIBLE);
            lineView1.setVisibility(View.VISIBLE);
        }

        // The download entry needs the controller's flag, a loaded detail and a non-empty Android
        // download URL.
        if (mController.isShowDownloadBtn() && mVideoDetail != null && !TextUtils.isEmpty(mVideoDetail.getAndroid_download_url())) {
            downloadGameTv.setVisibility(View.VISIBLE);
            lineView2.setVisibility(View.VISIBLE);
        } else {
            downloadGameTv.setVisibility(View.GONE);
            lineView2.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping the video area toggles: visible controls are hidden, otherwise the base class shows
     * them.
     */
    protected void showControls() {
        if (mControlPannel.getVisibility() == View.VISIBLE) {
            showControls(false);
        } else {
            super.showControls();
        }
    }

    /**
     * Shows or hides the header bar together with the base controls. Hiding also dismisses an open
     * popup menu, so it does not outlive its header.
     */
    @Override
    public void showControls(boolean isShow) {
        super.showControls(isShow);
        mVideoHeaderLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (!isShow && mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * In landscape, back behaves like the header back icon, which returns to portrait, instead of
     * leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (isScreenChange()) {
            mVideoHeaderLeftImg.performClick();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Full-screen button: switches between landscape and portrait by requesting the opposite of
     * the current orientation.
     */
    @Override
    protected void onMax() {
        // 横竖屏切换
        if (!isScreenChange()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * In landscape the video frame takes the full display height in a full-screen window, and the
     * list and footer are hidden. Portrait restores wrap-content height and shows both again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoFrameLayout.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            // Display height read after the orientation change, so in landscape it is the short
            // side of the screen.
            int height = wm.getDefaultDisplay().getHeight();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mMax.setImageResource(R.drawable.zoom_icon);
            rootView.setVisibility(View.GONE);
            if (null != mFooterBarLayout) {
                mFooterBarLayout.setVisibility(View.GONE);
            }

            lp.height = height;
        } else {

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            rootView.setVisibility(View.VISIBLE);

            if (null != mFooterBarLayout) {
                mFooterBarLayout.setVisibility(View.VISIBLE);
            }
            mMax.setImageResource(R.drawable.old_full_screen);
        }
        mVideoFrameLayout.setLayoutParams(lp);
    }

    /**
     * 播放已停止时重新开始播放视频，否则暂停/继续
     */
    @Override
    protected void onPlayPause() {
        // When the player is stopped, a fresh player is built and the video plays from the start.
        // The current-time label is reset if it equals the total, meaning playback had reached the
        // end.
        if (isPlayerStoped()) {
            if (mVideoDetail != null) {
                if (txtcurTime.getText().equals(txtAllTime.getText())) {
                    txtcurTime.setText("0:00");
                }
                // The old player's views are removed before the new player attaches to the same
                // container.
                mVideoPlayerView.removeAllViews();
                mStreamingPlayer = new StreamingPlayer(VideoInforActivity.this, mVideoPlayerView);
                mStreamingPlayer.setStreamingPlayerListener(VideoInforActivity.this);

                mThumbnailImg.setVisibility(View.VISIBLE);
                mVideoUrl = mVideoDetail.getVideo_url();
                mStreamingPlayer.play(mVideoDetail.getVideo_url(), false,PLAYER_LOG_PATH);
                mIsPlayerStoped = false;
                initSeekBarDura();
                setPlayerTips("", false);
            }
        } else {
            super.onPlayPause();
        }

    }

    @Override
    public void onConnecting() {
        super.onConnecting();
    }

    @Override
    public void onConnected() {
        super.onConnected();

        // Resumes from the position the base class reports; 0 or less starts from the beginning.
        float resumeTime = getResumeTime();
        if (mStreamingPlayer != null && resumeTime > 0)
            mStreamingPlayer.seek(resumeTime);
    }

    @Override
    public void onConnectionFailed() {
        super.onConnectionFailed();
    }

    @Override
    public void onPlaying() {
        super.onPlaying();
        // Switches to the UI thread because it changes view visibility: the thumbnail and spinner
        // are hidden once frames play.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mThumbnailImg.setVisibility(View.GONE);
                if (mVideoProgressbar.getVisibility() != View.GONE) {
                    mVideoProgressbar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onBuffering(int bufferPercent) {
        super.onBuffering(bufferPercent);

        // The buffering spinner appears only when neither it nor the thumbnail is already showing,
        // so the thumbnail is not covered during the initial load.
        if (!(mVideoProgressbar.getVisibility() == View.VISIBLE) && !(mThumbnailImg.getVisibility() == View.VISIBLE)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVideoProgressbar.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onStoppedByError() {
        super.onStoppedByError();


    }

    @Override
    public void onPlayTimeChanged(float curTime) {
        super.onPlayTimeChanged(curTime);

    }

    /**
     * Every tip change also hides the loading spinner, on the UI thread.
     */
    @Override
    protected void setPlayerTips(String tip, boolean isShow) {
        super.setPlayerTips(tip, isShow);
        if (mVideoProgressbar.getVisibility() != View.GONE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mVideoProgressbar.setVisibility(View.GONE);
                }
            });

        }
    }

    @Override
    public void onStoppedByEOF() {
        super.onStoppedByEOF();
    }

    /**
     * Resets per-video state for onNewIntent: tab selection, all page indexes and totals, comment
     * lists, fresh adapters, and the URL. The empty URL lets the next detail start playback again.
     */
    private void clearAll() {
        mCurrentClickView = null;

        mVideoCommentPageIndex = 0;
        mVideoCommentTotalCount = 0;

        mGameOwnerPageIndex = 0;
        mGameOwnerTotalCount = 0;

        mVideoOwnerPageIndex = 0;
        mVideoOwnerTotalCount = 0;

        if (null != mHotCommentlist) {
            mHotCommentlist.clear();
        }

        if (null != mAllCommentlist) {
            mAllCommentlist.clear();
        }

        // New adapters replace the old ones, so the previous video's rows are not reused.
        mVideoCommentAdapter = new CommentAdapter(this, mRequest);
        mVideoCommentAdapter.setUpType(UpType.VIDEO_COMMNET_TYPE);
        mVideoCommentAdapter.setOnCommentTextClick(mCommentTextClick);

        mVideoOwnerAdapter = new VideoAdapter(this, mRequest);
        mGameOwnerAdapter = new VideoAdapter(this, mRequest);

        mVideoUrl = "";
    }

    /**
     * After the user allows mobile playback, onPlayPause starts the video if the player is
     * stopped, or toggles pause otherwise.
     */
    @Override
    public void allowPlay() {
        super.allowPlay();
        onPlayPause();
        setPlayerTips("", false);
    }

    /**
     * After a pause with no player, the screen refreshes itself on return. isInited is set true
     * before the refresh, so its detail response is handled.
     */
    @Override
    protected void onResume() {
        if (!isInited) {
            isInited = true;

            mListView.doPullRefreshing(true, 200);
        }
        super.onResume();

    }

    /**
     * Starts true. It becomes false only when the screen pauses before any player exists, and
     * while false, detail responses are ignored.
     */
    private boolean isInited = true;

    @Override
    protected void onPause() {
        // A screen paused with a player keeps isInited true, so returning to it does not trigger a
        // refresh.
        if (mStreamingPlayer == null) {
            isInited = false;
        }
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the popup menu when the screen is destroyed and drops the reference.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

}
