/*
 * Shows one reprint as a header row above its paged comments and lets the user comment on it or
 * reply to a comment. loadData drives the screen: page 0 fetches the reprint detail and the first
 * comment page, pull-up fetches further pages while totalCount says more exist, and a successful
 * first page may trigger a hot-comments request. Sending goes through the CommentLayout: reply
 * caches the target comment, the confirm listener posts it with type 8 and that comment's id as
 * parent, and success reloads from page 0. Posting, replying and the deferred comment input all
 * require a logged-in user.
 */
package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.adapter.CommentAdapter;
import com.ixsatro.gameshow.config.Constants;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.CommentListResult;
import com.ixsatro.gameshow.http.rs.ReprintResult;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.model.Comment;
import com.ixsatro.gameshow.model.ReprintDetail;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.UiUtil;
import com.ixsatro.gameshow.view.CommentTextView2;
import com.ixsatro.gameshow.view.VideoItemView;
import com.ixsatro.gameshow.widget.CommentLayout;
import com.ixsatro.gameshow.widget.RefreshableListView;
import com.ixsatro.minecraft.R;

import java.util.ArrayList;

/**
 * A reprint ("转播") and its comments. The header row (VideoItemView) opens the original video,
 * praises the reprint (type 8) and opens the comment input.
 */
