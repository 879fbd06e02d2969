package com.ixsatro.gameshow.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixsatro.minecraft.R;

public class WaitDialog extends Dialog {

    public WaitDialog(Context context) {
        super(context, R.style.loading_dialog);
        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(R.layout.loading_activity, null, false);
        // 0000 is an octal int literal equal to 0, which is a fully transparent color.
        view.setBackgroundColor(0000);
        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
        setContentView(view);
    }
}
