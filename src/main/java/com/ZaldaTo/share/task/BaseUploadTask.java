package com.ZaldaTo.share.task;

import com.ZaldaTo.common.Video;
import com.ZaldaTo.share.ShareManager;

/**
 * One upload of one video; ShareManager keeps the running ones by video id.
 */
public abstract class BaseUploadTask {

    protected ShareManager mShareManager;
    protected Video mShareFile;

    protected BaseUploadTask(ShareManager shareManager, Video shareFile) {
        mShareManager = shareManager;
        mShareFile = shareFile;
    }

    /**
     * Runs the upload on the calling thread and reports through the ShareManager.
     */
    public abstract void startUpload();

    public abstract void stopUpload();
}
