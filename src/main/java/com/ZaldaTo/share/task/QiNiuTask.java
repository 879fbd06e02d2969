/*
 * Fills in the hooks UploadTask calls for qiniu's resumable protocol. Each block starts at mkblk
 * on the upload host. Each further chunk goes to bput, using the host, ctx and offset of the
 * previous reply. Every request carries the preflight token. notifyServer joins the blocks with
 * mkfile.
 */
package com.ZaldaTo.share.task;

import android.util.Base64;

import com.ZaldaTo.common.Video;
import com.ZaldaTo.common.utils.LogUtils;
import com.ZaldaTo.common.utils.OkHttpUtils;
import com.ZaldaTo.share.ShareManager;
import com.qiniu.conf.Conf;
import com.qiniu.resumableio.SliceUploadTask;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.ChunkUploadCallRet;
import com.qiniu.rs.UploadCallRet;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Upload through qiniu's resumable protocol with the preflight's token: mkblk starts each block,
 * bput sends its further chunks, mkfile joins the blocks under the video id as key.
 */
public class QiNiuTask extends UploadTask {

    private final String mToken;

    public QiNiuTask(ShareManager shareManager, Video video, String token) {
        super(shareManager, video);
        mToken = token;
    }

    @Override
    protected String getMkblkUrl(long blkLength) {
        return Conf.UP_HOST + "/mkblk/" + blkLength;
    }

    @Override
    protected String getBlkUrl(ChunkUploadCallRet ret) {
        // Needs the reply of the previous chunk. Example: host H, ctx C and offset 4194304 give
        // H/bput/C/4194304.
        return ret.getHost() + "/bput/" + ret.getCtx() + "/" + ret.getOffset();
    }

    @Override
    protected Map<String, String> getHeader() {
        Map<String, String> headers = new HashMap<String, String>();
        // The token goes in as received from the preflight, after the "UpToken " prefix.
        headers.put("Authorization", "UpToken " + mToken);
        return headers;
    }

    @Override
    protected boolean validateCrc32(ChunkUploadCallRet ret, long crc32) {
        // Returns false when the CRC32 in qiniu's reply differs from the locally computed one.
        return ret.getCrc32() == crc32;
    }

    /**
     * mkfile on the host of the last block, with the blocks' last ctx in block order.
     */
    @Override
    protected CallRet notifyServer(UploadCallRet ret) {
        // Works on a copy, so sorting leaves the base class's collection in its own order.
        List<SliceUploadTask.Block> blocks = new ArrayList<SliceUploadTask.Block>(mExistsBlocks);
        Collections.sort(blocks, new Comparator<SliceUploadTask.Block>() {

            @Override
            public int compare(SliceUploadTask.Block a, SliceUploadTask.Block b) {
                // Block indices are small non-negative ints, so the subtraction gives the right
                // sign.
                return a.getIdx() - b.getIdx();
            }
        });
        StringBuilder ctx = new StringBuilder();
        for (SliceUploadTask.Block blk : blocks) {
            if (ctx.length() > 0) {
                ctx.append(',');
            }
            ctx.append(blk.getCtx());
        }
        // The last block's host is used; with no blocks the default upload host is used.
        String host = blocks.isEmpty() ? Conf.UP_HOST : blocks.get(blocks.size() - 1).getHost();
        // The key is the video id in URL-safe Base64 without line breaks, so it fits in one path
        // segment.
        String key = Base64.encodeToString(mShareFile.getVideoId().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        Request.Builder builder = new Request.Builder()
                .url(host + "/mkfile/" + mFileSize + "/key/" + key)
                .post(RequestBody.create(MediaType.parse("text/plain"), ctx.toString()));
        setHeaders(builder);
        try {
            // The reply is turned into a CallRet by the base class's handleResult; any exception
            // becomes a CallRet with code 0.
            return handleResult(OkHttpUtils.execute(builder.build()));
        } catch (Exception e) {
            LogUtils.w(LogUtils.getStackTraceString(e));
            return new CallRet(0, "", e);
        }
    }
}
