package com.ZaldaTo.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Device helpers: network state, storage, screen units and video thumbnails.
 */
public class AndroidUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnect(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Recording needs 4.1 or later (root capture from 16, MediaProjection from 21).
     */
    public static boolean isSysVersionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Device description sent as the client UA, e.g. "Google Pixel/Android 15".
     */
    public static String getPhoneInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + "/Android " + Build.VERSION.RELEASE;
    }

    /**
     * @return duration in ms, 0 when unknown
     */
    public static long getMediaDurationTime(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            LogUtils.w("duration of " + path + " unknown: " + e.getMessage());
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * @return a frame of the video, or null when none can be read
     */
    public static Bitmap createVideoThumbnail(String path) {
        try {
            return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (Exception e) {
            LogUtils.w("thumbnail of " + path + " failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Saves a frame of the video as a jpg beside it (a.mp4 gives a.jpg, the name RecPlay deletes
     * with the video).
     *
     * @param replace false keeps a jpg that is already there
     * @return the jpg path, or null when no frame can be read
     */
    public static String createVideoThumbnail(String path, boolean replace) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        File icon = new File((dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + ".jpg");
        if (!replace && icon.isFile()) {
            return icon.getAbsolutePath();
        }
        Bitmap bitmap = createVideoThumbnail(path);
        if (bitmap == null) {
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(icon);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return icon.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.w("save thumbnail " + icon + " failed: " + e.getMessage());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * @return the path of the video's icon jpg, made when missing; null when none can be made
     */
    public static String getVideoThumbnail(String path) {
        return createVideoThumbnail(path, false);
    }
}
