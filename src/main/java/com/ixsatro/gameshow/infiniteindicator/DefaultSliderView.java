/*
 * Slider page that shows a single image fetched from a URL. It inflates a layout holding a
 * NetworkImageView, sets a placeholder drawable and crop scaling, and starts a load only when a
 * URL is present. It then passes the view to the inherited bindEventAndShow before returning it.
 */
package com.ixsatro.gameshow.infiniteindicator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.view.NetworkImageView;
import com.ixsatro.minecraft.R;

public class DefaultSliderView extends BaseSliderView {
    private String url;

    public DefaultSliderView(Context context, String url) {
        super(context);
        this.url = url;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView() {
        // Inflated with a null parent, so layout params from the XML root are not applied against
        // any container.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.render_type_default, null);
        NetworkImageView target = (NetworkImageView) v.findViewById(R.id.slider_image);
        target.setDefaultImageResId(R.drawable.default_hot_video);
        // CENTER_CROP fills the slide and cuts off overflow instead of letterboxing the image.
        target.setScaleType(ImageView.ScaleType.CENTER_CROP);
        target.setDefaultImageResId(R.drawable.default_hot_video);
        // With a null or empty URL no load starts, and only the default placeholder is shown.
        if (!TextUtils.isEmpty(url)) {
            target.setImageUrl(url, ImageUtils.getImageLoader(getContext()));
        }

        bindEventAndShow(v, target);
        return v;
    }

}
