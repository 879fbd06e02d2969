/*
 * Abstract base for the video sharing and upload backend. The concrete class is named by the
 * "recplay_share" plugin setting, created by reflection through its (Context, Authorizer,
 * SdkDbManager) constructor, and cached statically. Subclasses implement publishing, pausing and
 * resuming uploads, status queries and share listeners. The base class only builds share links.
 */
package com.ZaldaTo.core;

import android.content.Context;
import android.text.TextUtils;

import com.ZaldaTo.common.Constants;
import com.ZaldaTo.common.Video;
import com.ZaldaTo.common.utils.ConfigUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class IShare {

    private static IShare mShare;

    /**
     * If the setting is missing or the reflection fails, this returns null and leaves the cache
     * empty for a retry. After the first success, the authorizer and database manager given on
     * later calls are ignored.
     */
    protected static IShare getInstance(Context context, Authorizer authorizer, SdkDbManager sdkDbManager) {
        if (mShare == null) {
            try {
                String mClass = new ConfigUtils(context).getValueWithKeyFromPlugin("recplay_share");
                if (mClass == null) {
                    // Returns before caching, so every call repeats the lookup until the setting
                    // exists.
                    return null;
                }
                Class<?> clazz = Class.forName(mClass);
                Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class, Authorizer.class, SdkDbManager.class);
                constructor.setAccessible(true);
                mShare = (IShare) constructor.newInstance(context, authorizer, sdkDbManager);
                constructor.setAccessible(false);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return mShare;
    }

    protected abstract List<Video> getUnFinishedFileList();

    protected abstract void initialize();

    protected abstract void release();

    /**
     * A null or empty id gives null; otherwise the id "abc" gives SHARE_HOST followed by
     * "/video/play/abc".
     */
    public String getShareUrl(String videoId) {
        return TextUtils.isEmpty(videoId) ? null : Constants.SHARE_HOST + "/video/play/"+videoId;
    }

    protected abstract void setDefaultTitle(String title);

    protected abstract void setDefaultDesc(String desc);

    protected abstract void setShareContent(String content);

    protected abstract void addShareListener(RecPlay.Sharer.SharerListener listener);

    protected abstract void removeShareListener(RecPlay.Sharer.SharerListener listener);

    protected abstract String publishVideo(String videoPath, String title, String desc, String tags, String cvr, String extJson);

    public abstract boolean isUploading(String videoId);

    protected abstract void pausePublishVideo(String videoId);

    protected abstract void resumePublishVideo(String videoId);

    protected abstract int getVideoStatus(String videoId);
}
