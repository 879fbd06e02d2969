// Stand-in for the qiniu upload SDK's UploadCallRet (not the real library): the result of a whole
// upload.
package com.qiniu.rs;

public class UploadCallRet extends CallRet {

    public UploadCallRet(CallRet ret) {
        super(ret);
    }
}
