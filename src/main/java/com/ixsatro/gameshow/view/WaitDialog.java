/*
 * A loading dialog in the loading_dialog style with a transparent background. A touch outside it
 * does not dismiss it, unlike the Dialog default.
 */
package com.ixsatro.gameshow.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.ixsatro.minecraft.R;

public class WaitDialog extends Dialog {

    public WaitDialog(Context context) {
        super(context, R.style.loading_dialog);
        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(R.layout.loading_activity, null, false);
        view.setBackgroundColor(Color.TRANSPARENT);
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }
}
