package com.ZaldaTo.share.task;

import com.ZaldaTo.common.Constants;
import com.ZaldaTo.common.Video;
import com.ZaldaTo.common.utils.LogUtils;
import com.ZaldaTo.common.utils.OkHttpUtils;
import com.ZaldaTo.common.utils.Result;
import com.ZaldaTo.share.ShareManager;
import com.google.gson.Gson;
import com.qiniu.resumableio.SliceUploadTask;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.ChunkUploadCallRet;
import com.qiniu.rs.UploadCallRet;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Upload to the app's own server: each chunk (Conf.CHUNK_SIZE bytes, file order) is POSTed as
 * octet-stream to API_HOST/v2_video/upload_chunk?md5key=&chunk=&chunks=, then
 * API_HOST/v2_video/merge_chunk joins them. Blocks whose chunks the server already holds (the
 * preflight's chunks) are skipped.
 */
public class IxsatroTask extends UploadTask {

    private final List<Integer> mHeldChunks;
    private final Queue<Integer> mSendBlocks = new LinkedList<Integer>();
    private int mChunk;

    public IxsatroTask(ShareManager shareManager, Video video, List<Integer> chunks) {
        super(shareManager, video);
        mHeldChunks = chunks;
    }

    private int getTotalChunkCount() {
        return (int) ((mFileSize + mChunkSize - 1) / mChunkSize);
    }

    /**
     * A block counts as uploaded when the server holds every chunk of it; the others are noted in
     * upload order.
     */
    @Override
    protected SliceUploadTask.Block getFromUploadedBlocks(int blkIdx) {
        int perBlock = mBlockSize / mChunkSize;
        int last = Math.min((blkIdx + 1) * perBlock, getTotalChunkCount());
        for (int i = blkIdx * perBlock; i < last; i++) {
            if (!mHeldChunks.contains(i)) {
                mSendBlocks.offer(blkIdx);
                return null;
            }
        }
        long length = Math.min(mBlockSize, mFileSize - ((long) mBlockSize) * blkIdx);
        return new SliceUploadTask.Block(blkIdx, "", length, Constants.API_HOST);
    }

    /**
     * No previous result means the first chunk of the next block to send.
     */
    @Override
    protected String getBlkUrl(ChunkUploadCallRet ret) {
        if (ret == null) {
            mChunk = mSendBlocks.poll() * (mBlockSize / mChunkSize);
        } else {
            mChunk++;
        }
        return Constants.API_HOST + "/v2_video/upload_chunk?md5key=" + mShareFile.getVideoId() + "&chunk=" + mChunk
                + "&chunks=" + getTotalChunkCount();
    }

    /**
     * Asks the server to join the chunks. A reply other than result_code 1 becomes a failed
     * CallRet carrying that code.
     */
    @Override
    protected CallRet notifyServer(UploadCallRet ret) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        form.add("md5key", mShareFile.getVideoId());
        form.add("chunks", String.valueOf(getTotalChunkCount()));
        form.add("size", String.valueOf(mFileSize));
        Request request = new Request.Builder().url(Constants.API_HOST + "/v2_video/merge_chunk").post(form.build()).build();
        try {
            Response response = OkHttpUtils.execute(request);
            String body = response.body().string();
            if (!response.isSuccessful()) {
                return new CallRet(response.code(), "", body);
            }
            Result<?> result = new Gson().fromJson(body, Result.class);
            if (result == null || !result.isSuccess()) {
                int code = result == null ? 0 : result.getResult_code();
                return new CallRet(code, "", "merge failed [result_code = " + code + "]");
            }
            return new CallRet(response.code(), "", body);
        } catch (Exception e) {
            LogUtils.w(LogUtils.getStackTraceString(e));
            return new CallRet(0, "", e);
        }
    }
}
