/*
 * Computes an MD5 digest by streaming a file in 8 KB chunks and formats the result as lowercase
 * hex. The String overload only guards against null and then delegates to the File overload.
 */
package com.ZaldaTo.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file's content in lowercase hex; this is the video id of the SDK.
 */
public class MD5Utils {

    public static String getFileMd5(String path) {
        if (path == null) {
            return null;
        }
        return getFileMd5(new File(path));
    }

    /**
     * @return 32 lowercase hex digits, or null when the file is missing or unreadable
     */
    public static String getFileMd5(File file) {
        // Directories and missing paths return null before any stream is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff turns the signed byte into 0..255, so byte -1 prints as ff and
                // not as a negative number; the 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException e) {
            LogUtils.w("md5 of " + file + " failed: " + e.getMessage());
            return null;
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
