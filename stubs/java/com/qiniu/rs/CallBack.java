// Stand-in for the qiniu upload SDK's CallBack (not the real library): progress, block, success
// and failure of an upload.
package com.qiniu.rs;

import com.qiniu.resumableio.SliceUploadTask;

public abstract class CallBack {

    public abstract void onProcess(long current, long total);

    public abstract void onSuccess(UploadCallRet ret);

    public abstract void onFailure(CallRet ret);

    /** One block is stored; nothing to do by default. */
    public void onBlockSuccess(SliceUploadTask.Block blk) {
    }
}
