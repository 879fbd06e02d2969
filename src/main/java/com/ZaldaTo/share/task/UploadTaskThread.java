/*
 * Runs a worker thread that takes queued videos one at a time and uploads each before taking the
 * next. For each video, startTask checks network permission and whether ShareManager already
 * reports the video as uploading, then asks the server for upload info with a form POST. Depending
 * on the result code, it reports completion at once, starts an IxsatroTask or QiNiuTask chosen by
 * the server's switch, or reports failure. task.startUpload blocks this thread until the upload
 * ends, so videos go through in sequence. quitTask sets mIsQuit and interrupts the thread to end
 * the loop.
 */
package com.ZaldaTo.share.task;

import android.content.Context;
import android.text.TextUtils;

import com.ZaldaTo.common.Constants;
import com.ZaldaTo.common.Metadata;
import com.ZaldaTo.common.MetadataMap;
import com.ZaldaTo.common.RecException;
import com.ZaldaTo.common.Video;
import com.ZaldaTo.common.utils.LogUtils;
import com.ZaldaTo.common.utils.OkHttpUtils;
import com.ZaldaTo.common.utils.PreferencesUtils;
import com.ZaldaTo.core.Authorizer;
import com.ZaldaTo.core.RecPlay;
import com.ZaldaTo.share.ShareManager;
import com.ZaldaTo.share.UploadInfoResult;
import com.google.gson.Gson;
import com.qiniu.conf.Conf;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class UploadTaskThread extends Thread
{
    private static final String TAG = "UploadTaskThread";
    /**
     * Shared with whatever enqueues videos; take blocks this thread until one arrives.
     */
    private LinkedBlockingQueue<Video> taskQueue = null;
    private ShareManager mShareManager = null;
    private Context mContext = null;
    /**
     * Written by quitTask from another thread, hence volatile.
     */
    private volatile boolean mIsQuit = false;
    private Authorizer mAuthorizer;

    public UploadTaskThread(ShareManager shareManager, LinkedBlockingQueue<Video> taskQueue,Authorizer authorizer){
        this.taskQueue = taskQueue;
        this.mShareManager = shareManager;
        this.mContext = shareManager.getContext();
        this.mAuthorizer = authorizer;
        mIsQuit = false;
    }

    @Override
    public synchronized void run() {
        while(!mIsQuit){
            try {
                // startTask blocks until the upload ends, so the next video is taken only after
                // this one finishes.
                Video fileInFo = taskQueue.take();

                //阻塞上传
                try {
                    startTask(fileInFo);
                } catch (RuntimeException e) {
                    // the worker stays alive for the next queued video
                    LogUtils.w(LogUtils.getStackTraceString(e));
                    mShareManager.onUploadFailed(fileInFo.getVideoId(), -1, "SHARE_FAILED_UNKNOWN[" + e + "]");
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                // Only an interrupt sent after mIsQuit is set ends the loop. Any other interrupt
                // is logged and the wait resumes. A quit whose interrupt an upload swallowed ends
                // the loop once that upload returns.
                if(mIsQuit) break;
            }
        }
    }

    protected class UploadConfig
    {
        /**
         * 0 selects IxsatroTask; any other value selects QiNiuTask with token.
         */
        public int uploadSwitch = 0;
        public String token;
    }

    public void pausePublishVideo(){
    }

    public boolean isUploading(){
        // Reports false whatever is running.
        return false;
    }
    /**
     * The checks run in order. Network refusal fails with -4. A video ShareManager already reports
     * as uploading is skipped with no callback. A missing user triggers initAuthorizer, and a
     * RecException from it is only logged before the upload goes on.
     */
    public void startTask(Video fileInfo) {
        String videoId = fileInfo.getVideoId();
        if (!mShareManager.checkNetwork(videoId)) {
            mShareManager.onUploadFailed(videoId, -4, "SHARE_NETWORK_NOT_ALLOW_UPLOAD");
        } else if (!mShareManager.isUploading(videoId)) {
            if (mAuthorizer.getUser() == null)
            {
                try
                {
                    mAuthorizer.initAuthorizer();
                }
                catch (RecException e)
                {
                    e.printStackTrace();
                }
            }
            mShareManager.onUploadPreparing(videoId);
            UploadInfoResult uploadInfo = getFileUploadInfo(fileInfo);
            int result_code = uploadInfo.getResult_code();
            String shareUrl = getShareUrl(fileInfo);
            LogUtils.d(TAG,"startTask : videoId=" + videoId+"      getFileUploadInfo->result_code="+result_code);
            // 1061 reports prepared and completed without uploading, and 1 starts an upload. Any
            // other code, including -1 from a failed parse, is reported as a failure carrying that
            // code.
            if (result_code == 1061)
            {
                mShareManager.onUploadPrepared(videoId, shareUrl);
                mShareManager.onUploadCompleted(videoId);
            }else if (result_code == 1) {
                mShareManager.onUploadPrepared(videoId, shareUrl);
                UploadConfig conf = new UploadConfig();
                conf.uploadSwitch = uploadInfo.useQiniu();
                conf.token = uploadInfo.getQiniuToken();
                // Checked again; if the video now reports uploading, nothing starts and no
                // callback follows onUploadPrepared.
                if (!mShareManager.isUploading(videoId)) {
                    ArrayList<String> filePartList = uploadInfo.getChunks();
                    //1,发起分享视频
                    mShareManager.onUploadStarted(fileInfo.getVideoId());
                    BaseUploadTask task = createUploadTask(fileInfo, filePartList, conf);
                    // Registered before startUpload, which runs the whole upload on this thread.
                    mShareManager.getUploadTaskMaps().put(videoId, task);
                    task.startUpload();
                }
            } else {
                mShareManager.onUploadFailed(videoId, result_code, "SHARE_FAILED_UNKNOWN[result_code = " + result_code + "]");
            }
        }
    }

    private String getShareUrl(Video shareFileInfo){
        // For example, video id abc gives SHARE_HOST followed by /video/play/abc.
        return Constants.SHARE_HOST +"/video/play/" + shareFileInfo.getVideoId();
    }

    /**
     * Switch 0 builds a IxsatroTask from the chunk numbers, and parseInt throws on any
     * non-numeric entry. Any other value builds a QiNiuTask with the token. A null list becomes
     * empty.
     */
    private BaseUploadTask createUploadTask(Video uploadingFile, List<String> list, UploadConfig config) {
        BaseUploadTask uploadTask;

        if (config.uploadSwitch == 0)
        {
            List<Integer> newList = new ArrayList<Integer>();
            if (list != null)
            {

                for (String s : list)
                {
                    newList.add(Integer.parseInt(s));
                }
            }
            uploadTask = new IxsatroTask(mShareManager, uploadingFile, newList);
        }
        else
        {
            uploadTask = new QiNiuTask(mShareManager, uploadingFile, config.token);
        }
        return uploadTask;
    }

    public void quitTask() {
        mIsQuit = true;
        // The flag is set before the interrupt, so the handler in run sees it and leaves the loop.
        this.interrupt();
    }

    private int getTotalPartsCount(long size) {
        // Ceiling division: a size of 2.5 chunks gives 3 parts, and size 0 gives 0.
        return (int) ((Conf.CHUNK_SIZE + size - 1) / Conf.CHUNK_SIZE);
    }

    private UploadInfoResult getFileUploadInfo(Video shareFileInfo) {
        File file = new File(shareFileInfo.getVideoUrl());
        // File.length gives 0 for a missing file, so size and chunks are then sent as 0.
        long size = file.length();
        String md5 = shareFileInfo.getVideoId();

        FormEncodingBuilder formBuilder = new FormEncodingBuilder();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("name", file.getName());
        map.put("size", String.valueOf(size));
        map.put("chunks", String.valueOf(getTotalPartsCount(size)));
        map.put("uid", String.valueOf(shareFileInfo.getOwnerId()));
        map.put("title", String.valueOf(shareFileInfo.getVideoTitle()));
        map.put("content", String.valueOf(shareFileInfo.getVideoDesc()));
        // md5key carries the video id. cid is left out when it is "0", tags split on commas go to
        // addParams separately, and metadata is the JSON of the list stored for this id, or an
        // empty string.
        map.put("md5key", md5);
        if (!"0".equals(shareFileInfo.getCid()))
        {
            map.put("cid", shareFileInfo.getCid());
        }
        String videoTagsStr = shareFileInfo.getTag();
        String[] videoTags = null;
        if (!TextUtils.isEmpty(videoTagsStr))
        {
            videoTags = videoTagsStr.split(",");
        }
        map.put("app_id", PreferencesUtils.getString(mContext, "appId"));
        String metadata = "";
        List<Metadata> metadatas = MetadataMap.getMap(RecPlay.context.getPackageName()).get(md5);
        if (metadatas != null && metadatas.size() > 0) {
            metadata = new Gson().toJson(metadatas);
        }
        map.put("metadata", metadata);
        OkHttpUtils.addParams(mContext, formBuilder, map, videoTags);
        String url = Constants.API_HOST + "/v2_video/get_chunk?ysx_api_version=2.0";
        RequestBody requestBody = formBuilder.build();
        Request request = new Request.Builder().url(url).post(requestBody).build();

        UploadInfoResult result = new UploadInfoResult();
        try {
            Response response = OkHttpUtils.execute(request);
            try {
                LogUtils.d("response == " + response.code());
                // A non-2xx reply closes the body and returns a default UploadInfoResult, as does
                // an IOException from execute; a failure while reading or parsing sets result_code
                // to -1.
                if (response.isSuccessful()) {
                    result = OkHttpUtils.fromResponse(response, UploadInfoResult.class, true);
                } else {
                    response.body().close();
                }
            } catch (Exception e) {
                result = new UploadInfoResult();
                result.setResult_code(-1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

}