public class ForwordInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent keys shared by active() and onCreate; both must stay in step.
     */
    private static final String EXTRA_RID = "rid";
    private static final String EXTRA_IS_COMMENT = "is_comment";

    /**
     * Comment target type of a reprint, as praise uses 8 for it (2 is a video).
     */
    private static final int TYPE_REPRINT = 8;

    /**
     * Reprint id from the intent; 0 when the extra is missing.
     */
    private int mRid;
    /**
     * One-shot: the first successful detail load clears it, so the comment input opens at most
     * once per screen.
     */
    private boolean mFromComment;

    private RefreshableListView mListView;
    private FrameLayout mHeaderLayout;
    private VideoItemView mHeaderView;
    private CommentAdapter mCommentAdapter;
    private CommentLayout mCommentLayout;

    /**
     * Zero-based page of comments last asked for; totalCount is the server's count from the last
     * successful page and decides whether pull-up may load more.
     */
    private int pageIndex = 0;
    private int totalCount = 0;

    /**
     * Opens the screen without popping the comment input.
     */
    public static void active(Context context, Video video) {
        active(context, video, false);
    }

    /**
     * isComment opens the comment input once the reprint is shown.
     */
    public static void active(Context context, Video video, boolean isComment) {
        Intent intent = new Intent(context, ForwordInfoActivity.class);
        intent.putExtra(EXTRA_RID, video.getRid());
        intent.putExtra(EXTRA_IS_COMMENT, isComment);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forword_info);
        mRid = getIntent().getIntExtra(EXTRA_RID, 0);
        mFromComment = getIntent().getBooleanExtra(EXTRA_IS_COMMENT, false);
        initView();
    }

    private void initView() {
        setBarTitle(getString(R.string.forword_info_title));
        setLeftTitleOnClick();

        mCommentAdapter = new CommentAdapter(this, mRequest);
        // comment ids are praised as comments (VideoInforActivity uses 6 too)
        mCommentAdapter.setUpType(Constants.UpType.VIDEO_COMMNET_TYPE);
        mCommentAdapter.setOnCommentTextClick(mCommentTextClick);

        mCommentLayout = new CommentLayout(this);
        mCommentLayout.setOnClickListener(mCommentConfirmClickListener);

        mHeaderView = new VideoItemView(this, mRequest);
        // the reprint text would open this screen again
        mHeaderView.setForwordContentClickable(false);
        mHeaderView.setOnCommentClickListener(new VideoItemView.OnCommentClickListener() {
            @Override
            public void onComment() {
                if (checkUserLogin() != null) {
                    mCommentLayout.showCommentDialog(CommentLayout.TYPE_COMMENT);
                }
            }
        });
        // the row goes in once the reprint has loaded
        mHeaderLayout = new FrameLayout(this);

        mListView = (RefreshableListView) findViewById(R.id.listview);
        // The empty frame is added as a header now, before the adapter is set, and only gets the
        // reprint row later in mDetailCallback.
        mListView.addHeaderView(mHeaderLayout);
        mListView.setOnItemClickListener(this);
        mListView.setup();
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 0;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // More exists while the count exceeds the rows already covered; with a page size
                // of 20 and 45 comments, pages 1 and 2 load (45 > 20, 45 > 40) and the next
                // pull-up stops at 45 > 60.
                if (totalCount > (pageIndex + 1) * Constants.PAGE_SIZE) {
                    pageIndex++;
                    loadData();
                } else {
                    mListView.loadFinished();
                    mListView.setHasMoreData(false);
                    ToastUtil.showToast(mContext, R.string.no_more_data, Toast.LENGTH_SHORT);
                }
            }
        });
        mListView.setAdapter(mCommentAdapter);
        mListView.openHeader();
    }

    /**
     * Logged-out users are sent as uid 0.
     */
    private int getUid() {
        User user = Controller.getInstance(this).getUser();
        return user == null ? 0 : user.getUid();
    }

    /**
     * Page 0 reloads the reprint too, so its counts follow a new comment.
     */
    private void loadData() {
        // The detail and comment requests run side by side with separate callbacks, so either may
        // finish first.
        if (pageIndex == 0) {
            mRequest.loadReprintDetail(mRid, getUid(), 0, mDetailCallback);
        }
        mRequest.loadReprintComments(mRid, getUid(), pageIndex, mCommentsCallback);
    }

    private ResultCallback<ReprintResult> mDetailCallback = new ResultCallback<ReprintResult>() {
        @Override
        public void onCallback(ReprintResult result) {
            ReprintDetail detail = result.getResult_data();
            if (result.isSuccess() && detail != null) {
                mHeaderView.bindValue(detail);
                // The row is attached once, on the first success; later reloads only rebind it,
                // since adding a view that already has a parent throws.
                if (mHeaderView.getParent() == null) {
                    mHeaderLayout.addView(mHeaderView, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                if (mFromComment) {
                    // Cleared before the login check, so a user who declines login is not asked
                    // again on the next reload.
                    mFromComment = false;
                    if (checkUserLogin() != null) {
                        mCommentLayout.showCommentDialog(CommentLayout.TYPE_COMMENT);
                    }
                }
            } else if (result.isNetworkErr()) {
                ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
            } else {
                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Page 0 replaces the comments and asks for hot ones when there are more than 3; later pages
     * append.
     */
    private ResultCallback<CommentListResult> mCommentsCallback = new ResultCallback<CommentListResult>() {
        @Override
        public void onCallback(CommentListResult result) {
            // Stops the refresh indicator whatever the outcome.
            mListView.loadFinished();
            if (result.isSuccess()) {
                totalCount = result.getTotalCount();
                ArrayList<Comment> list = result.getList();
                if (pageIndex == 0) {
                    if (result.isEmpty()) {
                        mListView.noData();
                    } else {
                        mListView.setAdapter(mCommentAdapter);
                        // The first argument holds hot comments and the second regular ones,
                        // matching the hot callback's addData(list, null); page 0 passes no hot
                        // comments.
                        mCommentAdapter.changeData(null, list);
                        // Hot comments are only asked for when the total exceeds 3, e.g. 4
                        // comments trigger the request and 3 do not.
                        if (totalCount > 3) {
                            mRequest.loadReprintHotComments(mRid, getUid(), mHotCommentsCallback);
                        }
                    }
                } else {
                    mCommentAdapter.addData(null, list);
                }
            } else {
                // Undoes the increment from onPullUpToRefresh so the next pull-up asks for the
                // same page again: a failed page 2 leaves pageIndex at 1, and the retry goes to 2.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                if (result.isNetworkErr()) {
                    // With no rows yet the list shows its network-error state; otherwise loaded
                    // rows stay and only a toast appears.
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

    private ResultCallback<CommentListResult> mHotCommentsCallback = new ResultCallback<CommentListResult>() {
        @Override
        public void onCallback(CommentListResult result) {
            // A failed hot-comments load is ignored and the regular list stays as it is.
            if (result.isSuccess()) {
                mCommentAdapter.addData(result.getList(), null);
            }
        }
    };

    /**
     * Sends the typed text as a comment on the reprint, or as a reply to the cached comment.
     */
    private View.OnClickListener mCommentConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            User user = checkUserLogin();
            if (user == null) {
                return;
            }
            // A cached comment from reply makes this a reply with that comment's id as parent; 0
            // means a top-level comment on the reprint.
            Comment replyComment = mCommentLayout.getCacheComment();
            int pid = replyComment == null ? 0 : replyComment.getId();
            // Disabled until mCommentCallback answers, so a double tap cannot send the text twice.
            mCommentLayout.setCommentBtnEnabled(false);
            mRequest.comment(TYPE_REPRINT, user.getUid(), mRid, mCommentLayout.getText().toString(), pid,
                    mCommentCallback);
        }
    };

    private ResultCallback<SimpleResult> mCommentCallback = new ResultCallback<SimpleResult>() {
        @Override
        public void onCallback(SimpleResult result) {
            // Re-enabled on success and failure alike so the user can retry.
            mCommentLayout.setCommentBtnEnabled(true);
            if (result.isSuccess()) {
                mCommentLayout.hideCommentDialog();
                mCommentLayout.clear();
                // Restarts paging so the new comment appears in a fresh first page.
                pageIndex = 0;
                loadData();
            } else {
                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Shows the reply input, caches the target so mCommentConfirmClickListener sends its id as
     * parent, and puts the author's nick in the hint; a null comment does nothing, and a
     * logged-out user only gets the login prompt.
     */
    private void reply(Comment comment) {
        if (comment == null || checkUserLogin() == null) {
            return;
        }
        mCommentLayout.showCommentDialog(CommentLayout.TYPE_REPLY);
        mCommentLayout.cacheComment(comment);
        mCommentLayout.setHint(getString(R.string.reply_hint, comment.getNick()));
    }

    /**
     * A tap on a comment's text (not on an @nick) replies to it.
     */
    private View.OnClickListener mCommentTextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When isClickNick reports the tap hit a nick, no reply opens; the comment itself is
            // read from the view's R.id.content tag.
            if (!((CommentTextView2) v).isClickNick()) {
                reply((Comment) UiUtil.getViewTagValue(v, R.id.content));
            }
        }
    };

    /**
     * Comment rows (adapter type 4) reply too; title rows hold no comment.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Untagged rows read as -1, so they never match type 4.
        int type = UiUtil.getViewTagIntegerValue(view, R.id.fixed_tag_type);
        if (type == 4) {
            CommentAdapter.Data data = (CommentAdapter.Data) UiUtil.getViewTagValue(view, R.id.fixed_tag_data);
            // Type 4 rows are still checked with isComment before the cast, and a missing data tag
            // is skipped.
            if (data != null && data.isComment()) {
                reply((Comment) data.data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the comment input before the base class tears down the screen and cancels pending
        // requests.
        mCommentLayout.hideCommentDialog();
        super.onDestroy();
    }
}
