/*
 * Renders one video feed entry (the poster's user row, an optional reprint comment, a thumbnail,
 * and share, comment and praise counters) from a Video model, and routes taps to detail screens,
 * sharing, praising, following and deletion. The constructor inflates the layout and wires the
 * click listeners. bindValue stores the video in mVideo, and every later click handler and network
 * callback reads and updates that same object; a ReprintDetail is first copied into a Video. The
 * setter flags are read during bindValue or when the bottom dialog opens, so they should be set
 * before binding. Network calls go through the Request passed to the constructor, and
 * ResultCallback instances then update the model and widgets.
 */
package com.ixsatro.gameshow.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZaldaTo.common.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.http.rs.VideoDetailResult;
import com.ixsatro.gameshow.model.ReprintDetail;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.model.VideoDetail;
import com.ixsatro.gameshow.tools.ShareUtils;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.ui.BaseActivity;
import com.ixsatro.gameshow.ui.ForwordInfoActivity;
import com.ixsatro.gameshow.ui.LoginActivity;
import com.ixsatro.gameshow.ui.VideoInforActivity;
import com.ixsatro.gameshow.widget.WithFousButton;
import com.ixsatro.gameshow.widget.YSXDialogFragment;
import com.ixsatro.minecraft.R;

public class VideoItemView extends LinearLayout implements View.OnClickListener {
    private UserItemView user_view;

    private LinearLayout forword_content;
    private CommentTextView forwordContentTv;

    private Video mVideo;
    private RelativeLayout video_info;
    private CommentTextView video_contentTv;

    private VideoView video_view;
    private TextView tv_top_tips;

    private LinearLayout share_linear;
    private TextView shareCountTv;

    private LinearLayout comment_linear;
    private TextView commnentCountTv;

    private LinearLayout up_linear;
    private ImageView praise_img;
    private TextView upTv;

    private LinearLayout tag_info;

    private View list_diviver;
    private View list_diviver1;
    private View list_diviver2;

    private RelativeLayout playmate_relative;

    private View function_layout;

    /**
     * A field initializer runs after super(context), so this already holds the constructor's
     * context. The share and delete paths cast it to Activity and BaseActivity, so the item has to
     * be created with such a context.
     */
    private Context mContext = getContext();

    private OnCommentClickListener mCommentListener;

    /**
     * Passed with the video's uid to the user row's focus state and to the bottom dialog.
     */
    private int mOwnerId;

    /**
     * Only forwarded to the bottom dialog, where it decides whether a delete option is offered.
     */
    private boolean mIsShow;

    private boolean mIsPlaymate;

    private boolean mIsDynamic;

    private boolean mIsHide;

    private CallBack mCallBack;

    /**
     * Forwarded to the bottom dialog through setIswithFous each time the dialog opens.
     */
    private boolean mIsWithFous = false;

    /**
     * When false, the user row and the dialog both receive follow state 0 instead of the video's
     * focus_user_state.
     */
    private boolean mShowFous;

    public void setOwnerId(int ownerId) {
        mOwnerId = ownerId;
    }

    public void isShowDeleteButton(boolean isShow) {
        mIsShow = isShow;
    }

    public void isPlaymate(boolean isPlaymate) {
        mIsPlaymate = isPlaymate;
    }

    public void isDynamic(boolean isDynamic) {
        mIsDynamic = isDynamic;
    }

    public void setOnCommentClickListener(OnCommentClickListener commentListener) {
        this.mCommentListener = commentListener;
    }

    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * The position is zero-based, so position 0 shows "TOP 1" and position 9 shows "TOP 10". The
     * tip is only made visible here.
     */
    public void setTopTitle(int position) {
        tv_top_tips.setVisibility(View.VISIBLE);
        tv_top_tips.setText("TOP " + (position + 1));
    }

    /**
     * mRequest is assigned before createView because createView passes it to both
     * CommentTextViews. mShowFous is read only later, in bindValue and the dialog handler, so
     * setting it after inflation is enough.
     */
    public VideoItemView(Context context, Request request, boolean showFous) {
        super(context);
        mRequest = request;
        createView();
        mShowFous = showFous;
    }

