package com.ixsatro.gameshow.tools;

import android.content.Context;
import android.graphics.Bitmap;

import com.ZaldaTo.common.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Universal Image Loader's shared instance (configured in GameShowApp.onCreate).
     */
    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public static ImageLoader getImageLoader(Context context) {
        return ImageLoader.getInstance();
    }

    /**
     * Writes bitmap as PNG to dir/fileName and returns the file's absolute path. A failed write is
     * only logged; the path is still returned (the file may then be missing).
     */
    public static String saveBitmap(File dir, String fileName, Bitmap bitmap) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            LogUtils.e("saveBitmap: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return file.getAbsolutePath();
    }
}
