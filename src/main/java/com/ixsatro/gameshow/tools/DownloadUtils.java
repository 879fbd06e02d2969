package com.ixsatro.gameshow.tools;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

/**
 * Hands an apk download to the system DownloadManager.
 */
public class DownloadUtils {

    public static class DownloadInfo {
        private String title;
        private String description;
        private String url;

        public DownloadInfo(String title, String description, String url) {
            this.title = title;
            this.description = description;
            this.url = url;
        }
    }

    /**
     * Enqueues the download and records its id. Throws IllegalArgumentException when the url is
     * null or not http(s).
     */
    public static void startDownloadApk(Context context, DownloadInfo info) {
        if (info.url == null) {
            throw new IllegalArgumentException("no download url");
        }
        // DownloadManager.Request rejects anything but http and https.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.url.trim()));
        request.setTitle(info.title);
        request.setDescription(info.description);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = manager.enqueue(request);
        GPreferencesUtils.getPreferences(context).edit().putLong(GPreferencesUtils.KEY_DOWNLOAD_ID, id).apply();
    }
}
