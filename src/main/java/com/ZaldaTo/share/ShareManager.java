/*
 * Coordinates video uploads. publishVideo and resumePublishVideo pass videos to startShare, which
 * offers them to an unbounded queue. The three UploadTaskThread workers are each given this
 * manager, the queue and the authorizer. initialize must run first, because it creates that queue
 * and starts the threads. The SharerListener callbacks remove the video's entry from the task map
 * on failure, completion and pause, and pass each event on to every registered listener. No code
 * here adds entries to the task map; the map is exposed through getUploadTaskMaps. isUploading
 * checks the database status, the queue and the task map together, so startShare does not queue a
 * video twice.
 */
package com.ZaldaTo.share;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

import com.ZaldaTo.common.Constants;
import com.ZaldaTo.common.Video;
import com.ZaldaTo.common.utils.AndroidUtils;
import com.ZaldaTo.common.utils.LogUtils;
import com.ZaldaTo.common.utils.MD5Utils;
import com.ZaldaTo.common.utils.PreferencesUtils;
import com.ZaldaTo.common.utils.StatUtils;
import com.ZaldaTo.core.Authorizer;
import com.ZaldaTo.core.IShare;
import com.ZaldaTo.core.RecPlay;
import com.ZaldaTo.core.SdkDbManager;
import com.ZaldaTo.share.task.BaseUploadTask;
import com.ZaldaTo.share.task.UploadTaskThread;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 分享管理
 * 
 */