    public VideoItemView(Context context, Request request) {
        // Defaults to showing the poster's follow state.
        this(context, request, true);
    }

    private void createView() {
        // attachToRoot is true, so the inflated children belong to this LinearLayout and the
        // findViewById calls below search them directly.
        LayoutInflater.from(mContext).inflate(R.layout.item_playmate, this, true);

        user_view = (UserItemView) findViewById(R.id.user_item);
        user_view.setFocusStateEnable(false);

        forword_content = (LinearLayout) findViewById(R.id.forword_content);
        forwordContentTv = (CommentTextView) findViewById(R.id.transmitTv);

        tv_top_tips = (TextView) findViewById(R.id.tv_top_tips);

        video_info = (RelativeLayout) findViewById(R.id.video_info);
        video_contentTv = (CommentTextView) findViewById(R.id.contentTv);

        video_view = (VideoView) findViewById(R.id.video_view);

        share_linear = (LinearLayout) findViewById(R.id.share_linear);
        shareCountTv = (TextView) findViewById(R.id.share_count_tv);

        comment_linear = (LinearLayout) findViewById(R.id.comment_linear);
        commnentCountTv = (TextView) findViewById(R.id.commnent_count_tv);

        up_linear = (LinearLayout) findViewById(R.id.up_linear);
        upTv = (TextView) findViewById(R.id.up_tv);
        praise_img = (ImageView) findViewById(R.id.praise_img);
        tag_info = (LinearLayout) findViewById(R.id.tag_info);

        list_diviver = findViewById(R.id.playmate_list_divier);
        // Both divider slots are looked up inside the divider container, which
        // setListDivierVisibility shows or hides as a whole.
        list_diviver1 = list_diviver.findViewById(R.id.list_divier1);
        list_diviver2 = list_diviver.findViewById(R.id.list_divier2);

        function_layout = findViewById(R.id.function_layout);

        forwordContentTv.setOnClickListener(this);
        video_info.setOnClickListener(this);
        video_contentTv.setOnClickListener(this);
        share_linear.setOnClickListener(this);
        comment_linear.setOnClickListener(this);
        up_linear.setOnClickListener(this);

        // The comment text views need the same Request instance that this item uses for its own
        // calls.
        forwordContentTv.setRequest(mRequest);
        video_contentTv.setRequest(mRequest);
    }

    /**
     * This overrides View.setVisibility but only toggles function_layout, so the item itself stays
     * on screen whatever value is passed.
     */
    public void setVisibility(int visibility) {
        function_layout.setVisibility(visibility);
    }

    public void setVideoWidth(int width, int height) {
        // Inside a LinearLayout subclass, LayoutParams resolves to LinearLayout.LayoutParams, so
        // this cast requires video_view's parent to be a LinearLayout.
        LayoutParams lp = (LayoutParams) video_view.getLayoutParams();
        lp.width = width;
        lp.height = height;
        video_view.setLayoutParams(lp);
    }

    public void setForwordContentClickable(boolean clickable) {
        // Passing null removes the listener, so taps on the reprint text no longer reach onClick.
        forwordContentTv.setOnClickListener(clickable ? this : null);
    }

    public void setListDivierVisibility(int divierVisibility) {
        list_diviver.setVisibility(divierVisibility);
    }

    public void setListDivierVisibility(int divier1Visibility, int divier2Visibility) {
        // The container is hidden only when both slots are GONE. For example, (GONE, INVISIBLE)
        // keeps the container visible, and the second slot still takes up space.
        if (divier1Visibility == View.GONE && divier2Visibility == View.GONE)
            list_diviver.setVisibility(View.GONE);
        else
            list_diviver.setVisibility(View.VISIBLE);

        list_diviver1.setVisibility(divier1Visibility);
        list_diviver2.setVisibility(divier2Visibility);
    }

