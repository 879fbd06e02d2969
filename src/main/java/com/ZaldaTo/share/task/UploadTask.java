/*
 * Uploads one local video file to a server in fixed-size blocks, sending each block as a run of
 * HTTP POST chunks over OkHttp, and reports progress, completion, pause and failure to
 * ShareManager. startUpload does all the work on the calling thread. initBlocks queues block
 * indexes, and runTask drains the queue one block at a time through uploadNextBlock, uploadBlock,
 * upBlock and uploadChunk, while upload and checkAndRetryUpload send and retry each request. A
 * single InputStreamAt opened in the constructor serves every read and is repositioned under lock
 * for each block. Outcomes flow through a CallBack, by default SimpleCallback, and the volatile
 * mCancel flag stops the work between requests.
 */
package com.ZaldaTo.share.task;

import android.text.TextUtils;

import com.ZaldaTo.common.Video;
import com.ZaldaTo.common.utils.LogUtils;
import com.ZaldaTo.common.utils.OkHttpUtils;
import com.ZaldaTo.share.ShareManager;
import com.qiniu.conf.Conf;
import com.qiniu.resumableio.SliceUploadTask;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.ChunkUploadCallRet;
import com.qiniu.rs.UploadCallRet;
import com.qiniu.utils.Crc32;
import com.qiniu.utils.InputStreamAt;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class UploadTask extends BaseUploadTask
{

    private static final int STHREADEXECUTORNUM = 5;
    private final static boolean IS_SINGLE_THREAD = true;
    /**
     * Set only by cancel and read by runTask, uploadChunk, upload and the callbacks; once set it
     * stays true for the life of the task.
     */
    private volatile boolean mCancel;

    /**
     * Bytes counted as sent so far, including bytes of a block attempt that are taken back if that
     * attempt fails; changed only through addUpLength under lock.
     */
    private volatile long uploadLength = 0;

    /**
     * Block indexes still to send, offered in ascending order by initBlocks and polled one per
     * pass by uploadNextBlock.
     */
    private Queue<Integer> mUploadBlockQueue = new LinkedBlockingQueue<Integer>();

    /**
     * Makes the offset-then-read pair on the shared stream one step, so a read never starts from
     * another block's position, and guards uploadLength.
     */
    private Object lock = new Object(); // 全局锁

    /**
     * Per block index, the bytes of the current attempt already added to uploadLength; upBlock
     * subtracts this on failure and onBlockSuccess drops the entry.
     */
    private final HashMap<Integer, Long> mUploadingBlocks = new HashMap<Integer, Long>();

    /**
     * Blocks the server has confirmed; runTask compares their count with getTotalBlkCount to
     * decide success.
     */
    protected final List<SliceUploadTask.Block> mExistsBlocks = new ArrayList<SliceUploadTask.Block>();
    /**
     * setCallback replaces this, after which the ShareManager notifications made by SimpleCallback
     * are no longer sent.
     */
    private CallBack callback = new SimpleCallback();


    protected long mFileSize;
    /**
     * 4194304 bytes is 4 MiB per block.
     */
    protected int mBlockSize = 4194304;
    protected int mChunkSize = Conf.CHUNK_SIZE;

    /**
     * Running chunk counter across the whole file, used as the index of each chunk request;
     * initBlocks sets it to the first queued block's first chunk and uploadChunk increments it
     * after each successful request.
     */
    private int chunkIndex = 0;

    /**
     * One stream over the video file that every read uses; null when the file was not found, and
     * closed and nulled by SimpleCallback.onSuccess.
     */
    private InputStreamAt orginIsa;

    protected UploadTask(ShareManager shareManager, Video uploadingFile)
    {
        super(shareManager, uploadingFile);
        // A missing file leaves orginIsa null and mFileSize 0, which startUpload reports as
        // failure -2.
        try
        {
            orginIsa = InputStreamAt.fromFile(new File(mShareFile.getVideoUrl()));
            mFileSize = orginIsa.length();
        }
        catch (FileNotFoundException e)
        {
            mFileSize = 0;
        }

    }

    public void setCallback(CallBack callback)
    {
        this.callback = callback;
    }

    /**
     * Only sets the flag. A request already sent is not interrupted, and the work stops at the
     * next isCancelled check in runTask, uploadChunk or upload.
     */
    @Override
    public synchronized void stopUpload()
    {
        cancel();
    }

    @Override
    public void startUpload()
    {
        if (orginIsa == null)
        {
            mShareManager.onUploadFailed(mShareFile.getVideoId(), -2, "orginIsa is null");
        }
        else
        {
            // initBlocks returns only after runTask has finished, so the finally block closes the
            // stream after all reads are done.
            try
            {
                initBlocks();
            }
            catch (IOException e)
            {
                mShareManager.onUploadFailed(mShareFile.getVideoId(), -1, "IO 异常");
            }
            finally
            {
                // SimpleCallback.onSuccess may already have closed and nulled the stream, hence
                // the null check.
                if (orginIsa != null)
                {
                    orginIsa.close();
                }
            }
        }
    }


    public void cancel()
    {
        mCancel = true;
    }


    public boolean isCancelled()
    {
        return mCancel ;
    }

    /**
     * Uploads one queued block per pass. A null result means the queue is drained, and a failed
     * result or an IOException goes to onFailure and ends the loop. Cancellation reports a pause.
     */
    public void runTask()
    {
        while (true)
        {
            if (!isCancelled())
            {
                try
                {
                    CallRet ret = uploadNextBlock();
                    if (ret == null)
                    {
                        break;
                    }
                    else if (!ret.isOk())
                    {
                        LogUtils.d("uploadBlock ret = " + ret.toString());
                        callback.onFailure(ret);
                        break;
                    }
                    LogUtils.d("uploadBlock ret = " + (ret == null ? null : ret.toString()));
                }
                catch (IOException e1)
                {
                    LogUtils.w(LogUtils.getStackTraceString(e1));
                    callback.onFailure(new CallRet(0, "", e1));
                    break;
                }

                try
                {
                    // A 10 ms pause between blocks; an interrupt here is ignored and does not end
                    // the loop.
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                    // do nothing
                }
            }
            else
            {
                // A cancel seen between blocks reports the pause directly rather than through the
                // callback.
                mShareManager.onUploadPaused(mShareFile.getVideoId());
                break;
            }
        }

        // Success needs every block recorded in mExistsBlocks, so a failed block means no success
        // callback. An empty file never reports success here.
        if (mExistsBlocks.size() == getTotalBlkCount() && getTotalBlkCount() > 0)
        {
            callback.onSuccess(null);
        }
    }

    protected SliceUploadTask.Block getFromUploadedBlocks(int blkIdx)
    {
        return null;
    }

    private void initBlocks() throws IOException
    {
        // For example, a 10,000,000-byte file gives (10000000 + 4194303) / 4194304 = 3 blocks, the
        // last one 10000000 - 2 * 4194304 = 1611392 bytes long.
        int totalBlkCount = getTotalBlkCount();

        for (int i = 0; i < totalBlkCount; i++)
        {
            // The long cast keeps mBlockSize * i from overflowing int once i reaches 512, that is,
            // for files of 2 GiB or more.
            int blkLength = (int) Math.min(mBlockSize, mFileSize - ((long) mBlockSize) * i);
            // In this class it returns null, so every block goes to the queue.
            SliceUploadTask.Block blk = getFromUploadedBlocks(i);
            if (blk != null)
            {
                synchronized (lock)
                {
                    mExistsBlocks.add(blk);
                }
                addUpLength(blkLength);
            }
            else
            {
                mUploadBlockQueue.offer(i);
            }
        }
        int needUploadBlockCounts = totalBlkCount - mExistsBlocks.size();
        LogUtils.i("UploadBlockQueue = " + mUploadBlockQueue + ", needUploadBlockCounts = " + needUploadBlockCounts);
        // An empty file has zero blocks and so reports success here without sending any request.
        if (needUploadBlockCounts == 0 || mExistsBlocks.size() == totalBlkCount)
        {
            callback.onSuccess(null);
        }
        else
        {
            int maxThreads = 1;
            // The queue is non-empty here because at least one block still needs uploading, so
            // peek does not return null. The running index starts at that block's first chunk.
            chunkIndex = mUploadBlockQueue.peek() * (mBlockSize / mChunkSize);
            LogUtils.i("QN maxThreads = " + maxThreads);
            runTask();
        }
    }

    private CallRet uploadNextBlock() throws IOException
    {
        CallRet ret = null;
        if (orginIsa != null)
        {
            // A null poll means the queue is drained, and runTask then stops; a null stream also
            // returns null.
            Integer blkIndex = mUploadBlockQueue.poll();
            if (null != blkIndex)
            {
                int blkLength = (int) Math.min(mBlockSize, mFileSize - ((long) blkIndex) * mBlockSize);
                InputStreamAt.Input data;
                synchronized (lock)
                {
                    // For example, block 2 is read from byte 2 * 4194304 = 8388608.
                    orginIsa.setOffset(((long) mBlockSize) * blkIndex);
                    data = orginIsa.readNext(blkLength);
                }
                ret = uploadBlock(data, blkIndex, blkLength);
            }
        }
        return ret;
    }

    private CallRet uploadBlock(InputStreamAt.Input data, int index, int blkLength) throws IOException
    {
        // A result with status 701 may be retried up to Conf.CHUNK_TRY_TIMES more times.
        ChunkUploadCallRet chunkRet = upBlock(index, blkLength, data, Conf.CHUNK_TRY_TIMES);

        if (chunkRet.isOk())
        {
            // The block records its index, the ctx and host from the last chunk result, and its
            // length.
            SliceUploadTask.Block nblk = new SliceUploadTask.Block(index, chunkRet.getCtx(), blkLength, chunkRet.getHost());
            callback.onBlockSuccess(nblk);
        }
        return chunkRet;
    }

    /**
     * The parameter chunkIndex holds the block index here and hides the field of the same name. A
     * failed attempt removes its bytes from the progress total. Only status 701 re-reads the block
     * and retries, with time counting down and each attempt starting a fresh tally.
     */
    private ChunkUploadCallRet upBlock(int chunkIndex, int blkLength, InputStreamAt.Input data, int time) throws IOException
    {
        // counts this attempt's bytes for the rollback below
        mUploadingBlocks.put(chunkIndex, 0L);
        ChunkUploadCallRet chunkRet = uploadChunk(chunkIndex, data, blkLength);
        if (!chunkRet.isOk())
        {
            Integer blkIdx = chunkIndex;
            if (mUploadingBlocks.containsKey(blkIdx))
            {
                addUpLength(-mUploadingBlocks.get(blkIdx));
            }
            if (chunkRet.getStatusCode() == 701)
            {
                if (time > 0)
                {
                    // the first try consumed data: the retry reads the block again
                    synchronized (lock)
                    {
                        orginIsa.setOffset(((long) mBlockSize) * chunkIndex);
                        data = orginIsa.readNext(blkLength);
                    }
                    chunkRet = upBlock(chunkIndex, blkLength, data, time - 1);
                }
            }
        }

        return chunkRet;
    }

    /**
     * Negative amounts lower the total, as upBlock uses on failure; every change is reported
     * through onProcess as bytes so far over mFileSize.
     */
    private void addUpLength(long addNum)
    {
        synchronized (lock)
        {
            uploadLength += addNum;
        }
        callback.onProcess(uploadLength, mFileSize);
    }

    /**
     * The bytes go into the block's in-flight tally only while upBlock is tracking that block, but
     * they are always added to the total.
     */
    private void addContentLength(int blockIndex, int chunkSize)
    {
        Integer blkIdx = blockIndex;
        if (mUploadingBlocks.containsKey(blkIdx))
        {
            long old = mUploadingBlocks.get(blkIdx).longValue();
            mUploadingBlocks.put(blkIdx, chunkSize + old);
        }
        addUpLength(chunkSize);
    }

    /**
     * Reads the block's chunks in order from blkData. When getMkblkUrl gives a URL, the first
     * min(blkLength, mChunkSize) bytes go there to open the block, and each later chunk is posted
     * to the URL getBlkUrl builds from the previous result. With the empty URL this class returns,
     * that step is skipped and firstChunk stays 0.
     */
    ChunkUploadCallRet uploadChunk(int blockIndex, InputStreamAt.Input blkData, int blkLength) throws IOException
    {
        // first get makeblk sz
        int firstChunk = 0;
        int size = Math.min(blkLength, mChunkSize);

        String mkblkUrl = getMkblkUrl(blkLength);
        ChunkUploadCallRet ret = null;
        if (!TextUtils.isEmpty(mkblkUrl))
        {
            firstChunk = size;
            ret = uploadMkblk(mkblkUrl, blkLength, blkData.readNext(size));
            // 如果失败直接返回
            if (!ret.isOk())
            {
                return ret;
            }
            addContentLength(blockIndex, size);
            chunkIndex++;
        }

        if (blkLength > firstChunk)
        {

            // Ceiling division. If mChunkSize were 262144, a 1,000,000-byte block with a
            // 262144-byte first chunk leaves 737856 bytes, giving (737856 + 262143) / 262144 = 3
            // chunks; the last starts at offset 786432 and is 213568 bytes long.
            int chunkCount = (blkLength - firstChunk + mChunkSize - 1) / mChunkSize;
            for (int i = 0; i < chunkCount; i++)
            {
                if (isCancelled())
                {
                    // Status -1 is what onFailure turns into a pause.
                    ret = new ChunkUploadCallRet(-1, "", Conf.PROCESS_MSG);
                    return ret;
                }

                int offset = mChunkSize * i + firstChunk;
                int length = Math.min(blkLength - offset, mChunkSize);

                // ret is null for the first chunk when no mkblk step ran.
                ret = uploadChunk(chunkIndex, ret, blkData.readNext(length));
                // 如果失败直接返回
                if (!ret.isOk())
                {
                    return ret;
                }

                chunkIndex++;
                addContentLength(blockIndex, length);
            }
        }

        return ret;
    }

    private ChunkUploadCallRet uploadMkblk(String url, long blkLength, byte[] first)
    {
        return uploadMkblk(url, blkLength, first, Conf.CHUNK_TRY_TIMES);
    }

    private ChunkUploadCallRet uploadMkblk(String url, long blkLength, byte[] first, int time)
    {
        // Index -1 marks the mkblk request.
        return upload(-1, url, first, time);
    }

    private ChunkUploadCallRet uploadChunk(int chunkIndex, ChunkUploadCallRet ret, byte[] subSeg)
    {
        return upload(chunkIndex, getBlkUrl(ret), subSeg, Conf.CHUNK_TRY_TIMES);
    }

    /**
     * Every attempt, retries included, first checks cancellation (status -1) and then network
     * permission (status -4). Any exception becomes status -1 when cancelled and 0 otherwise;
     * needPutRetry does not retry 0.
     */
    protected ChunkUploadCallRet upload(int index, String url, byte[] chunkData, int time)
    {
        ChunkUploadCallRet ret;
        try
        {
            if (isCancelled())
            {
                time = time - Conf.CHUNK_TRY_TIMES * 2;
                ret = new ChunkUploadCallRet(-1, "", Conf.PROCESS_MSG);
            }
            else if (!mShareManager.checkNetwork(mShareFile.getVideoId()))
            {
                ret = new ChunkUploadCallRet(-4, "", "SHARE_NETWORK_NOT_ALLOW_UPLOAD");
            }
            else
            {
                RequestBody body = buildHttpBody(index, chunkData);
                Request.Builder builder = new Request.Builder()
                        .url(url)
                        .post(body);
                setHeaders(builder);
                Request request = builder.build();
                Response response = OkHttpUtils.execute(request);
                ret = new ChunkUploadCallRet(handleResult(response));
                ret = checkAndRetryUpload(index, url, chunkData, time, ret);
            }
        }
        catch (Exception e)
        {
            ret = new ChunkUploadCallRet(isCancelled() ? (-1) : 0, e);
        }
        return ret;
    }

    protected RequestBody buildHttpBody(int index, byte[] chunkData)
    {
        return RequestBody.create(OkHttpUtils.STREAM, chunkData);
    }

    /**
     * If reading fails, the result has status 0 and keeps any request id already read.
     */
    public CallRet handleResult(Response res)
    {
        String reqId = null;
        CallRet ret;
        try
        {
            int statusCode = res.code();
            reqId = res.header("X-Reqid");
            String response = res.body().string();
            ret = new CallRet(statusCode, reqId, response);
        }
        catch (Exception e)
        {
            ret = new CallRet(0, reqId, e);
        }

        return ret;
    }

    /**
     * getHeader returns null in this class, so no headers are added.
     */
    protected void setHeaders(Request.Builder post)
    {
        Map<String, String> headers = getHeader();
        if (headers == null || headers.isEmpty())
        {
            return;
        }
        for (String k : headers.keySet())
        {
            post = post.addHeader(k, headers.get(k));
        }
    }

    protected Map<String, String> getHeader()
    {

        return null;
    }

    /**
     * A failure is retried only for codes needPutRetry accepts. A success whose CRC32 does not
     * validate is retried, or becomes status 0 once no tries remain. Each retry passes time - 1,
     * so an attempt with time 0 is the last.
     */
    private ChunkUploadCallRet checkAndRetryUpload(int index, String url, byte[] chunkData, int time, ChunkUploadCallRet ret)
            throws IOException
    {
        if (!ret.isOk())
        {
            if (time > 0 && needPutRetry(ret))
            {
                ret = upload(index, url, chunkData, time - 1);
            }
        }
        else
        {
            long crc32 = Crc32.calc(chunkData);
            if (!validateCrc32(ret, crc32))
            {
                if (time > 0)
                {
                    ret = upload(index, url, chunkData, time - 1);
                }
                else
                {
                    ret = new ChunkUploadCallRet(0, "", "local's crc32 do not match.");
                }
            }
        }

        return ret;
    }

    /**
     * In this class every result is accepted, so the CRC32 branch never retries.
     */
    protected boolean validateCrc32(ChunkUploadCallRet ret, long crc32)
    {

        return true;

    }

    private boolean needPutRetry(ChunkUploadCallRet ret)
    {

        // For example, 503 / 100 = 5 is retried and 404 / 100 = 4 is not.
        return ret.getStatusCode() == 406 || ret.getStatusCode() == 996 || (ret.getStatusCode() / 100) == 5;
    }

    protected String getBlkUrl(ChunkUploadCallRet ret)
    {
        return "";
    }

    protected String getMkblkUrl(long blkLength)
    {
        return "";
    }

    protected class SimpleResult
    {
        private String result;

        public String getResult()
        {
            return result;
        }

        public void setResult(String result)
        {
            this.result = result;
        }
    }

    protected int getTotalBlkCount()
    {
        // Ceiling division: exactly 4194304 bytes gives 1 block, one byte more gives 2, and 0
        // bytes gives 0.
        return (int) ((mFileSize + mBlockSize - 1) / mBlockSize);
    }

    protected CallRet notifyServer(UploadCallRet ret)
    {
        return null;
    }


    class SimpleCallback extends CallBack
    {

        @Override
        public void  onProcess(long current, long total)
        {
            if (!isCancelled())
            {
                // For example, 1611392 of 10000000 bytes reports 16.11392 percent; nothing is
                // reported once cancelled.
                mShareManager.onUploadProgress(mShareFile.getVideoId(), current * 100.0f/ total);
            }
        }


        @Override
        public void onSuccess(UploadCallRet ret)
        {
            if (orginIsa != null)
            {
                orginIsa.close();
                orginIsa = null;
            }
            // Completion is reported only when notifyServer returns an OK result; the null it
            // returns in this class reports failure -1 with an empty message.
            CallRet rs = notifyServer(ret);
            String videoId = mShareFile.getVideoId();
            if (rs != null && rs.isOk())
            {
                mShareManager.onUploadCompleted(videoId);
            }
            else
            {
                mShareManager.onUploadFailed(videoId, rs == null ? -1 : rs.getStatusCode(), rs == null ? "" : rs.toString());
            }
        }

        public void onBlockSuccess(SliceUploadTask.Block blk)
        {
            super.onBlockSuccess(blk);
            // The in-flight tally is dropped because this block's bytes are now final.
            mExistsBlocks.add(blk);
            Integer blkIdx = blk.getIdx();
            LogUtils.d("onBlockSuccess blk = " + blkIdx);
            if (mUploadingBlocks.containsKey(blkIdx))
            {
                mUploadingBlocks.remove(blkIdx);
            }
        }

        @Override
        public void onFailure(CallRet ret)
        {

            String videoId = mShareFile.getVideoId();
            // While not cancelled, -4 (network not allowed) is passed on and every other code
            // becomes -1, then cancel marks the task stopped. Once cancelled, -1, the code
            // cancellation produces, means a pause; any other code is a failure.
            if (!isCancelled())
            {
                if (ret.getStatusCode() == -4)
                {
                    mShareManager.onUploadFailed(videoId, -4,
                            ret == null ? "" : ret.toString());
                }
                else
                {
                    mShareManager.onUploadFailed(videoId, -1,
                            ret == null ? "" : ret.toString());
                }
                cancel();
            }
            else if (-1 == ret.getStatusCode())
            {
                mShareManager.onUploadPaused(videoId);
            }
            else
            {
                mShareManager.onUploadFailed(videoId, -1,
                        ret == null ? "" : ret.toString());
            }
        }
    }
}
