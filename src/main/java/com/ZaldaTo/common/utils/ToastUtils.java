/*
 * Shows a toast on the main thread from any thread by posting the work to a Handler bound to the
 * main looper. Both overloads share one static Toast: the first call to run creates it, and every
 * later call only swaps its text and shows it again, so a new message replaces the one on screen
 * instead of stacking. When the given context is an LYContext, the toast is built with its
 * container context.
 */
package com.ZaldaTo.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ZaldaTo.common.LYContext;

public class ToastUtils {

    /**
     * Created by whichever overload runs first; after that only the text changes, so the context
     * and duration passed to later calls have no effect on it.
     */
    private static Toast toast;

    /**
     * A null context posts nothing. The toast is shown asynchronously, after this method has
     * returned.
     */
    public static void showToast(final Context context, final String text, final int duration) {

        if (context != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (toast == null) {
                        toast = Toast.makeText((context instanceof LYContext) ? ((LYContext) context).getContainerContext() : context, text, duration);
                    } else {
                        toast.setText(text);
                    }
                    toast.show();
                }
            });
        }
    }

    /**
     * Looks the string id up in the given context's resources first, then in the container
     * context's when the context is an LYContext; if both lookups fail, a fixed fallback text is
     * shown.
     */
    public static void showToast(final Context context, final int msgId, final int duration) {
        if (context != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    LogUtils.e("showToast 1");
                    String msg = null;
                    try {
                        msg = context.getResources().getString(msgId);
                        LogUtils.e("showToast 2 msg = " + msg);
                    } catch (Resources.NotFoundException e) {
                        LogUtils.e(e.getMessage());
                        try {
                            // For a context that is not an LYContext, this repeats the first
                            // lookup, so it normally fails again and the fallback text is used.
                            msg = ((context instanceof LYContext) ? ((LYContext) context).getContainerContext() : context).getResources().getString(msgId);
                            LogUtils.e("showToast 3 msg = " + msg);
                        } catch (Resources.NotFoundException e1) {
                            LogUtils.e(e1.getMessage());
                            msg = "未知错误";
                            LogUtils.e("showToast 4 msg = " + msg);
                        }
                    }
                    if (toast == null) {
                        toast = Toast.makeText((context instanceof LYContext) ? ((LYContext) context).getContainerContext() : context, msg, duration);
                    } else {
                        toast.setText(msg);
                    }
                    toast.show();
                    LogUtils.e("showToast 5 msg = " + msg);
                }
            });
        }
    }
}
