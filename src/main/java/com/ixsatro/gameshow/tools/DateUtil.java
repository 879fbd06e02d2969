package com.ixsatro.gameshow.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String getDateFormat(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Formats a time given in seconds or milliseconds: values up to Integer.MAX_VALUE are taken
     * as seconds (the same rule as StringUtils.getDateString).
     */
    public static String formatDate(long time, String pattern) {
        if (time <= Integer.MAX_VALUE) {
            time = time * 1000;
        }
        return getDateFormat(time, pattern);
    }
}
