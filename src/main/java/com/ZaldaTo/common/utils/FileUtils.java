package com.ZaldaTo.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers: folders, the copied config files and the crash files ACRA's sender writes.
 */
public class FileUtils {

    /**
     * Folder of the crash files. GameShowService zips it with the logs and then removes it.
     */
    public static String ERR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixsatro/crash";

    private static final String ERR_PREFIX = "crash_";
    private static final String ERR_SUFFIX = ".log";

    /**
     * Creates the folder and its parents.
     *
     * @return true when the folder exists afterwards
     */
    public static boolean createDir(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.isDirectory();
    }

    public static String getTimeFileName(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Copies a raw resource to the app's files folder under fileName, where ConfigUtils reads and
     * writes it. An existing copy is kept, so values written through ConfigUtils survive restarts,
     * unless the app was installed or updated after the copy was made.
     */
    public static void moveRawFile(Context context, String fileName, int rawResId) {
        File dest = new File(context.getFilesDir(), fileName);
        if (dest.isFile()) {
            long installed = 0;
            try {
                installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (dest.lastModified() >= installed) {
                return;
            }
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getResources().openRawResource(rawResId);
            out = new FileOutputStream(dest);
            copy(in, out);
        } catch (IOException e) {
            LogUtils.e("copy raw file " + fileName + " failed: " + e.getMessage());
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Writes one crash report to a new file under ERR_PATH.
     */
    public static void writeErrorFile(StringBuffer content) {
        if (!createDir(ERR_PATH)) {
            LogUtils.e("cannot create " + ERR_PATH);
            return;
        }
        String name = ERR_PREFIX + getTimeFileName(System.currentTimeMillis(), "yyyyMMdd_HHmmss_SSS") + ERR_SUFFIX;
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(ERR_PATH, name));
            writer.write(content.toString());
        } catch (IOException e) {
            LogUtils.e("write crash file failed: " + e.getMessage());
        } finally {
            close(writer);
        }
    }

    /**
     * @return true when at least one crash file is waiting
     */
    public static boolean checkErrorFiles() {
        File[] files = listErrorFiles();
        return files != null && files.length > 0;
    }

    /**
     * Deletes the crash files of at most minLength bytes (0: the empty ones), so they are not sent.
     */
    public static void filterErrorFiles(int minLength) {
        File[] files = listErrorFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.length() <= minLength) {
                file.delete();
            }
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void removeFile(String path) {
        if (path != null) {
            remove(new File(path));
        }
    }

    private static void remove(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                remove(child);
            }
        }
        file.delete();
    }

    private static File[] listErrorFiles() {
        return new File(ERR_PATH).listFiles(new java.io.FileFilter() {

            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().startsWith(ERR_PREFIX);
            }
        });
    }

    /**
     * Copies in to out until in ends; closes neither.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