    /**
     * Copies a reprint into a Video. The reprint's own id becomes rid, so bindValue takes its
     * reprint branch whenever that id is above zero. vid, title, image, duration and click count
     * come from the original video, and the reprint's content becomes the forwarded comment.
     */
    public void bindValue(ReprintDetail reprintDetail) {
        Video video = new Video();
        video.setUid(reprintDetail.getUid());
        video.setNick(reprintDetail.getNick());
        video.setVideo_nick(reprintDetail.getOriginalNick());
        video.setHead_image_url(reprintDetail.getHead_image_url());
        video.setSex(reprintDetail.getSex());
        video.setPraised(reprintDetail.getPraised());
        video.setIs_live(reprintDetail.getIs_live());
        video.setVid(reprintDetail.getOriginal_id());
        video.setImage_url(reprintDetail.getOriginalImageUrl());
        video.setDuration(reprintDetail.getOriginalDuration());
        video.setAdd_time(reprintDetail.getAdd_time());
        video.setTitle(reprintDetail.getOriginalTitle());
        video.setRid(reprintDetail.getId());
        video.setContent(reprintDetail.getContent());
        video.setUp_count(reprintDetail.getUp_count());
        video.setComment_count(reprintDetail.getComment_count());
        video.setClick_num(reprintDetail.getOriginalClick_num());
        video.setFocus_user_state(reprintDetail.getFocus_user_state());
        bindValue(video);
    }

