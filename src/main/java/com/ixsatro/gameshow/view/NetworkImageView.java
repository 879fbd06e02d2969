package com.ixsatro.gameshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ImageView that shows a default image and then the image at a URL, loaded by
 * Universal Image Loader.
 */
public class NetworkImageView extends ImageView {

    private int mDefaultImageResId;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Image shown while loading, on failure and for an empty URL. Shown at once when nothing is
     * displayed yet.
     */
    public void setDefaultImageResId(int defaultImageResId) {
        mDefaultImageResId = defaultImageResId;
        if (getDrawable() == null && defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        }
    }

    /**
     * Shows the default image, then loads url into this view. An empty url keeps the default.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        // Drops a load still pending for an earlier url of a recycled view.
        imageLoader.cancelDisplayTask(this);
        if (mDefaultImageResId != 0) {
            setImageResource(mDefaultImageResId);
        } else {
            setImageDrawable(null);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(mDefaultImageResId)
                .showImageForEmptyUri(mDefaultImageResId)
                .showImageOnFail(mDefaultImageResId)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader.displayImage(url, this, options);
    }
}
