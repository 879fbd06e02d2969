package com.ixsatro.gameshow.tools;

import com.ZaldaTo.common.utils.FileUtils;
import com.ZaldaTo.core.RecPlay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LogCatUtils {

    /**
     * Dumps "logcat -d" on a background thread into dir, or into RecPlay.getVideoDir()+"/log/"
     * (the folder the error-log upload zips) when dir is null. If logcat cannot run, the file
     * holds the reason instead. Never throws.
     */
    public static void collectLogCat(String dir) {
        final String logDir = dir != null ? dir : RecPlay.getVideoDir() + "/log/";
        new Thread(new Runnable() {
            @Override
            public void run() {
                File folder = new File(logDir);
                if (!folder.exists() && !folder.mkdirs()) {
                    return;
                }
                File file = new File(folder, "logcat_"
                        + DateUtil.getDateFormat(System.currentTimeMillis(), "yyyy-MM-dd_HHmmss") + ".txt");
                OutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    try {
                        Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
                        InputStream in = process.getInputStream();
                        FileUtils.copy(in, out);
                        in.close();
                        process.destroy();
                    } catch (IOException e) {
                        out.write(("logcat not available: " + e.getMessage() + "\n").getBytes("UTF-8"));
                    }
                } catch (Exception e) {
                    // nothing more can be done
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }, "collectLogCat").start();
    }
}