public abstract class ShareManager extends IShare
		implements
			RecPlay.Sharer.SharerListener {

	/**
	 * The instance is created on the first getShareManager call. Later calls return it and ignore
	 * their arguments.
	 */
	private static ShareManager manager;

	/**
	 * A copy-on-write list lets the callbacks loop over listeners while other threads add or
	 * remove them.
	 */
	private List<RecPlay.Sharer.SharerListener> shareListeners = new CopyOnWriteArrayList<RecPlay.Sharer.SharerListener>();
	protected Context mContext;
	private Authorizer mAuthorizer;

	// 上传信息
	private Map<String, BaseUploadTask> mUploadTaskMaps = new ConcurrentHashMap<String, BaseUploadTask>();
	protected SdkDbManager mSdkDbManager;
	/**
	 * This stays null until initialize runs. startShare, pausePublishVideo and removeVideo use it
	 * without a null check.
	 */
	private LinkedBlockingQueue<Video> mQueue = null;
	private final int THREAD_NUM = 3;
	private UploadTaskThread[] threads = new UploadTaskThread[THREAD_NUM];
	private PowerManager.WakeLock mShareWakeLock;

	protected static IShare getInstance(Context context, Authorizer authorizer,
			SdkDbManager sdkDbManager) {
		return getShareManager(context, authorizer, sdkDbManager);
	}
	
	protected ShareManager(Context context, Authorizer authorizer,
			SdkDbManager sdkDbManager) {
		// Any exception from starting UploadService is only logged, so the manager is still built.
		mContext = context;
		mAuthorizer = authorizer;
		mSdkDbManager = sdkDbManager;
		try {
			context.startService(new Intent(context, UploadService.class));
		} catch (Exception e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		}
		LogUtils.i("create or updata video db!");
	}

	protected static ShareManager getShareManager(Context context,
			Authorizer authorizer, SdkDbManager sdkDbManager) {
		if (manager == null) {
			manager = new SdkShareV2Manager(context, authorizer, sdkDbManager);
		}

		return manager;
	}

	@Override
	protected abstract int getVideoStatus(String videoId);

	@Override
	protected void initialize() {
		LogUtils.d("Manager initialize");
		// The queue and workers must exist before a publish can offer to the queue. The wake lock
		// is only created here, not acquired.
		initTask(mAuthorizer);
		startWakeLock(mContext);
	}

	@Override
	protected void addShareListener(RecPlay.Sharer.SharerListener shareListener) {
		// Duplicates are ignored, so a listener added twice is called once per event.
		if (!shareListeners.contains(shareListener)) {
			shareListeners.add(shareListener);
		}
	}

	@Override
	protected void removeShareListener(RecPlay.Sharer.SharerListener shareListener) {
		if (!shareListeners.isEmpty() && shareListeners.contains(shareListener)) {
			shareListeners.remove(shareListener);
		}
	}

	@Override
	protected String publishVideo(String videoPath, String title,
			String description, String cid, String tag, String tagName) {
		// The lookup goes through RecPlay's database manager by file path. A new Video gets its id
		// from MD5Utils.getFileMd5 of the path.
		Video video = RecPlay.getSdkDbManager()
				.getVideoInfoWithPath(videoPath);

		if (video == null) {
			video = new Video();
			String videoId = MD5Utils.getFileMd5(videoPath);
			video.setVideoId(videoId);
			File videoFile = new File(videoPath);
			// A missing file gets an empty name, and startShare then reports failure -2 for it.
			video.setVideoName((videoFile.exists() ? videoFile.getName() : ""));
			video.setVideoUrl(videoPath);
		}

		video.setVideoTitle(title);
		video.setVideoDesc(description);
		video.setCid(cid);
		video.setTag(tag);

		// The title, description, cid and tag are saved by video id before startShare runs, even
		// if startShare then fails.
		mSdkDbManager.updateDbBeforeUpload(title, description,video.getVideoId(), cid, tag, tagName);

		startShare(video);
		// The id is returned whether startShare queued the video, completed it at once, or failed
		// it.
		return video.getVideoId();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * 如果传入的videoId不为空，则停止该视频正在上传的任务，或将其从未开始上传的队列中移除；
	 * 如果传入的videoId为空，则清空等待队列并停止所有正在上传的任务；
	 */
	@Override
	protected void pausePublishVideo(String videoId) {
		if (TextUtils.isEmpty(videoId)) {
			// the waiting videos are told paused, as one paused by its id is
			for (Video queued : mQueue) {
				// remove returns false when a worker has already taken the video, so only videos
				// still waiting are reset and reported paused.
				if (mQueue.remove(queued)) {
					mSdkDbManager.updataVideoStatus(queued.getVideoId(), ShareType.UNKNOW.value());
					onUploadPaused(queued.getVideoId());
				}
			}
			// Anything offered while the loop ran is cleared without a status change or a
			// callback.
			clearLinkedBlockingQueue();
			// Running tasks are told to stop, but their map entries are left in place here.
			for (BaseUploadTask task : mUploadTaskMaps.values()) {
				task.stopUpload();
			}
		} else {
			Video videoInfo = RecPlay.Sharer.getVideoInfo(videoId);
			// 已经在上传中，停止上传
			BaseUploadTask uploadTask = mUploadTaskMaps.get(videoId);
			// A running task is stopped and its entry removed straight away, with no status write
			// or callback here.
			if (uploadTask != null) {
				uploadTask.stopUpload();
				mUploadTaskMaps.remove(videoId);
			} else {
				// Only a video in PREING that is still in the queue is reset to UNKNOW and
				// reported. A PREING video that a worker has taken but that has no task entry yet
				// is left alone.
				if (videoInfo != null && videoInfo.getShareType() == ShareType.PREING.value()
						&& removeVideo(videoId)) {
					mSdkDbManager.updataVideoStatus(videoInfo.getVideoId(),
							ShareType.UNKNOW.value());
					onUploadPaused(videoId);
				}
			}
		}
	}

	@Override
	protected void resumePublishVideo(String videoId) {
		if (TextUtils.isEmpty(videoId)) {
			// An empty id resumes every unfinished video from the database that is neither in the
			// task map nor reported as uploading.
			List<Video> unFinishedList = getUnFinishedFileList();

			if (unFinishedList != null) {
				for (Video video : unFinishedList) {
					String id = video.getVideoId();
					if (!mUploadTaskMaps.containsKey(id)
							&& !isUploading(id)) {
							startShare(video);
						}
				}
			}
		} else {
			// A single id is resumed only when its database row exists.
			if (!mUploadTaskMaps.containsKey(videoId) && !isUploading(videoId)) {
				Video video = mSdkDbManager.getVideoInfo(videoId);
				if (video != null) {
					LogUtils.d("test","shareFileInfo tag == " +video.getTag());
					startShare(video);
				}
			}
		}
	}

	@Override
	protected List<Video> getUnFinishedFileList() {
		List<Video> list = null;

		if (mSdkDbManager != null) {
			list = mSdkDbManager.getUnFinishVideoList();
		}

		return list;
	}

	@Override
	public boolean isUploading(String videoId) {
		boolean flag = false;

		// The status check comes first: ERROR, FINISH or UNKNOW returns false even if the queue or
		// the task map still holds the id. The other statuses count only if the id is queued or
		// has a task.
		int status = getVideoStatus(videoId);
		LogUtils.d("test","videoId == " + videoId + ", status == " + status);
		if (status == ShareType.ERROR.value()
				|| status == ShareType.FINISH.value()
				|| status == ShareType.UNKNOW.value()) {
			flag = false;
			LogUtils.d("test","uploading == " + flag);
			return flag;
		}
		if (mQueue != null) {
			for (Video queued : mQueue) {
				if (queued.getVideoId().equals(videoId)) {
					return true;
				}
			}
		}
		// A video still waiting in the queue counts, as does a registered task.
		if (((mUploadTaskMaps != null) && mUploadTaskMaps.containsKey(videoId))) {
			flag = true;
		} else {
			flag = false;
		}
		LogUtils.d("test","uploading == " + flag);
		return flag;
	}
	
	@Override
	protected void release() {
		// Workers are told to quit before the wake lock is released. Items still in the queue are
		// not cleared.
		clearTasks();
		releaseWakeMode();
	}

	/**
	 * 开始分享
	 */
	protected boolean startShare(Video video) {
		String videoId = video.getVideoId();
		String videoPath = video.getVideoUrl();

		// Both an empty path and a file that does not exist are reported as error -2 and nothing
		// is queued.
		if (TextUtils.isEmpty(videoPath)) {
			onUploadFailed(videoId, -2, "SHARE_FILE_NOT_EXISTS");
			return false;
		} else {
			File shareFile = new File(videoPath);
			if (!shareFile.exists()) {
				onUploadFailed(videoId, -2, "SHARE_FILE_NOT_EXISTS");
				return false;
			}
		}

		/*
		 * 控制相同视频的上传： 已经分享完成的视频直接回调完成，不需要上传视频文件
		 */
		Video shareFile = mSdkDbManager.getVideoInfo(video.getVideoId());

		// A video already finished is not uploaded again: listeners get prepared with the stored
		// url and then completed, and nothing is queued.
		if (shareFile != null && shareFile.getShareType() == ShareType.FINISH.value()) {
			String shareUrl = shareFile.getVideoShareUrl();
			onUploadPrepared(videoId, shareUrl);
			onUploadCompleted(videoId);
			return true;
		}
		/*
		 * 控制相同视频的上传： 正在分享的视频直接返回
		 */
		if (isUploading(videoId)) {
			return true;
		}
		// The authorizer must have a current user at this point.
		video.setOwnerId(mAuthorizer.getUser().getUid());
		// Status and the callback come before the video is queued: an upload thread that fails it
		// at once must not have its ERROR overwritten by PREING. The queue is unbounded.
		mSdkDbManager.updataVideoStatus(video.getVideoId(),ShareType.PREING.value());
		onUploadPreparing(video.getVideoId());
		// The queue is unbounded, so offer always succeeds and the method returns true.
		mQueue.offer(video);
		return true;
	}

	@Override
	public void onUploadFailed(String videoId, int errorCode, String errorMsg) {
		LogUtils.e("onUploadFailed videoId = " + videoId + ", errorCode = "
				+ errorCode + ", errorMsg = " + errorMsg);

		// Dropping the task means isUploading returns false, so the video can be started again.
		// A file that is missing has no id (null), and no task.
		if (videoId != null && mUploadTaskMaps.containsKey(videoId)) {
			mUploadTaskMaps.remove(videoId);
		}

		if (shareListeners != null) {
			for (RecPlay.Sharer.SharerListener listener : shareListeners) {
				if (listener != null) {
					listener.onUploadFailed(videoId, errorCode, errorMsg);
				}
			}
		}
		// A statistics event is recorded for every failure, including a missing file found before
		// anything was queued.
		StatUtils.onEvent(mContext, "RecPlay_Num_of_Upload_Failed", "Num_of_Upload_Failed");
	}

	@Override
	public void onUploadPreparing(String videoId) {
		LogUtils.d("onUploadPreparing videoId = " + videoId);

		if (shareListeners != null) {
			for (RecPlay.Sharer.SharerListener listener : shareListeners) {
				if (listener != null) {
					listener.onUploadPreparing(videoId);
				}
			}
		}
	}

	@Override
	public void onUploadPrepared(String videoId, String url) {
		LogUtils.d("onUploadPrepared videoId = " + videoId + " , url = " + url);
		
		if (shareListeners != null) {
			for (RecPlay.Sharer.SharerListener listener : shareListeners) {
				if (listener != null) {
					listener.onUploadPrepared(videoId, url);
				}
			}
		}
	}

	@Override
	public void onUploadProgress(String videoId, float progress) {
		// 保存上传的进度
		LogUtils.d("onUploadProgress videoId = " + videoId
				+ " , progress = " + progress);
		// Progress is cut to an int before it is stored: 42.9 becomes 42, while listeners still
		// get 42.9.
		mSdkDbManager.updateDbWithUpload(videoId, (int) progress);
		
		if (shareListeners != null) {
			for (RecPlay.Sharer.SharerListener listener : shareListeners) {
				if (listener != null) {
					listener.onUploadProgress(videoId, progress);
				}
			}
		}
	}

	@Override
	public void onUploadStarted(String videoId) {
		LogUtils.d("onUploadStarted videoId = " + videoId);

		if (shareListeners != null) {
			for (RecPlay.Sharer.SharerListener listener : shareListeners) {
				if (listener != null) {
					listener.onUploadStarted(videoId);
				}
			}
		}
	}

	@Override
	public void onUploadCompleted(String videoId) {
		LogUtils.d("test","SM : onUploadCompleted");
		LogUtils.i("onUploadCompleted videoId = " + videoId);
		// As on failure and pause, so a later publish of this id is not taken for a running one.
		if (mUploadTaskMaps.containsKey(videoId)) {
			mUploadTaskMaps.remove(videoId);
		}

		if (shareListeners != null) {
			for (RecPlay.Sharer.SharerListener listener : shareListeners) {
				if (listener != null) {
					listener.onUploadCompleted(videoId);
				}
			}
		}
	}

	@Override
	public void onUploadPaused(String videoId) {
		LogUtils.i("onUploadPaused videoId = " + videoId);
		if (mUploadTaskMaps.containsKey(videoId)) {
			mUploadTaskMaps.remove(videoId);
		}

		if (shareListeners != null) {
			for (RecPlay.Sharer.SharerListener listener : shareListeners) {
				if (listener != null) {
					listener.onUploadPaused(videoId);
				}
			}
		}
	}

	@Override
	public String getShareUrl(String videoId) {
		// For id "abc" this returns SHARE_HOST followed by "/video/play/abc". A null or empty id
		// returns null.
		return TextUtils.isEmpty(videoId) ? null
				: new StringBuilder(String.valueOf(Constants.SHARE_HOST))
						.append("/video/play/").append(videoId).toString();
	}

	/**
	 * 初始化
	 */
	private void initTask(Authorizer authorizer) {
		// Each call creates a new queue and starts three more threads. Only the newest threads are
		// kept in the array that clearTasks walks.
		mQueue = new LinkedBlockingQueue<Video>();
		for (int i = 0; i < THREAD_NUM; i++) {
			threads[i] = new UploadTaskThread(this, mQueue, authorizer);
			threads[i].setName("UploadTaskThread" + i);
			threads[i].start();
		}
	}

	/**
	 * 关闭所有上传的Task和线程
	 */
	private void clearTasks() {
		// Only quitTask is called. The threads are not joined and the array keeps its references.
		for (int i = 0; i < THREAD_NUM; i++) {
			if (threads[i] != null) {
				threads[i].quitTask();
			}
		}
	}

	/**
	 * Only the first queued entry with a matching id is removed. The iterator's remove works while
	 * the workers keep taking from the queue.
	 */
	private boolean removeVideo(String videoID) {
		boolean flag = false;
		Iterator<Video> iter = mQueue.iterator();
		while (iter.hasNext()) {
			Video video = iter.next();
			if (video.getVideoId().equals(videoID)) {
				iter.remove();
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 清除LinkedBlockingQueue
	 */
	protected void clearLinkedBlockingQueue() {
		mQueue.clear();
	}

	/**
	 * 检测网络
	 */
	public boolean checkNetwork(String videoId) {
		// Wi-Fi always passes. A mobile network passes only when one of the two preference flags
		// is set. No context, or any other network, fails.
		if (mContext != null) {
			if (AndroidUtils.isWifiConnected(mContext)) {
				return true;
			} else if (AndroidUtils.isMobileNetwork(mContext)) {
				ShareConfig shareconfig = new ShareConfig(mContext);
				if(shareconfig.getNotWifiCanUpload() || PreferencesUtils.getBoolean(mContext, "nowificanupload")){
					return true;
				}else{
					return false;
				}
			} else {
				return false;
			}
		}

		return false;
	}

	public Map<String, BaseUploadTask> getUploadTaskMaps() {
		return mUploadTaskMaps;
	}

	/**
	 *  删除上传状态完成的视频的Icon
	 * 
	 * @param iconPath
	 */
	private void removeVideoIcon(String iconPath) {
		// An empty path and a missing file are only logged. The result of delete is not checked.
		if (!TextUtils.isEmpty(iconPath)) {
			File file = new File(iconPath);
			if (file.exists()) {
				file.delete();
			} else {
				LogUtils.e("the iconPath of file is not existed!");
			}
		} else {
			LogUtils.e("the iconPath is null!");
		}

	}

	public Context getContext() {
		return mContext;
	}

	private void startWakeLock(Context context) {
		boolean washeld = false;
		// An existing lock is replaced, and the new lock is acquired only if the old one was held.
		// On the first call from initialize the lock is created but not acquired.
		if (mShareWakeLock != null) {
			if (mShareWakeLock.isHeld()) {
				washeld = true;
				mShareWakeLock.release();
			}
			mShareWakeLock = null;
		}

		PowerManager pManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		mShareWakeLock = pManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, RecPlay.class.getName());
		// Without reference counting, one release frees the lock however many times it was
		// acquired.
		mShareWakeLock.setReferenceCounted(false);

		if (washeld) {
			LogUtils.i("Start Recording startWakeLock");
			mShareWakeLock.acquire();
		}

	}

	private void releaseWakeMode() {
		// The lock is set to null whether or not it was held, so a later startWakeLock builds a
		// new one and does not acquire it.
		if (mShareWakeLock != null) {
			if (mShareWakeLock.isHeld()) {
				LogUtils.i("Stop Recording releaseWakeMode");
				mShareWakeLock.release();
			}

			mShareWakeLock = null;
		}
	}
}
