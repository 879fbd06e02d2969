/*
 * Shows a titled strip with two horizontal scroll rows built from hot_commentary_layout. setData
 * fills one row with commentator items and setHotCategorysData fills the other with category
 * items, both made of HotCommentaryViewLayout. Each row is built only while its scroll view is
 * empty, so repeated calls add nothing. Both methods rewrite the shared title text, so the later
 * call's label wins. onClick uses isCommentray, set only by setData, to treat an item's tag either
 * as a Commentray that opens a player page or as a HotCategorys that opens a video list. Each item
 * click also logs an analytics event carrying the item's index.
 */
package com.ixsatro.gameshow.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.model.Commentray;
import com.ixsatro.gameshow.model.HotCategorys;
import com.ixsatro.gameshow.tools.AndroidUtils;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.ui.HotAnchorListActivity;
import com.ixsatro.gameshow.ui.HotVideoActivity;
import com.ixsatro.gameshow.ui.PlayerInfoActivity;
import com.ixsatro.minecraft.R;

import java.util.ArrayList;

public class HomeHotCommentaryViewLayout extends LinearLayout implements
		View.OnClickListener {
	private static final int DEFAULT_COMMENTARY = 4;
	private Context mContext;
	private HorizontalScrollView mHorizontalScrollView;
	private HorizontalScrollView mHorizontalCategorysScrollView;

	private LinearLayout mContainer;
	private LinearLayout mCategorysContainer;
	private View mHotCommentrayTitle;
	private TextView nameTv;
	private ImageView hot_commentray_image_arrow;
	private LinearLayout hot_commentray_layout;
	/**
	 * Becomes true in setData and is never reset here. It selects the click branch for the title
	 * and for every item.
	 */
	private boolean isCommentray;

	public View getHorizontalScrollView() {
		return mHorizontalScrollView;
	}

	@SuppressLint("NewApi")
	public HomeHotCommentaryViewLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initialView();
	}

	public HomeHotCommentaryViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initialView();
	}

	public HomeHotCommentaryViewLayout(Context context) {
		super(context);
		mContext = context;
		initialView();
	}

	private void initialView() {
		LayoutInflater.from(mContext).inflate(R.layout.hot_commentary_layout,
				this);
		hot_commentray_layout = (LinearLayout) findViewById(R.id.hot_commentray_layout);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hot_commentray_container);
		mHorizontalCategorysScrollView = (HorizontalScrollView) findViewById(R.id.categorys_container);

		mHotCommentrayTitle = findViewById(R.id.hot_commentray_title_layout);
		mHotCommentrayTitle.setOnClickListener(this);
		nameTv = (TextView) findViewById(R.id.mainpage_hot_commentray);
		hot_commentray_image_arrow = (ImageView) findViewById(R.id.hot_commentray_image_arrow);
		// Emptying both scroll views lets the getChildCount() < 1 checks in the setters tell
		// whether a row has been built. The item rows go into the containers created in code
		// below.
		mHorizontalScrollView.removeAllViews();
		mHorizontalCategorysScrollView.removeAllViews();
		mContainer = new LinearLayout(mContext);
		mCategorysContainer = new LinearLayout(mContext);
	}

	public void setData(ArrayList<Commentray> hotCommentrays) {
		// A null or empty list changes no visibility, and a null one builds nothing.
		if(hotCommentrays != null && hotCommentrays.size()>0){
			hot_commentray_layout.setVisibility(View.VISIBLE);
		}
		// Builds the commentator row only once. A non-null empty list still attaches an empty
		// container.
		if (hotCommentrays != null && mHorizontalScrollView.getChildCount() < 1) {
			isCommentray = true;
			nameTv.setText("人气解说");
			hot_commentray_image_arrow.setVisibility(View.VISIBLE);
			for (int i = 0; i < hotCommentrays.size(); i++) {

				Commentray commentray = hotCommentrays.get(i);
				HotCommentaryViewLayout hotCommLayout = new HotCommentaryViewLayout(
						mContext);
				if (hotCommLayout != null) {
					hotCommLayout.setTag(commentray);
					// The position stored under home_hot_commentary_index is read back in onClick
					// to name the analytics event.
					hotCommLayout.setTag(R.id.home_hot_commentary_index, i);
					hotCommLayout
							.setDefaultImageResId(R.drawable.header_default_icon);
					hotCommLayout.setImageUrl(commentray.getHead_image_url(),
							ImageUtils.getImageLoader(getContext()));
					hotCommLayout.setHotNameText(commentray.getNick());
					// The caption is the hot_commentary_text string followed by the commentator's
					// video count.
					hotCommLayout
							.setWorksText(new StringBuilder(getResources()
									.getString(R.string.hot_commentary_text))
									.append(commentray.getV_count())
									.toString());
					hotCommLayout.setOnClickListener(this);
				}
				mContainer.addView(hotCommLayout);
			}
			mHorizontalScrollView.addView(mContainer);
		}
	}

	public void setHotCategorysData(ArrayList<HotCategorys> hotCategorys) {
		// Unlike setData, this shows the category row even for a null list.
		mHorizontalCategorysScrollView.setVisibility(View.VISIBLE);
		if(hotCategorys != null && hotCategorys.size()>0){
			hot_commentray_layout.setVisibility(View.VISIBLE);
		}
		if (hotCategorys != null && mHorizontalCategorysScrollView.getChildCount() < 1) {
			Drawable drawable = getResources().getDrawable(R.drawable.hot_game_icon);
			// Bounds must be set because setCompoundDrawables draws the icon at its own bounds;
			// here they are the drawable's minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			nameTv.setCompoundDrawables(drawable, null, null, null); //设置左图标 
			nameTv.setCompoundDrawablePadding(AndroidUtils.dip2px(mContext, 5.0f));
			nameTv.setText("热门分类");
			for (int i = 0; i < hotCategorys.size(); i++) {

				HotCategorys hoCategorys = hotCategorys.get(i);
				HotCommentaryViewLayout hotCommLayout = new HotCommentaryViewLayout(
						mContext);
				// HotCommentaryViewLayout overrides setVisibility to affect only its count text,
				// so the item stays on screen and only its count line is hidden.
				hotCommLayout.setVisibility(View.GONE);
				if (hotCommLayout != null) {
					hotCommLayout.setTag(hoCategorys);
					hotCommLayout.setTag(R.id.home_hot_commentary_index, i);
					hotCommLayout.setImageUrl(hoCategorys.getImage_url(),
							ImageUtils.getImageLoader(getContext()));
					hotCommLayout.setHotNameText(hoCategorys.getName());
					hotCommLayout.setOnClickListener(this);
				}
				mCategorysContainer.addView(hotCommLayout);
			}
			mHorizontalCategorysScrollView.addView(mCategorysContainer);
		}
	}

	@Override
	public void onClick(View v) {
		// The title opens the commentator list only in commentator mode. In category mode a title
		// tap reaches the category branch and acts only if the title's tag is non-null.
		if (v == mHotCommentrayTitle && isCommentray) {
			HotAnchorListActivity.active(getContext());
		} else {
			if(isCommentray){
				Commentray comm = (Commentray) v.getTag();
				if (comm != null) {
					MobclickAgent.onEvent(mContext, "click_home_hot_game_"
							+ (Integer) v.getTag(R.id.home_hot_commentary_index));
					// The uid is held as a string and is parsed to an int for the player page.
					int uid = Integer.parseInt(comm.getUid());
					PlayerInfoActivity.active(mContext, uid);
				}
			}else{
				HotCategorys hotCategorys = (HotCategorys) v.getTag();
				if (hotCategorys != null) {
					MobclickAgent.onEvent(mContext, "click_home_hot_game_"
							+ (Integer) v.getTag(R.id.home_hot_commentary_index));
					int hot_cid = hotCategorys.getId();
					String name = hotCategorys.getName();
					HotVideoActivity.active(mContext, hot_cid, "", "",name);
				}
			}
		}

	}
}
