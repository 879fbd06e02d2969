/*
 * Builds a home-page section of four video tiles under a titled header. The constructor inflates
 * the layout and caches its views. initData then picks the title, icon and extra header parts from
 * the type string, pads the list to four entries, and binds each entry to a tile sized from the
 * screen width. Clicks on the title bar or on the month label open HotVideoActivity with the
 * stored type and a week or month period.
 */
package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZaldaTo.common.utils.AndroidUtils;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.tools.UiUtil;
import com.ixsatro.gameshow.ui.HotVideoActivity;
import com.ixsatro.gameshow.view.HomeVideoView;
import com.ixsatro.minecraft.R;

import java.util.ArrayList;

/**
 *Function:首页视频布局
 */
public class MainPageVideoLayout extends FrameLayout implements
        View.OnClickListener {

    private HomeVideoView homeVideoViewOne;
    private HomeVideoView homeVideoViewTwo;
    private HomeVideoView homeVideoViewThree;
    private HomeVideoView homeVideoViewFour;

    private TextView mTitle;
    private ImageView videoTitleArrowImg;
    private View layout_guess_like_title;
    /**
     * Set by initData and read in onClick, so it stays null until initData has run.
     */
    private String mType;
    private View mTitleLayout;
    private TextView tv_month_video_title;

    public MainPageVideoLayout(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mainpage_video_layout,
                this);
        mTitleLayout = findViewById(R.id.video_title);
        mTitleLayout.setOnClickListener(this);
        tv_month_video_title = (TextView)findViewById(R.id.tv_month_video_title);
        tv_month_video_title.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.video_title_text);
        videoTitleArrowImg = (ImageView) findViewById(R.id.video_title_arrow);
        homeVideoViewOne = (HomeVideoView) findViewById(R.id.home_video_view_one);
        homeVideoViewTwo = (HomeVideoView) findViewById(R.id.home_video_view_two);
        homeVideoViewThree = (HomeVideoView) findViewById(R.id.home_video_view_three);
        homeVideoViewFour = (HomeVideoView) findViewById(R.id.home_video_view_four);
        layout_guess_like_title = findViewById(R.id.layout_guess_like_title);
    }

    public void initData(ArrayList<Video> video_list, String type) {
    	mType = type;
    	int iconResId = 0;
        // Only these three type strings set an icon and a title. The month label is shown only for
        // the top type, and the guess-like title only for the hot type.
        if ("RecommendTopVideo".equals(type)) {
        	iconResId = getResources().getIdentifier("top_video_icon", "drawable", getContext().getPackageName());
        	
            mTitle.setText("精彩TOP10");
            tv_month_video_title.setVisibility(VISIBLE);
            
        } else if ("RecommendNewVideo".equals(type)) {
        	iconResId = getResources().getIdentifier("new_video_icon", "drawable", getContext().getPackageName());
            mTitle.setText("每日新频");
        } else if ("RecommendHotVideo".equals(type)) {
        	iconResId = getResources().getIdentifier("tag_video_icon", "drawable", getContext().getPackageName());
            mTitle.setText("人气大作");
            layout_guess_like_title.setVisibility(View.VISIBLE);
        }
        Drawable leftDrawable = getResources().getDrawable(iconResId);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its minimum size first.
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        mTitle.setCompoundDrawables(leftDrawable, null, null, null);
        mTitle.setCompoundDrawablePadding(AndroidUtils.dip2px(getContext(), 5));
        
        if (video_list == null) {
        	video_list = new ArrayList<Video>();
        }
        // Pads to four entries so that each tile gets data. For example, a list of one gains three
        // blank Video objects, and it is the caller's own list that grows. Lists of four or more
        // are left as they are.
        int needAddSize = 4 - video_list.size();
        if (needAddSize > 0) {
        	for (int i = 0; i < needAddSize; i++) {
        		Video video = new Video();
        		video_list.add(video);
        	}
		}
        
        // Half the screen width, minus 5dp and 10 more pixels. For example, a 1080-pixel screen
        // where 5dp is 15 pixels gives 540 - 25 = 515.
        int itemWidth = getResources().getDisplayMetrics().widthPixels / 2 - (AndroidUtils.dip2px(getContext(), 5) + 10);
        // Integer division runs before the multiplication, so 515 gives 515 / 16 = 32, then 32 * 9
        // = 288, just under a true 16:9 height.
        int itemHeight = itemWidth / 16 * 9;
        
        int size = video_list.size();
        for (int i = 0; i < size; i++) 
        {
        	Video video = video_list.get(i);
        	
        	HomeVideoView videoView = null;
        	
            // Indexes 0 to 2 map to the first three tiles. Every index from 3 up goes to the
            // fourth tile, so with more than four entries that tile shows the last one bound.
            if (i == 0) {
            	videoView = homeVideoViewOne;
            	
            } else if (i == 1) {
            	videoView = homeVideoViewTwo;
            	
            } else if (i == 2) {
            	videoView = homeVideoViewThree;
            	
            } else {
            	videoView = homeVideoViewFour;
            	
            }
            
            videoView.setVideoImageSize(itemWidth, itemHeight);
            UiUtil.setViewTagValue(videoView, R.id.recommend_video_index_child_index, i);
            // Padding adds only non-null Video objects, so a null here comes from the caller's
            // list; that tile gets its size and tag but no new data.
            if(video != null) {
            	videoView.bindValue(video);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The title bar asks for the weekly list and the month label for the monthly one; both
        // pass the type stored by initData.
        String pdType = "week";
        if(v == tv_month_video_title){
            pdType = "month";
        }
        HotVideoActivity.active(getContext(), 0, mType, pdType, "");
    }
}
