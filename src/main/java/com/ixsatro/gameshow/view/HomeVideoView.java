/*
 * Renders one video card in a home feed: createView inflates the layout and caches its child views
 * once per constructor, bindValue fills them from a Video, and onClick reacts to taps. The card
 * and its user strip share one click handler, which tells them apart by view identity. A tap on
 * the strip opens the uploader's profile. Any other tap logs an analytics event built from two
 * integer tags on the card and opens the video detail screen. bindValue must run before the user
 * strip is tapped, since that branch reads the bound Video.
 */
package com.ixsatro.gameshow.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.UiUtil;
import com.ixsatro.gameshow.ui.PlayerInfoActivity;
import com.ixsatro.gameshow.ui.VideoInforActivity;
import com.ixsatro.minecraft.R;

public class HomeVideoView extends LinearLayout implements View.OnClickListener {

    private NetworkImageView video_img;
    private TextView duration_tv;
    private TextView play_num_tv;
    private TextView video_title;

    private LinearLayout user_layout;
    private CircleImageView mCircleImageView;
    private TextView nickNameTv;
    private ImageView mPlayBt;

    private View mLiveIcon;
    private Context mContext;

    /**
     * Set only by bindValue; onClick prefers it over mVideoId when opening the detail screen.
     */
    private Video mVideo;

    /**
     * Fallback id passed to the detail screen when no Video has been bound.
     */
    private int mVideoId;

    public HomeVideoView(Context context) {
        super(context);
        createView();
    }

    @SuppressLint("NewApi")
    public HomeVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createView();
    }

    public HomeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    /**
     * Shared by all three constructors. Inflating with attachToRoot true makes the layout a child
     * of this LinearLayout, so the findViewById lookups below search that inflated tree. Both the
     * whole card and the user strip get this view as their click listener.
     */
    private void createView() {
        mContext = getContext();
        LayoutInflater.from(mContext).inflate(R.layout.home_video_view, this, true);
        video_img = (NetworkImageView) findViewById(R.id.video_img);
        duration_tv = (TextView) findViewById(R.id.duration_tv);
        play_num_tv = (TextView) findViewById(R.id.play_num_tv);
        video_title = (TextView) findViewById(R.id.video_title_tv);
        mLiveIcon = findViewById(R.id.live_icon);
        mPlayBt = (ImageView) findViewById(R.id.playBt);
        // The play button starts hidden, and nothing in this class shows it again.
        mPlayBt.setVisibility(View.GONE);
        video_img.setDefaultImageResId(R.drawable.default_icon);
        mCircleImageView = (CircleImageView) findViewById(R.id.headImg);
        nickNameTv = (TextView) findViewById(R.id.tv_username);
        user_layout = (LinearLayout) findViewById(R.id.user_layout);
        user_layout.setOnClickListener(this);
        setOnClickListener(this);
    }

    /**
     * Only the height argument is applied; the width is always set to MATCH_PARENT. The cast
     * requires the image's parent in the layout to be a FrameLayout.
     */
    public void setVideoImageSize(int width, int height) {
        if (video_img != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) video_img.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = height;
            video_img.setLayoutParams(lp);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == user_layout) {
            PlayerInfoActivity.active(mContext, mVideo.getUid());
        } else {
            // Both tags are read off this card. For example, index 2 and child index 1 give the
            // event name click_home_recommend_game_2_child_1. How a missing tag maps to an int is
            // decided by UiUtil.
            int index = UiUtil.getViewTagIntegerValue(HomeVideoView.this, R.id.recommend_video_index);
            int childIndex = UiUtil.getViewTagIntegerValue(HomeVideoView.this, R.id.recommend_video_index_child_index);
            MobclickAgent.onEvent(mContext, "click_home_recommend_game_" + index + "_child_" + childIndex);
            if (mVideo != null) {
                VideoInforActivity.active(mContext, mVideo);
            } else {
                VideoInforActivity.active(mContext, mVideoId);
            }
        }

    }

    public void bindValue(Video video) {
        mVideo = video;
        // The cover goes through the NetworkImageView with the loader from ImageUtils, while the
        // avatar below uses the Universal Image Loader singleton directly.
        video_img.setImageUrl(video.getImage_url(), ImageUtils.getImageLoader(mContext));
        duration_tv.setText(StringUtils.formatDurtion(mVideo.getDuration()));
        // The click count is formatted by StringUtils and appended to a fixed label prefix.
        play_num_tv.setText("播放 " + StringUtils.getFormatNumber(mVideo.getClick_num()));
        video_title.setText(video.getTitle());

        // Only completion is handled: a null bitmap falls back to the default header icon. The
        // start, failure and cancel callbacks leave the avatar as it is.
        ImageLoader.getInstance().displayImage(video.getHead_image_url(), mCircleImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage == null) {
                    mCircleImageView.setImageResource(R.drawable.header_default_icon);
                } else {
                    mCircleImageView.setImageBitmap(loadedImage);
                }

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        nickNameTv.setText(video.getNick());
        // Only exactly 1 counts as live. Setting visibility in both branches means rebinding the
        // card clears a previous live marker.
        if (video.getIs_live() == 1) {
            mLiveIcon.setVisibility(View.VISIBLE);
        } else {
            mLiveIcon.setVisibility(View.GONE);
        }
    }
}
