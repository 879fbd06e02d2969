/*
 * Keeps each video's upload status in the database in step with the upload callbacks, then passes
 * each callback on to the base manager, which updates its task map and notifies listeners. Status
 * reads come straight from the video's database row, and a missing row reads as UNKNOW's value.
 * Most callbacks write a status only when a row exists for the id, but onUploadPreparing writes
 * without checking. The default title, description and share content are saved to preferences
 * through a new ShareConfig built on each call.
 */
package com.ZaldaTo.share;

import android.content.Context;

import com.ZaldaTo.common.Video;
import com.ZaldaTo.common.utils.LogUtils;
import com.ZaldaTo.core.Authorizer;
import com.ZaldaTo.core.SdkDbManager;

import java.util.List;

/**
 * SDK的分享管理者，在上传回调时更新数据库中的视频状态
 * 
 */
public class SdkShareV2Manager extends ShareManager {

    public SdkShareV2Manager(Context context, Authorizer authorizer,
            SdkDbManager sdkDbManager) {
        super(context, authorizer, sdkDbManager);
    }

    @Override
    public void initialize() {
        super.initialize();
        LogUtils.d("SdkShareV2Manager initialize");
    }

    @Override
    public int getVideoStatus(String videoId) {
        // A missing row gives -1 (UNKNOW), and ShareManager.isUploading treats that as not
        // uploading, so an id with no row is never reported as running.
        Video shareFile = mSdkDbManager.getVideoInfo(videoId);
        return shareFile != null ? shareFile.getShareType() : ShareType.UNKNOW
                .value();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void onUploadFailed(String videoId, int errorCode, String errorMsg) {
        Video shareFile = mSdkDbManager.getVideoInfo(videoId);
        if (shareFile != null) {
            // The row is marked ERROR (6) before the base class drops the task entry, so a
            // listener that reads the status from its callback already sees the failure.
            mSdkDbManager.updataVideoStatus(videoId, ShareType.ERROR.value());
        }
        super.onUploadFailed(videoId, errorCode, errorMsg);
    }

    @Override
    public void onUploadPreparing(String videoId) {
        // startShare has already written PREING just before it calls this, so on that path the
        // same status is written twice.
        mSdkDbManager
                .updataVideoStatus(videoId, ShareType.PREING.value());
        super.onUploadPreparing(videoId);
    }

    @Override
    public void onUploadPrepared(String videoId, String url) {
        Video shareInfo = mSdkDbManager.getVideoInfo(videoId);
        if (shareInfo != null) {
            // The status and the share url are stored together. On startShare's already-finished
            // path this briefly sets PREPARED (2), and the onUploadCompleted call that follows
            // writes FINISH (5) back.
            mSdkDbManager.updataVideoStatus(videoId,
                    ShareType.PREPARED.value());
            mSdkDbManager.updateDbForShareUrl(url,videoId);
        }
        super.onUploadPrepared(videoId, url);
    }

    @Override
    public void onUploadStarted(String videoId) {
        Video shareFile = mSdkDbManager.getVideoInfo(videoId);
        if (shareFile != null) {
            mSdkDbManager.updataVideoStatus(videoId,
                    ShareType.STARTUPLOAD.value());
        }
        super.onUploadStarted(videoId);
    }

    @Override
    public void onUploadCompleted(String videoId) {
        LogUtils.d("test","SM : onUploadCompleted");
        Video shareFile = mSdkDbManager.getVideoInfo(videoId);
        if (shareFile != null) {
            // The status is written before the base class removes the task entry and notifies
            // listeners.
            mSdkDbManager
                    .updataVideoStatus(videoId, ShareType.FINISH.value());
        }
        super.onUploadCompleted(videoId);
    }

    @Override
    public void onUploadPaused(String videoId) {
        Video shareFile = mSdkDbManager.getVideoInfo(videoId);
        if (shareFile != null) {
            mSdkDbManager.updataVideoStatus(videoId, ShareType.PAUSE.value());
        }
        super.onUploadPaused(videoId);
    }

    @Override
    public List<Video> getUnFinishedFileList() {
        return super.getUnFinishedFileList();
    }

    @Override
    protected void setDefaultTitle(String title) {
        // Each setter builds a new ShareConfig, which switches to the container context when
        // getContext() returns an LYContext.
        new ShareConfig(getContext()).setDefaultTitle(title);
    }

    @Override
    protected void setDefaultDesc(String description) {
        new ShareConfig(getContext()).setDefaultDesc(description);
    }

    @Override
    protected void setShareContent(String content) {
        new ShareConfig(getContext()).setShareContent(content);
    }
}
