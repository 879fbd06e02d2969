/*
 * Item view for the home strips. It inflates hot_commetray_item and exposes setters that forward
 * to its round image, name text, count text and anchor badge. The image and count setters check
 * their child for null before forwarding, and the name is shortened before display.
 */
package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZaldaTo.common.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixsatro.gameshow.view.CircleImageView;
import com.ixsatro.minecraft.R;

public class HotCommentaryViewLayout extends LinearLayout {

    private CircleImageView mCircleIconImageView;
    private TextView mHotNameTextView;
    private TextView mWorkNumTextView;
    private ImageView iv_anchor;

    public HotCommentaryViewLayout(Context context) {
        this(context, null);
    }

    public HotCommentaryViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.hot_commetray_item, this, true);
        mCircleIconImageView = (CircleImageView) findViewById(R.id.hot_commentray_image);
        mHotNameTextView = (TextView) findViewById(R.id.hot_commentray_name);
        mWorkNumTextView = (TextView) findViewById(R.id.works_num);
        iv_anchor = (ImageView) findViewById(R.id.iv_anchor);
    }

    /**
     * Only the value 1 shows the badge; any other value hides it.
     */
    public void setAnchorIcon(int anchorId) {
        if (anchorId == 1) {
            iv_anchor.setVisibility(View.VISIBLE);
        } else {
            iv_anchor.setVisibility(View.GONE);
        }
    }

    // 只控制作品数文本的可见性
    @Override
    public void setVisibility(int visibility) {
        // The call does not go to super, so the item itself keeps its visibility, and a GONE from
        // a caller leaves the image and name on screen.
        mWorkNumTextView.setVisibility(visibility);
    }

    public TextView getWorkNumTextView() {
        return mWorkNumTextView;
    }

    public void setHotNameText(String text) {
        // Names longer than 6 characters keep their first 5 plus "...", so "ABCDEFG" (7) becomes
        // "ABCDE...". A 6-character name is shown whole, and null passes through unchanged.
        if (text != null && text.length() > 6) {
            text = text.substring(0, 5) + "...";
        }
        LogUtils.d("xx", "setHotNameText  text=" + text);
        mHotNameTextView.setText(text);
    }

    public void setWorksText(String text) {
        if (mWorkNumTextView != null) {
            mWorkNumTextView.setText(text);
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (mCircleIconImageView != null) {
            mCircleIconImageView.setScaleType(scaleType);
        }
    }

    public void setDefaultImageResId(int defaultImage) {
        if (mCircleIconImageView != null) {
            mCircleIconImageView.setDefaultImageResId(defaultImage);
        }
    }

    /**
     * Loading is handed to CircleImageView together with the caller's ImageLoader.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (mCircleIconImageView != null) {
            mCircleIconImageView.setImageUrl(url, imageLoader);
        }
    }
}
