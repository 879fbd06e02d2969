/*
 * Static helpers that use the Android context and views: the app version name, hiding the
 * keyboard, duration text, dp to px conversion and a check for an installed package. The two
 * package manager lookups turn NameNotFoundException into a fallback value instead of throwing it.
 * hideKeyboard and dip2px pass the work on to the common library class of the same name.
 */
package com.ixsatro.gameshow.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import java.util.Locale;

public class AndroidUtils {

    /**
     * versionName from the package manager, or "" when it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Hides the soft keyboard of the activity's focused view.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // When nothing has focus, the window's decor view is used instead.
        com.ZaldaTo.common.utils.AndroidUtils.hideKeyboard(view != null ? view : activity.getWindow().getDecorView());
    }

    /**
     * Seconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String secToString(float seconds) {
        // Negative values and NaN become 0, and fractions are dropped. Example: 3725.9 gives h 1,
        // m 2, s 5, so "1:02:05", while 59 gives "0:59".
        int total = seconds > 0 ? (int) seconds : 0;
        int h = total / 3600;
        int m = total % 3600 / 60;
        int s = total % 60;
        if (h > 0) {
            // Locale.US keeps the digits ASCII whatever the device locale is.
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    public static int dip2px(Context context, float dpValue) {
        return com.ZaldaTo.common.utils.AndroidUtils.dip2px(context, dpValue);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
