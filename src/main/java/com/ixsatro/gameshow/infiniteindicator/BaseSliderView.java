package com.ixsatro.gameshow.infiniteindicator;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * One slide of InfiniteIndicatorLayout. Subclasses build the slide view in getView and pass it
 * to bindEventAndShow.
 */
public abstract class BaseSliderView {

    public enum ScaleType {
        CenterCrop, CenterInside, Fit, FitCenterCrop
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    private final Context mContext;
    /** null keeps the scale type the subclass gave the image. */
    private ScaleType mScaleType;
    private Object mTag;
    private int mIndex;
    private OnSliderClickListener mOnSliderClickListener;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract View getView();

    /**
     * Applies the scale type to the (already loading) image and makes a tap on v report this
     * slide to the click listener.
     */
    protected void bindEventAndShow(View v, ImageView target) {
        if (mScaleType == ScaleType.Fit) {
            target.setScaleType(ImageView.ScaleType.FIT_XY);
        } else if (mScaleType == ScaleType.CenterCrop) {
            target.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (mScaleType == ScaleType.CenterInside) {
            target.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if (mScaleType == ScaleType.FitCenterCrop) {
            target.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
    }
}
