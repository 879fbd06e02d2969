/*
 * Shows a video thumbnail with its duration, play count and live badge inside a ratio-sized frame,
 * and opens the video detail screen when tapped. A full Video can be bound, or just an id, image
 * URL and duration text; onClick opens whichever was bound last. Every constructor inflates the
 * same layout, so the view works both from code and from XML.
 */
package com.ixsatro.gameshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.ui.VideoInforActivity;
import com.ixsatro.gameshow.widget.RatioFrameLayout;
import com.ixsatro.minecraft.R;

public class VideoView extends LinearLayout implements View.OnClickListener {

    private NetworkImageView video_img;
    private TextView duration_tv;
    private Video mVideo;
    private TextView playCountTv;
    private View mLiveIcon;
    private int mVideoId;
    private Context mContext;

    public VideoView(Context context) {
        super(context);
        createView();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createView();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    private void createView() {
        mContext = getContext();
        // Inflating with a null root means the XML root's layout attributes are not applied, and
        // the frame is attached explicitly by addView below.
        RatioFrameLayout view = (RatioFrameLayout) LayoutInflater.from(mContext).inflate(
                R.layout.video_view, null);
        view.setRatio(0.56f);
        addView(view);
        video_img = (NetworkImageView) findViewById(R.id.video_img);
        duration_tv = (TextView) findViewById(R.id.duration_tv);
        playCountTv = (TextView) findViewById(R.id.tv_play_count);
        mLiveIcon = findViewById(R.id.live_icon);

        // The placeholder drawable is shown while an image loads or when no URL is set.
        video_img.setDefaultImageResId(R.drawable.default_icon);

        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // mVideo wins whenever it is set. The id-only bindValue clears it, so the id bound last
        // is the one opened.
        if (mVideo != null) {
            VideoInforActivity.active(mContext, mVideo);
        } else {
            VideoInforActivity.active(mContext, mVideoId);
        }
    }

    public void bindValue(Video video) {
        mVideo = video;
        video_img.setImageUrl(video.getImage_url(), ImageUtils.getImageLoader(mContext));
        duration_tv.setText(StringUtils.formatDurtion(mVideo.getDuration()));
        playCountTv.setText(StringUtils.getFormatNumber(mVideo.getClick_num()));
        // Only is_live equal to 1 shows the badge; any other value hides it.
        if (video.getIs_live() == 1) {
            mLiveIcon.setVisibility(View.VISIBLE);
        } else {
            mLiveIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The id-only bind clears mVideo so that onClick falls back to the id. It leaves the play
     * count and the live badge as a previous full bind set them.
     */
    public void bindValue(int vid, String imgUrl, String duration) {
        mVideoId = vid;
        mVideo = null;
        video_img.setImageUrl(imgUrl, ImageUtils.getImageLoader(mContext));
        duration_tv.setText(duration);
    }
}
