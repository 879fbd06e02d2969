/*
 * Dialog that shows one image at full size: showDialog loads the URL into its image view and
 * displays it. Tapping the image or outside it cancels the dialog.
 */
package com.ixsatro.gameshow.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.minecraft.R;

/**
 * 显示原图
 */
public class ShowBigAvatarDialog extends Dialog implements View.OnClickListener {

    private ImageView avatar;

    public ShowBigAvatarDialog(Context context) {
        super(context, R.style.ImageScale);
        this.setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_show_hd_avatar);
        avatar = (ImageView) findViewById(R.id.hd_avatar_iv);
        avatar.setOnClickListener(this);
    }

    /**
     * A null URL skips loading but still shows the dialog with whatever the image view already
     * holds.
     */
    public void showDialog(String imgUrl) {
        if (imgUrl != null)
            ImageUtils.getImageLoader(getContext()).displayImage(imgUrl,
                    avatar);
        this.show();
    }

    public void hideDialog() {
        cancel();
    }

    @Override
    public void onClick(View v) {
        cancel();
    }
}
