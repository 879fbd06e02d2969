package com.ZaldaTo.common.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log facade of the SDK and the app. Lines go to android.util.Log and, once setPath was called,
 * are also appended to a file per day in that folder (the folder the feedback upload zips).
 */
public class LogUtils {

    private static final String TAG = "RecPlay";
    private static String sDir;
    private static String sPrefix = "";
    private static String sSuffix = "log";

    /**
     * @param dir folder of the log files, created when missing
     * @param prefix start of each file name
     * @param suffix file extension, e.g. "log" gives 2024-05-01.log
     */
    public static synchronized void setPath(String dir, String prefix, String suffix) {
        sDir = dir;
        sPrefix = prefix == null ? "" : prefix;
        sSuffix = suffix == null ? "log" : suffix;
        if (dir != null) {
            new File(dir).mkdirs();
        }
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
        write("V", TAG, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        write("W", tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (sDir == null) {
            return;
        }
        Date now = new Date();
        String name = sPrefix + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + "." + sSuffix;
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(sDir, name), true);
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // the folder may be gone (storage removed); logcat still has the line
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
