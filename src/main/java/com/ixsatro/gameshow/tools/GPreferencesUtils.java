package com.ixsatro.gameshow.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-level settings in one SharedPreferences file.
 */
public class GPreferencesUtils {

    private static final String PREFS_NAME = "gameshow_settings";
    private static final String KEY_VISIBLE_3G_TIPS = "visible_3g_tips";
    /** Id of the last apk download handed to DownloadManager (see DownloadUtils). */
    static final String KEY_DOWNLOAD_ID = "download_id";

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Whether the mobile-network tips dialog is shown; true until turned off.
     */
    public static boolean isVisible3GTips(Context context) {
        return getBoolean(context, KEY_VISIBLE_3G_TIPS, true);
    }

    public static void setVisible3GTips(Context context, boolean visible) {
        putBoolean(context, KEY_VISIBLE_3G_TIPS, visible);
    }

    /**
     * Forgets the recorded apk download.
     */
    public static void removeDownloadInfo(Context context) {
        getPreferences(context).edit().remove(KEY_DOWNLOAD_ID).apply();
    }
}
