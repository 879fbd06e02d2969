/*
 * Thin static wrappers over one private SharedPreferences file. Each call fetches the file by name
 * from the given context; puts go through an editor saved with apply, and gets fall back to fixed
 * defaults.
 */
package com.ZaldaTo.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, all in one SharedPreferences file.
 */
public class PreferencesUtils {

    public static final String PREFERENCE_NAME = "recplay_sdk";

    private static SharedPreferences get(Context context) {
        // MODE_PRIVATE makes the file readable only by this app.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply updates memory at once and writes to disk in the background, so a get right after sees
     * the new value even before the file is saved.
     */
    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    /**
     * @return the value, or null when absent
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return get(context).getString(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    /**
     * @return the value, or -1 when absent
     */
    public static int getInt(Context context, String key) {
        // -1 can also be stored, so a stored -1 looks the same as an absent key.
        return get(context).getInt(key, -1);
    }

    public static void putLong(Context context, String key, long value) {
        get(context).edit().putLong(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    /**
     * @return the value, or false when absent
     */
    public static boolean getBoolean(Context context, String key) {
        // A stored false and an absent key both return false.
        return get(context).getBoolean(key, false);
    }
}