    public void bindValue(final Video video) {
        // Assigned first because the listeners set below, and all click handlers, read mVideo at
        // click time rather than capturing this argument.
        mVideo = video;

        String title = mVideo.getTitle();
        if (video.getRid() > 0) {
            // For a reprint, the visible title is built by StringUtils from the title and the
            // original uploader's nick. Otherwise a null or empty title is shown as empty text.
            video_contentTv.setCommentText(StringUtils.getAtAndNickByContent(title, mVideo.getVideo_nick()));
        } else {
            video_contentTv.setCommentText(TextUtils.isEmpty(title) ? "" : title);
        }
        user_view.isPlaymate(mIsPlaymate);
        user_view.isDynamic(mIsDynamic);
        user_view.setUserLevel(video.getUser_level());
        user_view.setNameColor(video.getName_color());
        user_view.bindValue(video.getUid(), video.getHead_image_url(), video.getNick(), video.getSex(),
                video.getAdd_time());
        // The reprint comment text is set even for originals; the block below hides it when rid is
        // not positive.
        forwordContentTv.setCommentText(StringUtils.getReprintComment(mContext, mVideo.getContent()));

        video_view.bindValue(mVideo);

        if (mVideo.getRid() > 0) {
            // A reprint shows its comment block and tints the embedded video area; an original
            // hides the block and leaves the area transparent.
            forword_content.setVisibility(View.VISIBLE);
            video_info.setBackgroundColor(getResources().getColor(R.color.f7f7f7));
        } else {
            forword_content.setVisibility(View.GONE);
            video_info.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        if (mVideo.getPraised() > 0) {
            praise_img.setImageResource(R.drawable.praiseed_icon);
        } else {
            praise_img.setImageResource(R.drawable.praise_icon);
        }
        // A zero count shows a fixed label in place of "0", and any other count goes through
        // getFormatNumber. String.valueOf only passes the resulting String through. The comment
        // and praise counts below follow the same rule.
        shareCountTv.setText(String.valueOf(mVideo.getSr_count() == 0 ? "分享" : StringUtils.getFormatNumber(mVideo
                .getSr_count())));

        commnentCountTv.setText(String.valueOf(mVideo.getComment_count() == 0 ? "评论" : StringUtils
                .getFormatNumber(mVideo.getComment_count())));

        upTv.setText(String.valueOf(mVideo.getUp_count() == 0 ? "点赞" : StringUtils.getFormatNumber(mVideo
                .getUp_count())));

        // The listeners are replaced on every bind. Because they read mVideo when tapped, they act
        // on whichever video was bound last.
        user_view.setWithFousClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                withFocus(mVideo, (WithFousButton) v);
            }
        });
        user_view.setDialogClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog is created on each tap and kept in the dialog field, so
                // mClickListener and the delete callback can dismiss or cancel it later.
                dialog = new BottomDialog(mContext);
                dialog.show();
                int state = 0;
                if (mShowFous){
                    state = mVideo.getFocus_user_state();
                }
                dialog.setFocusState(mVideo.getUid(), mOwnerId, state, mVideo.getVid(), 0,
                        mIsPlaymate, mIsShow);
                dialog.setIswithFous(mIsWithFous);
                dialog.setOnClickListener(mClickListener);

            }
        });
        // Uses the same mShowFous rule as the dialog: the real state is shown only when it is
        // enabled, and 0 otherwise.
        if(mShowFous){
            user_view.setFocusState(mOwnerId, video.getFocus_user_state());
        }else{
            user_view.setFocusState(0);
        }

    }

    public void setHideState(boolean isHide) {
        mIsHide = isHide;
    }

    /**
     * Handles the bottom dialog's buttons. The follow button uses the one-argument withFocus,
     * which updates only the model and shows a toast. Delete closes the bottom dialog before
     * asking for confirmation.
     */
    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_with_fous) {
                withFocus(mVideo);

            } else if (v.getId() == R.id.tv_delete_video) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                deleteVideo(v);

            }
        }
    };
    /**
     * 删除视频
     * 
     * @param v
     */
    private void deleteVideo(View v) {

        // The result is stored in the field because mConfirmListener needs the uid later. When it
        // is null, checkUserLogin has already opened the login screen, so no confirmation is
        // shown.
        loginUser = checkUserLogin();
        if (loginUser != null) {
            YSXDialogFragment ysxDialogFragment = new YSXDialogFragment.Builder(mContext).setTitle("提示")
                    .setContent("确定删除视频？").setConfirmListener(mConfirmListener).create();
            Dialog confirmDialog = ysxDialogFragment.createDialog(mContext, v, false);
            confirmDialog.show();
        }
    }

    private User loginUser;
    protected BottomDialog dialog;
    private Request mRequest;

    private OnClickListener mConfirmListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The wait dialog is shown before the request and hidden in the callback, whether or
            // not the delete succeeded.
            BaseActivity baseActivity = (BaseActivity) getContext();
            baseActivity.showWaitDialog();
            mRequest.deleteVideo(loginUser.getUid(), mVideo.getVid(), new ResultCallback<SimpleResult>() {
                @Override
                public void onCallback(SimpleResult result) {
                    BaseActivity baseActivity = (BaseActivity) getContext();
                    baseActivity.hideWaitDialog();
                    // On success the host is told through mCallBack so it can drop the item. With
                    // no callback set, only the toast appears.
                    if (result.isSuccess()) {
                        dialog.cancel();
                        ToastUtil.showToast(mContext, "视频删除成功", Toast.LENGTH_SHORT);
                        if (null != mCallBack) {
                            mCallBack.onRemoveVideo(mVideo);
                        }
                    } else {
                        ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    };

    /**
     * Filled by the detail request made on each share tap. If that request fails, the value from
     * the previous share is used, which starts as empty.
     */
    protected String gameName = "";

    /**
     * Follows or unfollows the poster from the user row's button. The request direction is chosen
     * from the model's current state, and the target state comes from the button. On success, both
     * the model and the button take nextState so they stay in agreement; on failure, neither
     * changes and the server message is shown.
     */
    private void withFocus(final Video video, final WithFousButton withFousBt) {

        User loginUser = checkUserLogin();
        if (loginUser != null) {
            // Both states are captured when tapped, so the callback applies the value chosen then,
            // even if the item is rebound before the response arrives.
            final int nextState = withFousBt.getNextState();
            final int currentState = video.getFocus_user_state();
            ResultCallback<SimpleResult> simpleCallback = new ResultCallback<SimpleResult>() {
                @Override
                public void onCallback(SimpleResult result) {
                    if (result.isSuccess()) {
                        video.setFocus_user_state(nextState);
                        withFousBt.changeState(nextState);
                    } else {
                        ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
                    }
                }
            };
            // states 1 and 4 mean the user is already followed
            if (currentState == 1 || currentState == 4) {
                mRequest.cancelFocusUser(loginUser.getUid(), video.getUid(), simpleCallback);
            } else
                mRequest.withFocusUser(loginUser.getUid(), video.getUid(), simpleCallback);
        }

    }

    /**
     * The dialog version of following has no button to update. On success it writes 3 after an
     * unfollow or 4 after a follow. For example, state 0 becomes 4, and state 1 becomes 3. The
     * user row is not redrawn here; the new state appears on the next bindValue or the next dialog
     * open.
     */
    private void withFocus(final Video video) {

        User loginUser = checkUserLogin();
        if (loginUser != null) {
            final int currentState = video.getFocus_user_state();
            ResultCallback<SimpleResult> simpleCallback = new ResultCallback<SimpleResult>() {
                @Override
                public void onCallback(SimpleResult result) {
                    if (result.isSuccess()) {
                        if (currentState == 1 || currentState == 4) {
                            video.setFocus_user_state(3);
                            ToastUtil.showToast(mContext, "取消关注成功", Toast.LENGTH_SHORT);
                        } else {
                            video.setFocus_user_state(4);
                            ToastUtil.showToast(mContext, "关注成功", Toast.LENGTH_SHORT);
                        }
                    } else {
                        ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
                    }
                }
            };
            if (currentState == 1 || currentState == 4) {
                mRequest.cancelFocusUser(loginUser.getUid(), video.getUid(), simpleCallback);
            } else
                mRequest.withFocusUser(loginUser.getUid(), video.getUid(), simpleCallback);
        }

    }

    /**
     * Returns null when nobody is logged in, after opening LoginActivity and showing a toast.
     * Every caller in this class simply stops on null.
     */
    protected User checkUserLogin() {
        User loginUser = Controller.getInstance(mContext).getUser();
        if (loginUser == null) {
            LoginActivity.active(mContext);
            ToastUtil.showToast(mContext, mContext.getText(R.string.user_no_login).toString(), Toast.LENGTH_SHORT);
        }
        return loginUser;
    }

    /**
     * When set, this replaces the default navigation on a tap of the comment row.
     */
    public interface OnCommentClickListener {
        void onComment();
    }

    /**
     * Called only after the server confirms a deletion, so the host can remove the item from its
     * list.
     */
    public interface CallBack {
        void onRemoveVideo(Video v);
    }

    /**
     * Dispatches by comparing the tapped view with the stored references. Each branch reads
     * mVideo, so a tap before the first bindValue has no video to act on.
     */
    @Override
    public void onClick(View view) {
        if (view == video_info || view == video_contentTv) {
            // Records an analytics event before opening the video detail screen.
            MobclickAgent.onEvent(mContext, "click_item_video");
            VideoInforActivity.active(mContext, mVideo);
        } else if (view == playmate_relative) {
            if (mVideo.getRid() > 0) {
                ForwordInfoActivity.active(mContext, mVideo);
            } else {
                VideoInforActivity.active(mContext, mVideo);
            }
        } else if (view == forwordContentTv) {
            // For originals, a tap on the reprint text does nothing.
            if (mVideo.getRid() > 0) {
                ForwordInfoActivity.active(mContext, mVideo);
            }
        } else if (view == share_linear) {
            Controller controller = Controller.getInstance(mContext);
            // 0 stands for a logged-out user, both for the detail request and for the own-video
            // test in the callback.
            final int uid = controller.getUser() == null ? 0 : controller.getUser().getUid();
            // The detail is fetched on every share tap only to get the category name. The share
            // panel opens whether or not that fetch succeeded.
            mRequest.loadVideoDetail(mVideo.getVid(), uid, new ResultCallback<VideoDetailResult>() {

                @Override
                public void onCallback(VideoDetailResult response) {
                    if (response.isSuccess()) {
                        VideoDetail videoDetail = response.getResult_data();
                        gameName = videoDetail.getCat_name();
                    } else {
                        LogUtils.d("xx", "get gameId faile");
                    }
                    // Marked as the user's own video only when someone is logged in and is the
                    // uploader. The uid != 0 check keeps a uid-0 video from matching a logged-out
                    // user.
                    ShareUtils.openShare((Activity) mContext, mVideo.getVid(), mVideo.getNick(), splitTitle(mVideo),
                            mVideo.getImage_url(), mVideo.getShare_url(), gameName,
                            mVideo.getUid() == uid && uid != 0, mShareListener);
                }
            });
        } else if (view == comment_linear) {
            // A custom listener takes precedence. Otherwise reprints open the forward screen and
            // originals open the video screen, each with an extra true argument.
            if (mCommentListener != null) {
                mCommentListener.onComment();
            } else if (mVideo.getRid() > 0) {
                ForwordInfoActivity.active(mContext, mVideo, true);
            } else {
                VideoInforActivity.active(mContext, mVideo, true);
            }
        } else if (view == up_linear) {
            User loginUser = checkUserLogin();
            if (loginUser != null) {
                // An already praised video only shows a toast and sends no request.
                if (mVideo.getPraised() > 0) {
                    ToastUtil.showToast(mContext, R.string.code_1062, Toast.LENGTH_SHORT);
                } else {
                    ResultCallback<SimpleResult> callback = new ResultCallback<SimpleResult>() {
                        @Override
                        public void onCallback(SimpleResult result) {
                            if (result.isSuccess()) {
                                // On success, the model is marked praised and its count is raised
                                // by one. The new count is written as a plain number, so 9999
                                // becomes "10000" until the next bindValue formats it.
                                mVideo.setPraised(1);
                                mVideo.setUp_count(mVideo.getUp_count() + 1);
                                praise_img.setImageResource(R.drawable.praiseed_icon);
                                upTv.setText(String.valueOf(mVideo.getUp_count()));
                            } else {
                                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
                            }
                        }
                    };
                    // 2 praises the original video, 8 praises the reprint
                    int praiseType = mVideo.getRid() == 0 ? 2 : 8;
                    // The target id follows the praise type: vid for an original (type 2) and rid
                    // for a reprint (type 8).
                    int targetId = praiseType == 2 ? mVideo.getVid() : mVideo
                            .getRid();
                    mRequest.praise(praiseType, loginUser.getUid(), targetId, callback);
                }
            }
        }
    }

    public void setWithFous(boolean isWithFous) {
        this.mIsWithFous = isWithFous;
    }

    /**
     * Shows toasts around the share panel and reports a finished share to the server.
     */
    private SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {
            ToastUtil.showToast(getContext(), "开始分享", Toast.LENGTH_SHORT);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
            // Only status code 200 is treated as a finished share. The report sends type 2, the
            // current uid (0 when logged out), the platform and the video id.
            if (stCode == 200) {
                Controller controller = Controller.getInstance(getContext());
                int uid = controller.getUser() == null ? 0 : controller.getUser().getUid();
                mRequest.addShareInfo(2, uid, platform, mVideo.getVid(), mAddShareCallback);
                ToastUtil.showToast(getContext(), "分享成功", Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * The share report's result is ignored.
     */
    private ResultCallback<SimpleResult> mAddShareCallback = new ResultCallback<SimpleResult>() {
        @Override
        public void onCallback(SimpleResult result) {
        }
    };

    /**
     * Picks the share title. sub_title is preferred over title, and a fixed default is used when
     * both are empty. When the chosen text contains "***", only the part after the first marker
     * and before the next one is kept. For example, "abc***Hello***xyz" gives "Hello",
     * "abc***Hello" gives "Hello", and a title with no marker is returned whole.
     */
    private String splitTitle(Video video) {
        String title = video.getSub_title();
        if(TextUtils.isEmpty(title)){
            title = video.getTitle();
        }
        if (TextUtils.isEmpty(title)) {
            title = "游视秀";
        } else {
            int beginIndex = title.indexOf("***");
            if (beginIndex == -1) {
                return title;
            }
            title = title.substring(beginIndex + 3);
            int endIndex = title.indexOf("***");
            if (endIndex == -1) {
                return title;
            }
            title = title.substring(0, endIndex);
        }
        return title;
    }
}
