// Stand-in for the qiniu upload SDK's ChunkUploadCallRet (not the real library): a chunk upload's
// result, reading ctx, crc32, offset and host from the JSON body.
package com.qiniu.rs;

import org.json.JSONObject;

public class ChunkUploadCallRet extends CallRet {
    // No initializers: unmarshal() sets these from inside the super constructor.
    private String ctx;
    private long crc32;
    private long offset;
    private String host;

    public ChunkUploadCallRet(CallRet ret) {
        super(ret);
    }

    public ChunkUploadCallRet(int statusCode, String reqId, String response) {
        super(statusCode, reqId, response);
    }

    public ChunkUploadCallRet(int statusCode, Exception e) {
        super(statusCode, "", e);
    }

    @Override
    protected void unmarshal() throws Exception {
        JSONObject json = new JSONObject(response);
        ctx = json.optString("ctx", null);
        crc32 = json.optLong("crc32", 0);
        offset = json.optLong("offset", 0);
        host = json.optString("host", null);
    }

    public String getCtx() {
        return ctx;
    }

    public long getCrc32() {
        return crc32;
    }

    public long getOffset() {
        return offset;
    }

    public String getHost() {
        return host;
    }
}
