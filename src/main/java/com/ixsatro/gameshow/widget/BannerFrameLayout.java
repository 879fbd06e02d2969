/*
 * Measures as an ordinary FrameLayout when the parent fixes the height exactly. Otherwise it
 * forces the height to the measured width times a ratio, so children are laid out in a box of
 * fixed proportions.
 */
package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ZaldaTo.common.utils.LogUtils;

public class BannerFrameLayout extends FrameLayout {
	/**
	 * Height-to-width factor used when the height is not fixed. With the default, a width of 1080
	 * gives (int)(1080 * 0.56) = 604, since the cast truncates 604.8.
	 */
	private float ratio = 0.56f;

	public BannerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BannerFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BannerFrameLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY) {// 高度已确定，按原样测量
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {// 否则按宽度和比例计算高度
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			LogUtils.d("banner", "banner framelayout width=" + width
					+ ",height=" + height);
			height = (int) (width * ratio);
			LogUtils.e("banner", "banner framelayout height=" + height);
			super.onMeasure(MeasureSpec.makeMeasureSpec(width,
					MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	/**
	 * Only assigns the field, so the new ratio takes effect on the next measure pass; nothing here
	 * requests a layout.
	 */
	public void setRatio(float ratio) {
		this.ratio = ratio;
	}
}
