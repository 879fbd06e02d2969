package com.ZaldaTo.common.utils;

import android.content.Context;

/**
 * Usage statistics hooks. No statistics service is linked, so events are only logged.
 */
public class StatUtils {

    public static void initialize(Context context) {
        LogUtils.d("StatUtils initialize");
    }

    public static void onEvent(Context context, String eventId, String label) {
        LogUtils.d("stat event " + eventId + " [" + label + "]");
    }
}
