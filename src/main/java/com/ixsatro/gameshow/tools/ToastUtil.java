package com.ixsatro.gameshow.tools;

import android.content.Context;
import android.widget.Toast;

import com.ZaldaTo.common.utils.ToastUtils;
import com.ixsatro.minecraft.R;

/**
 * The app's toasts; shown through the SDK's ToastUtils, which posts to the main looper.
 */
public class ToastUtil {

    public static void showToast(Context context, String text, int duration) {
        ToastUtils.showToast(context, text, duration);
    }

    public static void showToast(Context context, int resId, int duration) {
        ToastUtils.showToast(context, resId, duration);
    }

    public static void noConnectToast(Context context) {
        showToast(context, R.string.not_active_network, Toast.LENGTH_SHORT);
    }
}
