/*
 * Static entry point for a screen-recording and video-sharing library, with nested Recorder and
 * Sharer facades over managers held in static fields. initialize creates those managers in a fixed
 * order: database, recorder, authorizer, then sharer, since the sharer is built from the
 * authorizer and database. It also starts a background pass that matches the .mp4 files in the
 * video folder against the database. Recorder and Sharer delegate to those fields, and each logs
 * and returns a default when its manager is null. Internal recorder and share listeners forward
 * events to Unity3D through a reflected UnitySendMessage, and the recorder one also holds a screen
 * wake lock while recording. After a recording is added, onScanComplete and updateDB delete the
 * oldest auto-recorded videos beyond the kept count.
 */
package com.ZaldaTo.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ZaldaTo.common.LYContext;
import com.ZaldaTo.common.RecException;
import com.ZaldaTo.common.User;
import com.ZaldaTo.common.Video;
import com.ZaldaTo.common.utils.AndroidUtils;
import com.ZaldaTo.common.utils.ConfigUtils;
import com.ZaldaTo.common.utils.FileUtils;
import com.ZaldaTo.common.utils.LogUtils;
import com.ZaldaTo.common.utils.MD5Utils;
import com.ZaldaTo.common.utils.PreferencesUtils;
import com.ZaldaTo.common.utils.StatUtils;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 提供了基本的开发接口<br>
 * 里面含有Sharer、Recorder主要结构，满足录制功能<br>
 */
public class RecPlay {
	public static boolean USE_BAIDU_STAT = true;
	/**
	 * Set true only at the end of a successful initialize and reset by release. A second
	 * initialize call returns early while it is true, and the UI methods and Recorder.isSupported
	 * check it.
	 */
	private static boolean isInitialize = false;
	/**
	 * Gate for sendMsgToUnity3D; while false, every listener event is dropped before any
	 * reflection is tried.
	 */
	private static boolean isUnityDelegate = false;
	/**
	 * Passed as the first argument of UnitySendMessage, naming the receiving object on the Unity
	 * side.
	 */
	private static String unity3dObj = "RecPlayPrefab";
	/**
	 * Holds the most recent scan task started by startScanSdcard.
	 */
	private static CheckVideoForDbTask checkVideoForDbTask;// 检测sdcard上的视频与数据库是否对应的任务；

	/**
	 * Created in initialize and set to null in release; the scan, thumbnail, pruning and Sharer
	 * query methods all read it.
	 */
	protected static SdkDbManager sSdkDbManager;// 数据库管理类
	/**
	 * The Application passed to initialize, so it outlives any single activity; it is null until
	 * initialize runs.
	 */
	public static Context context;
	private static RecordManager sRecordManager;
	private static Authorizer sAuthorizer;
	private static IShare sShare;
	/**
	 * Cached by getUI together with recplayUI, so uiOnResume and uiOnPause build the UI object
	 * only once.
	 */
	private static Class<?> uiClass;
	private static Object recplayUI;

	/**
	 * Both MIME types are accepted by the MediaStore query in getVideo.
	 */
	private static final String MIME_TYPE = "video/ext-mp4";
	private static final String MP4_MIME_TYPE = "video/mp4";

	/**
	 * 联运包下包名；
	 */
	private static String PACKAGE_NAME;
	/**
	 * sdcard上视频存储文件夹名称;
	 */
	private static String VIDEO_FOLDER;
	/**
	 * sdcard上视频封面图存储文件夹名称；
	 */
	private static String VIDEO_ICONS = "icons";
	/**
	 * 默认视频所属文件夹地址；
	 */
	public static String DEFAULT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixsatro/";
	/**
	 * 自动录屏保留条数；
	 */
	private static int autoRecordNum = 0;
	/**
	 * Acquired when recording starts and released on stop, on failure or in release, so the screen
	 * stays on only while recording.
	 */
	private static PowerManager.WakeLock sWakeLock;
	/**
	 * Filled by reflection; stays null if the Unity player class cannot be loaded, and
	 * sendMsgToUnity3D then logs and returns.
	 */
	private static Method toUnityMethod;

	/**
	 * 设置录制菜单栏是否显示；
	 * 
	 * @param context
	 * @param b
	 */
	public static void showRecordToolbar(Context context, boolean b) {
		// Stored in shared preferences, so the choice persists across restarts.
		PreferencesUtils.putBoolean(context, "showRecordToolbar", b);
	}

	/**
	 * Runs the authorizer check off the main thread. A failed check is only logged, so initialize
	 * has already returned true whatever the outcome.
	 */
	private static class Init extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// When there is no network this task skips initAuthorizer entirely and does not retry.
			if (AndroidUtils.isConnect(context)) {
				try {
					sAuthorizer.initAuthorizer();
				} catch (RecException e) {
					LogUtils.e("check authorizer failed." + e.getMessage());
				}
			} else {
				LogUtils.e("No active network, cannot check authorizer.");
			}
			return null;
		}
	}

	/**
	 * Runs the folder-to-database reconciliation in the background, because it hashes files and
	 * reads media durations.
	 */
	protected static class CheckVideoForDbTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			checkSdcAndUpdateDb();
			return null;
		}
	}

	/**
	 * 初始化开发者SDK；
	 * 
	 * @param app 应用
	 * @return true:初始化成功；false:初始化失败；
	 */
	public static boolean initialize(Application app) {
		// DEFAULT_PATH ends in "/", so getVideoDir yields the package folder inside it.
		return initialize(app, DEFAULT_PATH);
	}

	/**
	 * 初始化开发者SDK；
	 * 
	 * @param app 应用
	 * @param baseDir 文件存储地址
	 * @return true:初始化成功；false:初始化失败；
	 */
	public static boolean initialize(Application app, String baseDir) {
		// On a repeat call baseDir is ignored; a different folder takes effect only after release
		// and a new initialize.
		if (isInitialize) {
			LogUtils.i("LyCore already initialized.");
			return true;
		}
		if (app == null) {
			throw new RuntimeException("app not allow null.");
		}
		RecPlay.context = app;
		PACKAGE_NAME = app.getPackageName();
		// Only the literal "/sdcard/" prefix is rewritten. For example, "/sdcard/rec/" becomes the
		// external storage path followed by "/rec/".
		if (baseDir.startsWith("/sdcard/")) {
			baseDir = baseDir.replaceFirst("/sdcard/", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator);
			LogUtils.i("change /sdcard/ to real external storage directory. baseDir = " + baseDir);
		}
		// Must be set before getVideoIconDir, which builds on VIDEO_FOLDER through getVideoDir.
		VIDEO_FOLDER = baseDir;
		// If the folder cannot be created the method returns false. context and PACKAGE_NAME are
		// already set by then, but isInitialize stays false.
		if (!FileUtils.createDir(baseDir)) {
			LogUtils.e("The directory[" + baseDir + "] is invalid.");
			isInitialize = false;
			return false;
		} else {
			FileUtils.createDir(getVideoIconDir());
		}
		LogUtils.setPath(baseDir + File.separator + PACKAGE_NAME + File.separator + "log", "", "log");
		LogUtils.i("current Sdk version : V1.0.21_1522 model : " + Build.MODEL);
		LogUtils.d("packageName = " + PACKAGE_NAME);
		// Manifest meta-data overwrites stored values, but only when both the id and the key are
		// present there. This has to run before the two keys are read back below.
		parseApplicationMetadata(context);// 检测并保存appId和appKey
		checkAboutChannel(context);// 没有channel信息时写入默认值；
		String appId = PreferencesUtils.getString(context, "appId");
		String appKey = PreferencesUtils.getString(context, "appKey");
		// Throws instead of returning false. Either setAppToken must be called before initialize,
		// or both manifest keys must be present.
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
			throw new RuntimeException("You should call method RecPlay.setAppToken first!");
		}
		// Both raw config resources must exist; if either is missing, initialization stops with
		// false.
		if (!moveConfig()) {
			LogUtils.e("move config failed!");
			return false;
		}
		LogUtils.i("initialize managers");
		// The database manager comes first, because the scan and IShare.getInstance both use it.
		sSdkDbManager = SdkDbManager.getInstance(context);
		if (sSdkDbManager == null) {
			LogUtils.e("init SdkDbManager failed or there is not db_jar");
			return false;
		} else {
			sSdkDbManager.initVideoDB(context);
			// Only the value already in autoRecordNum is passed on. setKeepAutoRecVideoCount must
			// therefore be called before initialize to affect pruning.
			sSdkDbManager.setAutoRecordNum(autoRecordNum);
			// The scan runs concurrently with the rest of initialization.
			startScanSdcard();
		}
		sRecordManager = RecordManager.getInstance(context);
		if (sRecordManager == null) {
			LogUtils.e("init RecordManager failed or there is not record_jar");
			return false;
		}
		sRecordManager.initialize();
		// The internal listener is registered first, so wake-lock handling and Unity forwarding
		// happen no matter what callers add later.
		sRecordManager.registerListener(recorderListener);
		// Lifecycle callbacks are registered only when the recorder reports isSdk. release
		// unregisters them under the same condition.
		if (sRecordManager.isSdk()) {
			registerActivityLifecycleCallbacks(app);
		}
		sAuthorizer = Authorizer.getInstance(context);
		if (sAuthorizer == null) {
			LogUtils.e("init AuthorizerManager failed or there is not authorizer_jar");
			return false;
		}
		// A new cached thread pool is created for this single task, and initialize does not wait
		// for it.
		Init init = new Init();
		init.executeOnExecutor(Executors.newCachedThreadPool());
		// The sharer receives the authorizer and database created above, which fixes the order of
		// these steps.
		sShare = IShare.getInstance(context, sAuthorizer, sSdkDbManager);
		if (sShare == null) {
			LogUtils.e("init ShareManager failed or there is not share_jar");
			return false;
		}
		sShare.initialize();
		sShare.addShareListener(shareListener);
		StatUtils.initialize(context);
		isInitialize = true;
		LogUtils.i("LyCore initialized");
		ACRAUtil.init(app);
		// Registered on the Application context; release unregisters the same receiver.
		registerNetWortStatReceiver();
		return true;
	}

	/**
	 * 开始分享地址下的sdcard扫描；
	 */
	private static void startScanSdcard() {

		// A new task object is needed on every call, because an AsyncTask instance can be executed
		// only once.
		checkVideoForDbTask = new CheckVideoForDbTask();
		checkVideoForDbTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * 获取视频的存储地址；
	 * 
	 * @return 返回视频的存储地址；
	 */
	public static String getVideoDir() {
		// VIDEO_FOLDER and the package name are joined with no separator. The default path ends in
		// "/", so this gives ".../ixsatro/<package>". A baseDir with no trailing slash would
		// fuse the package name onto its last folder name.
		return VIDEO_FOLDER + PACKAGE_NAME;
	}

	/**
	 * 获取视频封面图存储地址；
	 * 
	 * @return 返回视频封面图的存储地址；
	 */
	public static String getVideoIconDir() {
		// For the default path this is ".../ixsatro/<package>/icons".
		return getVideoDir() + File.separator + VIDEO_ICONS;
	}

	/**
	 * 检查sdcard下的数据库和视频是否相对应；
	 */
	private static void checkSdcAndUpdateDb() {
		// Makes three passes: collect the .mp4 files in the folder, add any file the database
		// lacks, then delete database rows whose file is gone.
		LogUtils.d("checkSdcAndUpdateDb");
		// listFiles returns null when the folder is missing; that case falls through with an empty
		// list, so only the deletion pass does work.
		File[] files = new File(getVideoDir()).listFiles();
		List<File> videoFiles = new ArrayList<File>();
		if (files == null || files.length <= 0) {
			LogUtils.w("there is no files in the video folder!");
		} else {
			for (int i = 0; i < files.length; i++) {
				// The suffix test is case-sensitive and does not recurse, so the icons subfolder
				// and a file such as "A.MP4" are skipped.
				if (files[i].getName().endsWith(".mp4")) {
					videoFiles.add(files[i]);
				}
			}
		}
		// A null list and an empty list both mean every found file is added; only a non-empty list
		// is checked path by path.
		List<String> list = sSdkDbManager.getVideoUrls();
		for (int i = 0; i < videoFiles.size(); i++) {

			File file = videoFiles.get(i);
			if (list == null) {// 第一种情况，db里没有数据，但sdcard上有视频
				addVideoToDb(file);
				LogUtils.d("test", "no data in db :addVideoToDb == " + file.getAbsolutePath());
				continue;
			} else if (list.size() == 0) {
				addVideoToDb(file);
				LogUtils.d("test", "no data in db :addVideoToDb == " + file.getAbsolutePath());
			} else if (!list.contains(file.getAbsolutePath())) {// 第二种情况，db里有数据，但是不是全部映射sdcard视频；
				LogUtils.d("test", " there are some data in db :file.Path == " + file.getAbsolutePath());
				addVideoToDb(file);
			} else {
				LogUtils.i("data is in the db!");
			}
		}
		// The list is read again so the rows just added are included in the existence check.
		list = sSdkDbManager.getVideoUrls();
		if (list == null) {
			return;
		}
		// 第三种情况，db里有数据，并且全部映射sdcard上的视频，但是sdcard上的视频有的已经被删除；
		for (int i = 0; i < list.size(); i++) {
			String path = list.get(i);
			LogUtils.d("path == " + path);
			File file = new File(path);
			// The row is deleted by its stored path; nothing is deleted from disk here.
			if (!file.exists()) {
				LogUtils.d("file.exists ==" + !file.exists() + ", path == " + path);
				sSdkDbManager.deleteAndUpdateDbByPath(path);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static void registerActivityLifecycleCallbacks(Application app) {
		// Activity lifecycle callbacks on Application exist only from API 14, hence the runtime
		// check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			app.registerActivityLifecycleCallbacks(sActivityCallback);
		}
	}

	/**
	 * 玩游戏时需要手动同步授权 user为用户的信息，需要自己封装一些信息，如：用户昵称等
	 * 
	 * @param user 用户的基本信息
	 * @return Sync true:同步成功
	 */
	public static boolean sync(User user) {
		// Unlike the Recorder and Sharer methods, this throws when called before initialize.
		if (sAuthorizer == null) {
			throw new RuntimeException("authorizer not initialize.");
		}

		// A missing type defaults to "cp". The caller's User object is changed in place.
		if (TextUtils.isEmpty(user.getType())) {
			user.setType("cp");
		}
		return sAuthorizer.sync(context, user);
	}

	/**
	 * 游戏内分享给浏览者的openId以oAuth授权的方式登录
	 * 
	 * @param openId 用户唯一标识
	 * @param openType 用户的类型 cp 传入cp
	 * @param nick 用户昵称
	 * @param avatars 用户头像
	 * @return oAuthLogin return true 已开始登录
	 */
	public static boolean oAuthorLogin(final String openId, final String openType, final String nick, final String avatars) {
		// sync runs on a new thread, so this returns true at once whatever sync later returns or
		// throws.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				User user = new User();
				user.setOpenId(openId);
				user.setType(openType);
				user.setNick(nick);
				user.setAvatars(avatars);
				sync(user);
			}
		});
		thread.start();
		return true;
	}

	// Unity3D extensions===>
	private static void setUnityRecordingDelegate(boolean isDelegate) {
		isUnityDelegate = isDelegate;
		try {
			Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
			Class[] argTypes = new Class[] { String.class, String.class, String.class };
			toUnityMethod = c.getDeclaredMethod("UnitySendMessage", argTypes);
		} catch (Exception e) {
			LogUtils.e("load UnitySendMessage fail " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Checks three conditions in turn: Unity delegation must be on, msg is normalised, and the
	 * reflected method must be loaded; failing either check drops the event.
	 */
	private static void sendMsgToUnity3D(String method, String msg) {
		if (!isUnityDelegate) {
			LogUtils.v(" isUnityDelegate = false");
			return;
		}
		// Events with no payload, such as onRecordingStopped, arrive as null and are sent as an
		// empty string.
		if (msg == null) {
			msg = "";
		}
		if (toUnityMethod == null) {
			LogUtils.e("Cannot send message to Unity3D. Method is null");
			return;
		}
		try {
			// UnitySendMessage is static, so the receiver is null. The arguments are the target
			// object, the callback name and the message text.
			toUnityMethod.invoke(null, new Object[] { unity3dObj, method, msg });
		} catch (Exception e) {
			LogUtils.e("Can't invoke UnitySendMessage method. Error = " + e.getLocalizedMessage());
		}
	}

	// <===Unity3D extensions

	/**
	 * 更改联运渠道信息；
	 * 
	 * @param context
	 * @param channelId
	 * @param channelKey
	 */
	public static void setChannel(Context context, String channelId, String channelKey) {
		// Overwrites the values that checkAboutChannel would otherwise fill with defaults during
		// initialize.
		PreferencesUtils.putString(context, "channelId", channelId);
		PreferencesUtils.putString(context, "channelKey", channelKey);
	}

	/**
	 * 更改联运appId和appKey；
	 * 
	 * @param context
	 * @param appId
	 * @param appKey
	 */
	public static void setAppToken(Context context, String appId, String appKey) {
		// initialize reads these two keys after parsing the manifest. Manifest values therefore
		// replace these only when both manifest keys are present.
		PreferencesUtils.putString(context, "appId", appId);
		PreferencesUtils.putString(context, "appKey", appKey);
	}

	/**
	 * 资源的释放回收，注意释放和回收后，该SDK不可再使用，需要重新初始化；
	 */
	@SuppressLint("NewApi")
	public static void release(Application context) {
		// Does nothing unless initialization completed; the managers are then released and set to
		// null, so later calls hit the not-initialized branches.
		LogUtils.i("LYCore.release()");
		if (isInitialize) {
			// The wake lock and the network receiver are dropped before the managers are released.
			releaseWakeMode();
			unregisterReceiver();
			// isSdk is read before sRecordManager is set to null, because it is needed afterwards
			// to decide whether to unregister the lifecycle callbacks.
			boolean isSdk = (sRecordManager != null) && sRecordManager.isSdk();
			if (sRecordManager != null) {
				sRecordManager.release();
				sRecordManager = null;
			}

			if (sShare != null) {
				sShare.release();
				sShare = null;
			}

			if (sSdkDbManager != null) {
				sSdkDbManager.release();
				sSdkDbManager = null;
			}

			if (sAuthorizer != null) {
				sAuthorizer.release();
				sAuthorizer = null;
			}
			if ((sActivityCallback != null) && isSdk) {
				context.unregisterActivityLifecycleCallbacks(sActivityCallback);
			}
			// Clearing these flags lets a later initialize run the whole setup again.
			isInitialize = false;
			isUnityDelegate = false;
			toUnityMethod = null;
		}
	}

	/**
	 * Each method forwards to sRecordManager and returns false, -1, 0 or null with a log line when
	 * the manager is missing.
	 */
	public static class Recorder {

		public interface RecorderListener {
			/**
			 * 录制停止回调
			 */
			void onRecordingStopped();

			/**
			 * 录制开始回调
			 */
			void onRecordingStarted();

			/**
			 * 录制失败回调
			 * 
			 * @param errCode 错误码
			 * @param msg 出错信息
			 */
			void onRecordingFailed(int errCode, String msg);

			/**
			 * 录制警告回调
			 * 
			 * @param warningCode 警告代码
			 * @param msg 警告提示信息
			 */
			void onRecordingWarning(int warningCode, String msg);
		}

		/*
		 * 注册录屏状态监听器 registerListener
		 * 
		 * @param listener
		 */
		public static void registerListener(RecorderListener listener) {
			if (sRecordManager != null) {
				sRecordManager.registerListener(listener);
			} else {
				LogUtils.i("RecordManager not initialized.");
			}
		}

		/**
		 * 注销当前的监听器 unRegisterListener
		 * 
		 * @param listener
		 */
		public static void unRegisterListener(RecorderListener listener) {
			if (sRecordManager != null) {
				sRecordManager.unRegisterListener(listener);
			} else {
				LogUtils.i("RecordManager not initialized.");
			}
		}

		/**
		 * 开始录屏
		 * 
		 * @return true:录屏开始；false:录屏未开始
		 */
		public static boolean startRecording() {
			if (sRecordManager != null) {
				// The file name is the app label followed by a yyMMddHHmmss timestamp and ".mp4",
				// so recordings started in different seconds get different names.
				String name = FileUtils.getTimeFileName(System.currentTimeMillis(), "yyMMddHHmmss") + ".mp4";
				if (context != null) {
					name = context.getApplicationInfo().loadLabel(context.getPackageManager()) + name;
				}
				// Saved under getVideoDir, the folder that the startup scan reconciles with the
				// database.
				String path = getVideoDir() + File.separator + name;
				return sRecordManager.startRecording(path);
			} else {
				LogUtils.i("RecordManager not initialized.");
			}
			return false;
		}

		/**
		 * 获取录屏类型
		 * 
		 * @return
		 */
		public static int getType() {
			// -1 doubles as the not-initialized result.
			if (sRecordManager != null) {
				return sRecordManager.getType();
			} else {
				LogUtils.i("RecordManager not initialized.");
			}
			return -1;
		}

		/**
		 * 获取当前的视频录屏时长
		 * 
		 * @return
		 */
		public static long getRecTime() {
			// Returns 0 unless the manager reports that it is recording.
			if (sRecordManager != null && sRecordManager.isRecording()) {
				long recordTime = sRecordManager.getRecordTime();
				LogUtils.d("test", "getRecTime recordTime ==== " + recordTime);
				return recordTime;
			} else {
				LogUtils.i("RecordManager not initialized or mobile is not recording!");
			}
			return 0l;
		}

		/**
		 * 开始录屏
		 * 
		 * @param videoFilePath 视频存储路径
		 * @return true:录屏开始；false:录屏未开始
		 */
		public static boolean startRecording(String videoFilePath) {
			// The caller picks the path. A file outside getVideoDir is not seen by the startup
			// scan.
			if (sRecordManager != null) {
				return sRecordManager.startRecording(videoFilePath);
			} else {
				LogUtils.i("RecordManager not initialized.");
			}
			return false;
		}

		/**
		 * 启动直播录屏
		 * 
		 * @param resolution
		 * @return 成功true
		 */
		public static boolean startLive(int resolution) {
			if (sRecordManager != null) {
				return sRecordManager.startLiveRecording(resolution);
			} else {
				LogUtils.i("RecordManager not initialized.");
			}
			return false;
		}

		/**
		 * 暂停录屏
		 * 
		 * @return true:录屏暂停成功
		 */
		public static boolean pauseRecording() {
			if (sRecordManager != null) {
				return sRecordManager.pauseRecording();
			} else {
				LogUtils.i("RecordManager not initialized.");
			}
			return false;
		}

		/**
		 * 恢复被暂停的录屏动作
		 * 
		 * @return true:录屏恢复成功
		 */
		public static boolean resumeRecording() {
			if (sRecordManager != null) {
				return sRecordManager.resumeRecording();
			} else {
				LogUtils.i("RecordManager not initialized.");
			}
			return false;
		}

		/**
		 * 停止录屏
		 * 
		 * @return true:录屏停止成功
		 */
		public static boolean stopRecording() {
			if (sRecordManager != null) {
				return sRecordManager.stopRecording();
			} else {
				LogUtils.i("RecordManager not initialized.");
			}
			return false;
		}

		/**
		 * 当前是否处于正在录屏的状态
		 * 
		 * @return true:录屏中
		 */
		public static boolean isRecording() {
			if (sRecordManager != null) {
				return sRecordManager.isRecording();
			}
			return false;
		}

		/**
		 * 录屏暂停
		 * 
		 * @return
		 */
		public static boolean isPaused() {
			if (sRecordManager != null) {
				return sRecordManager.isPaused();
			}
			return false;
		}

		/**
		 * 设置当前录制视频的清晰度；
		 * 
		 * @param videoQuality 清晰度，如 uhd
		 */
		public static void setVideoQuality(String videoQuality){
			// The stored quality is read back in onRecordingStarted, where "uhd" triggers a
			// separate statistics event.
			new ConfigUtils(context).setVideoQuality(videoQuality);
		}

		/**
		 * 录音开关
		 * 
		 * true为开启，false为关闭
		 */
		public static void setAudioEnable(boolean isTurnOn) {
			new ConfigUtils(context).setAudioEnable(isTurnOn);
		}

		/**
		 * 是否支持录屏的判断接口 isSupported
		 * 
		 * @return 录屏支持状态码
		 */
		public static int isSupported() {
			// The order of the checks decides which code comes back: -4 for no storage, -3 for an
			// old system, -100 when not initialized, -6 for a missing manager, otherwise the
			// manager's own code.
			if (!AndroidUtils.hasSdcard()) {
				LogUtils.e("NOT_MOUNTED_SDCARD");
				return -4;
			}
			if (!AndroidUtils.isSysVersionSupported()) {
				LogUtils.e("VERSION_TOO_LOW");
				return -3;
			}
			if (!isInitialize) {
				LogUtils.e("RECPLAY_NOT_INIT");
				return -100;
			}
			if (sRecordManager != null) {
				return sRecordManager.isSupported();
			}
			LogUtils.e("sRecordManager is null.");
			return -6;
		}

		/**
		 * 1080P是否支持
		 * 
		 * @return true:支持
		 */
		public static boolean isHDSupported() {
			// Reports false, not an error, when the manager is missing.
			if (sRecordManager != null) {
				return sRecordManager.isHDSupported();
			}
			LogUtils.i("NOT_SUPPORT_UHD");
			return false;
		}

		/**
		 * 获取视频封面图路径，数据库中没有时重新生成；
		 * 
		 * @param filePath 视频文件路径，如mp4文件路径
		 * @return
		 */
		private static String loadThumbnailFromFilePathFromUnity(String filePath) {
			if (TextUtils.isEmpty(filePath)) {
				LogUtils.w("filePath is null!");
				return null;
			}
			File file = new File(filePath);
			if (!file.exists()) {
				LogUtils.w("the file of video does not exist!");
				return null;
			} else {
				String iconPath = null;
				Video video = sSdkDbManager.getVideoInfoWithPath(filePath);
				if (video != null) {
					iconPath = video.getVideoIconUrl();
				} else {
					LogUtils.w("the file of video in db is null");
				}
				if (TextUtils.isEmpty(iconPath)) {
					iconPath = AndroidUtils.createVideoThumbnail(filePath, false);
				}
				LogUtils.d("iconPath == " + iconPath);
				return iconPath;
			}
		}

		/**
		 * 获取视频文件的封面图；
		 * 
		 * @param filePath 视频文件路径，如mp4文件路径
		 * @return Bitmap
		 */
		public static Bitmap loadThumbnailFromFilePath(String filePath) {
			return AndroidUtils.createVideoThumbnail(filePath);
		}

		/**
		 * 获取当前上一个录制视频的Url；
		 * 
		 * @return String 当前视频的Url
		 */
		public static String getLastRecordingFile() {
			// Returns null both when the database manager is missing and when it holds no last
			// video.
			if (sSdkDbManager != null) {
				Video video = sSdkDbManager.getLastVideo();
				return video == null ? null : video.getVideoUrl();
			}
			LogUtils.e("NOT_INIT_SDKDBMANAGER");
			return null;
		}

		/**
		 * 设置录屏元数据
		 * 
		 * @param key
		 * @param value
		 */
		public static void setMetadata(String key, Object value) {
			if (sRecordManager != null) {
				sRecordManager.setMetadata(key, value);
			} else {
				LogUtils.i("RecordManager not initialized.");
			}
		}

		/**
		 * 设置录屏元数据集合
		 * 
		 * @param metadatas
		 */
		public static void setMetadata(HashMap<String, Object> metadatas) {
			// A null or empty map is ignored and logs the same message as the not-initialized
			// case.
			if ((sRecordManager != null) && (metadatas != null) && (metadatas.size() > 0)) {
				sRecordManager.setMetadata(metadatas);
			} else {
				LogUtils.i("RecordManager not initialized.");
			}
		}

		/**
		 * 以JSON方式传递视频原数据
		 */
		private static void setMetadatasByUnity(String json) {
			LogUtils.d("setMetadatasByUnity json = " + json);
			if (!TextUtils.isEmpty(json)) {
				Gson gson = new Gson();
				HashMap<String, Object> metadatas = gson.fromJson(json, HashMap.class);
				LogUtils.d("setMetadatasByUnity map size = " + metadatas.size());
				setMetadata(metadatas);
			}
		}

	}

	/**
	 * Forwards to sShare for uploads and to sSdkDbManager for stored video queries, with the same
	 * null-manager fallback as Recorder.
	 */
	public static class Sharer {

		public interface SharerListener {
			/**
			 * 上传开始回调
			 * 
			 * @param videoId 视频的ID，以此来判断是那个分享
			 */
			void onUploadStarted(String videoId);

			/**
			 * 上传进度的回调
			 * 
			 * @param videoId 视频的ID
			 * @param progress 上传进度
			 */
			void onUploadProgress(String videoId, float progress);

			/**
			 * 准备上传回调
			 * 
			 * @param videoId 视频的ID
			 */
			void onUploadPreparing(String videoId);

			/**
			 * 准备上传完毕的回调
			 * 
			 * @param videoId 视频的ID
			 * @param shareUrl 分享后的地址
			 */
			void onUploadPrepared(String videoId, String shareUrl);

			/**
			 * 上传失败回调
			 * 
			 * @param videoId 视频的ID
			 * @param errCode 错误码
			 * @param errMsg 错误信息
			 */
			void onUploadFailed(String videoId, int errCode, String errMsg);

			/**
			 * 上传完成的回调
			 * 
			 * @param videoId 视频的ID
			 */
			void onUploadCompleted(String videoId);

			/**
			 * 上传暂停的回调
			 * 
			 * @param videoId 视频的ID
			 */
			void onUploadPaused(String videoId);
		}

		/**
		 * 注册监听器
		 * 
		 * @param listener
		 */
		public static void registerListener(SharerListener listener) {
			// Added alongside the internal shareListener that initialize registers, not in place
			// of it.
			if (sShare != null) {
				sShare.addShareListener(listener);
			} else {
				LogUtils.i("ShareManager not initialized.");
			}
		}

		/**
		 * 注销当前添加的监听器
		 * 
		 * @param listener
		 */
		public static void unRegisterListener(SharerListener listener) {
			if (sShare != null) {
				sShare.removeShareListener(listener);
			} else {
				LogUtils.i("ShareManager not initialized.");
			}
		}

		/**
		 * 是否允许在非WIFI网络下分享
		 * 
		 * @param allow
		 */
		public static void setNotWifiAllowShare(boolean allow) {
			LogUtils.i("setNotWifiAllowShare  start allow = " + allow);
			if (context != null) {
				// Nothing is stored before initialize sets context, and no log line says so.
				PreferencesUtils.putBoolean(context, "nowificanupload", allow);
			}
		}

		/**
		 * 设置默认视频分享的标题
		 * 
		 * @param defaultTitle
		 */
		public static void setDefaultVideoTitle(String defaultTitle) {
			if (sShare != null) {
				sShare.setDefaultTitle(defaultTitle);
			}
		}

		/**
		 * 设置默认视频分享的描述
		 * 
		 * @param defaultDesc
		 */
		public static void setDefaultVideoDesc(String defaultDesc) {
			if (sShare != null) {
				sShare.setDefaultDesc(defaultDesc);
			}
		}

		/**
		 * 设置默认的分享内容
		 * 
		 * @param defaultShareContent
		 */
		public static void setDefaulShareContent(String defaultShareContent) {
			if (sShare != null) {
				sShare.setShareContent(defaultShareContent);
			}
		}

		/**
		 * 开始分享视频
		 * 
		 * @param videoFile
		 * @param title
		 * @param desc
		 * @return 上传的videoId
		 */
		public static String publishVideo(String videoFile, String title, String desc) {
			if (sShare != null) {
				// Fills in gameId "0" and empty topic fields, the same as the six-argument
				// overload with those values.
				return sShare.publishVideo(videoFile, title, desc, "0", "", "");
			}
			LogUtils.i("ShareManager not initialized.");
			return null;
		}

		/**
		 * 开始分享视频至指定游戏频道
		 * 
		 * @param videoFile
		 * @param title
		 * @param desc
		 * @param gameId
		 * @return 上传的videoId
		 */
		public static String publishVideo(String videoFile, String title, String desc, String gameId) {
			if (sShare != null) {
				return sShare.publishVideo(videoFile, title, desc, gameId, "", "");
			}
			LogUtils.i("ShareManager not initialized.");
			return null;
		}

		/**
		 * 开始分享视频至指定游戏频道或专题下
		 * 
		 * @param videoFile 录制的视频文件
		 * @param title 分享视频标题
		 * @param desc 视频描述
		 * @param gameId 游戏频道id
		 * @param topicName 专题名称
		 * @param topicCreator 专题创建人昵称
		 * @return 上传的videoId
		 */
		public static String publishVideo(String videoFile, String title, String desc, String gameId, String topicName, String topicCreator) {
			if (sShare != null) {
				return sShare.publishVideo(videoFile, title, desc, gameId, topicName, topicCreator);
			}
			LogUtils.i("ShareManager not initialized.");
			return null;
		}

		/**
		 * 暂停分享发布
		 * 
		 * @param videoId
		 */
		public static void pausePublishVideo(String videoId) {
			if (sShare != null) {
				sShare.pausePublishVideo(videoId);
			} else {
				LogUtils.i("ShareManager not initialized.");
			}
		}

		/**
		 * 继续分享发布
		 * 
		 * @param videoId
		 */
		public static void resumePublishVideo(String videoId) {
			if (sShare != null) {
				sShare.resumePublishVideo(videoId);
			} else {
				LogUtils.i("ShareManager not initialized.");
			}
		}

		/**
		 * 根据视频的Id获取视频信息
		 * 
		 * @param videoId
		 */
		public static Video getVideoInfo(String videoId) {
			if (sSdkDbManager != null) {
				return sSdkDbManager.getVideoInfo(videoId);
			}
			LogUtils.i("DbManager not initialized.");
			return null;
		}

		/**
		 * 根据文件的绝对路径获取视频的ID
		 * 
		 * @param videoPath
		 */
		public static String getVideoId(String videoPath) {
			if (sSdkDbManager != null) {
				Video video = sSdkDbManager.getVideoInfoWithPath(videoPath);
				if (video != null) {
					return video.getVideoId();
				}
			} else {
				LogUtils.i("DbManager not initialized.");
			}
			return null;
		}

		/**
		 * 根据视频的id获取视频的状态
		 * 
		 * @param videoId
		 */
		public static int getVideoStatus(String videoId) {
			if (sSdkDbManager != null) {
				Video video = sSdkDbManager.getVideoInfo(videoId);
				// -1 covers both a missing manager and an unknown videoId.
				return video == null ? -1 : video.getShareType();
			}
			LogUtils.i("DbManager not initialized.");
			return -1;
		}

		/**
		 * 获取数据库中的视频信息
		 * 
		 */
		public static List<Video> getVideoList() {
			if (sSdkDbManager != null) {
				return sSdkDbManager.getVideoFromDb();
			}
			LogUtils.i("DbManager not initialized.");
			return null;
		}

		/**
		 * 获取最新的一条视频信息
		 * 
		 */
		public static Video getLastVideo() {
			if (sSdkDbManager != null) {
				return sSdkDbManager.getLastVideo();
			}
			LogUtils.i("DbManager not initialized.");
			return null;
		}
	}

	/**
	 * Registered only in SDK mode. It uses just the resume and pause events, to drive the plugin
	 * UI and to pause recording while an activity is not in the foreground.
	 */
	@SuppressLint("NewApi")
	private static Application.ActivityLifecycleCallbacks sActivityCallback = new Application.ActivityLifecycleCallbacks() {

		HashMap<String, String> map = new HashMap<String, String>();

		@Override
		public void onActivityStopped(Activity activity) {

		}

		@Override
		public void onActivityStarted(Activity activity) {

		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityResumed(Activity activity) {
			// Switching from activity A to B first pauses the recording in A's onPause, then
			// resumes it in B's onResume.
			uiOnResume(activity);// 录屏UI前后台生命周期方法
			if (Recorder.isPaused()) {
				Recorder.resumeRecording();
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			uiOnPause(activity);// 录屏UI前后台生命周期方法
			// Only an active recording is paused, so a stopped recorder is left alone.
			if (Recorder.isRecording()) {
				Recorder.pauseRecording();
			}
		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}
	};

	/**
	 * Registered in initialize. It forwards each recording event to Unity and ties the wake lock
	 * to the recording state.
	 */
	private static Recorder.RecorderListener recorderListener = new Recorder.RecorderListener() {

		@Override
		public void onRecordingWarning(int warningCorde, String msg) {
			// The warning is sent in the same error-code and message fields that failures use.
			sendMsgToUnity3D("onRecordingWarning", new UnityMsgJsonBuiler().build().setErrCode(warningCorde).setErrMsg(msg).create());
		}

		@Override
		public void onRecordingStopped() {
			sendMsgToUnity3D("onRecordingStopped", null);
			// Released on both stop and failure, so a failed recording does not keep the screen
			// awake.
			releaseWakeMode();
			StatUtils.onEvent(context, "ixsatro_record_num", "record_num");
		}

		@Override
		public void onRecordingStarted() {
			sendMsgToUnity3D("onRecordingStarted", null);
			
			// Uses the Application context saved by initialize.
			startWakeLock(context);
			// Reads the quality stored by Recorder.setVideoQuality.
			if ("uhd".equals(new ConfigUtils(context).getValueFromKeyWithRecord("videoQuality"))) {
				StatUtils.onEvent(context, "ixsatro_UHD_record", "UHD_record");
			}
		}

		@Override
		public void onRecordingFailed(int errCode, String msg) {
			sendMsgToUnity3D("onRecordingFailed", new UnityMsgJsonBuiler().build().setErrCode(errCode).setErrMsg(msg).create());
			releaseWakeMode();
		}
	};
	/**
	 * Registered in initialize; it turns every share event into a JSON message keyed by the video
	 * id.
	 */
	private static Sharer.SharerListener shareListener = new Sharer.SharerListener() {

		@Override
		public void onUploadStarted(String videoId) {
			sendMsgToUnity3D("onUploadStarted", new UnityMsgJsonBuiler().build().setVideoId(videoId).create());
		}

		@Override
		public void onUploadProgress(String videoId, float progress) {
			sendMsgToUnity3D("onUploadProgress", new UnityMsgJsonBuiler().build().setVideoId(videoId).setProgress(progress).create());
		}

		@Override
		public void onUploadPreparing(String videoId) {
			sendMsgToUnity3D("onUploadPreparing", new UnityMsgJsonBuiler().build().setVideoId(videoId).create());
		}

		@Override
		public void onUploadPrepared(String videoId, String shareUrl) {
			sendMsgToUnity3D("onUploadPrepared", new UnityMsgJsonBuiler().build().setVideoId(videoId).setShareUrl(shareUrl).create());
		}

		@Override
		public void onUploadFailed(String videoId, int errCode, String errMsg) {
			sendMsgToUnity3D("onUploadFailed", new UnityMsgJsonBuiler().build().setVideoId(videoId).setErrCode(errCode).setErrMsg(errMsg).create());
			// The error message is used as the statistics label, so each distinct message is
			// counted separately.
			StatUtils.onEvent(context, "ixsatro_upload_failed", errMsg);
		}

		@Override
		public void onUploadCompleted(String videoId) {
			sendMsgToUnity3D("onUploadCompleted", new UnityMsgJsonBuiler().build().setVideoId(videoId).create());
			StatUtils.onEvent(context, "ixsatro_upload_file", "upload_success");
		}

		@Override
		public void onUploadPaused(String videoId) {
			sendMsgToUnity3D("onUploadPaused", new UnityMsgJsonBuiler().build().setVideoId(videoId).create());
		}
	};

	// 网络变化监听广播
	private static ConnectionChangeReceiver connectionReceiver = null;

	/**
	 * Any previous lock is released and discarded first, so at most one lock is held. With
	 * reference counting off, a single release frees it.
	 */
	private static void startWakeLock(Context context) {
		if (sWakeLock != null) {
			if (sWakeLock.isHeld()) {
				sWakeLock.release();
			}
			sWakeLock = null;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen on but allows it to dim while recording.
		sWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, RecPlay.class.getName());
		sWakeLock.setReferenceCounted(false);
		LogUtils.i("Start Recording startWakeLock");
		sWakeLock.acquire();
	}

	/**
	 * Safe to call repeatedly; the lock is released only if held, then the field is cleared.
	 */
	private static void releaseWakeMode() {
		if (sWakeLock != null) {
			if (sWakeLock.isHeld()) {
				LogUtils.i("Stop Recording releaseWakeMode");
				sWakeLock.release();
			}
			sWakeLock = null;
		}
	}

	/**
	 * Reads RECPLAY_APPID and RECPLAY_APPKEY from the application meta-data. toString also accepts
	 * values the manifest stored as numbers, and an absent key leaves null so nothing is written.
	 */
	private static void parseApplicationMetadata(Context context) {

		try {
			ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appinfo.metaData;
			if (null != metaData) {
				String appid = null;
				String appkey = null;
				if (metaData.containsKey("RECPLAY_APPID")) {
					Object val = metaData.get("RECPLAY_APPID");
					appid = (val == null ? "" : val.toString());
				}
				if (metaData.containsKey("RECPLAY_APPKEY")) {
					Object val = metaData.get("RECPLAY_APPKEY");
					appkey = (val == null ? "" : val.toString());
				}
				if (!TextUtils.isEmpty(appid) && !TextUtils.isEmpty(appkey)) {
					PreferencesUtils.putString(context, "appId", appid);
					PreferencesUtils.putString(context, "appKey", appkey);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.e("Find appid and appkey in AndroidManifest.xml failed.");
		}
	}

	/**
	 * Writes default channel values only when no channel id is stored, so a value from setChannel
	 * is kept.
	 */
	private static void checkAboutChannel(Context context) {

		String channelId = PreferencesUtils.getString(context, "channelId");
		if (TextUtils.isEmpty(channelId)) {
			PreferencesUtils.putString(context, "channelId", "2147483647");
			PreferencesUtils.putString(context, "channelKey", "YOUR_CHANNEL_KEY");
		}
	}

	/**
	 * The class name comes from the recplay_ui key in the plugin config. The class is loaded
	 * through LYContext's class loader and built with its Context constructor. On any failure
	 * recplayUI stays null, so the next resume or pause tries again.
	 */
	private static void getUI(Context context){
		String mClass = new ConfigUtils(context).getValueWithKeyFromPlugin("recplay_ui");
		if (TextUtils.isEmpty(mClass)) {
			LogUtils.e("the value of recplay_ui in plugin_config is null");
			return;
		}
		
		LYContext c = new LYContext(context);
		try {
			uiClass = c.getClassLoader().loadClass(mClass);
			Constructor<?> constructor = uiClass.getDeclaredConstructor(Context.class);
			recplayUI = constructor.newInstance(c);
		} catch (ClassNotFoundException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		} catch (NoSuchMethodException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		} catch (InstantiationException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		} catch (IllegalArgumentException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		} catch (InvocationTargetException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		}
	}
	/**
	 * onResume里调用
	 * @param context
	 */
	public static void uiOnResume(Activity context) {
		// Returns silently before initialize. Otherwise it lazily builds the UI object and calls
		// its public no-argument onResume through reflection.
		if (!isInitialize) {
			LogUtils.w("recplay init failed! show UI failed!");
			return;
		}
		if (uiClass == null||recplayUI == null) {
			getUI(context);
			if (recplayUI == null) {
				return;
			}
		}
		try {
			Method m = uiClass.getMethod("onResume");
			m.invoke(recplayUI);
		} catch (NoSuchMethodException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		} catch (IllegalArgumentException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		} catch (InvocationTargetException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		}
	}
	
	/**
	 * onpause里调用
	 * @param context
	 */
	public static void uiOnPause(Activity context) {
		if (!isInitialize) {
			LogUtils.w("recplay init failed! show UI failed!");
			return;
		}
		// Shares the lazy UI instance with uiOnResume, so both calls reach the same object.
		if (uiClass == null||recplayUI == null) {
			getUI(context);
			if (recplayUI == null) {
				return;
			}
		}
		try {
			Method m = uiClass.getMethod("onPause");
			m.invoke(recplayUI);
		} catch (NoSuchMethodException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		} catch (IllegalArgumentException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		} catch (InvocationTargetException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		}
	}
	/**
	 * 显示录屏UI
	 * @param context 
	 * @param type
	 */
	public static void showUI(Activity context, int type) {
		// Unlike uiOnResume, this builds a new UI instance on every call, with the activity-based
		// LYContext, and then calls its showUI(int).
		if (!isInitialize) {
			LogUtils.w("recplay init failed! show UI failed!");
			return;
		}
		
		// The class name is read through the Application context, while the instance below is
		// built from the activity.
		String mClass = new ConfigUtils(RecPlay.context).getValueWithKeyFromPlugin("recplay_ui");
		if (TextUtils.isEmpty(mClass)) {
			LogUtils.e("the value of recplay_ui in plugin_config is null");
			return;
		}
		
		LYContext c;
		try {
			c = new LYContext(context);
			Class<?> localClass = c.getClassLoader().loadClass(mClass);
			Constructor<?> constructor = localClass.getDeclaredConstructor(Context.class);
			Object o = constructor.newInstance(c);
			Method showUIMethod = localClass.getMethod("showUI", new Class[] { Integer.TYPE });
			showUIMethod.invoke(o, new Object[] { type });
		} catch (ClassNotFoundException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		} catch (NoSuchMethodException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		} catch (IllegalArgumentException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		} catch (IllegalAccessException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		} catch (InvocationTargetException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		} catch (InstantiationException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		}
	}

	/**
	 * 设置自动录屏保留条数
	 * 
	 * @param keepVideoNum 保留条数
	 */
	public static void setKeepAutoRecVideoCount(int keepVideoNum) {
		// Only sets the field. initialize passes it to the database manager, so a call made after
		// initialize changes nothing there.
		autoRecordNum = keepVideoNum;
	}

	/**
	 * 向数据库添加从SDCard中所发现得没有记录的视频信息
	 * 
	 * @param file 已经由程序发现的视频文件
	 */
	private static void addVideoToDb(File file) {
		// The id is the MD5 of the file contents, and the name drops the extension: "clip.mp4"
		// gives "clip". Files reach here only from the .mp4 filter, so a dot is always present.
		LogUtils.d("addVideoToDb");
		Video video = new Video();
		String path = file.getAbsolutePath();

		String videoId = MD5Utils.getFileMd5(file);
		video.setVideoId(videoId);
		video.setVideoCreateTime(file.lastModified());
		video.setVideoDuration(AndroidUtils.getMediaDurationTime(path));
		video.setVideoIconUrl(AndroidUtils.getVideoThumbnail(path));
		video.setVideoUrl(path);
		video.setVideoName(file.getName().substring(0, file.getName().lastIndexOf(".")));
		video.setVideoSize(file.length());
		sSdkDbManager.addVideoFormSDCard(video);
	}

	/**
	 * 返回站点下的最后一个视频
	 * 
	 * @param videoPath 视频存储的路径
	 * 
	 * @return 获取的视频集合最后一个视频
	 */
	protected static Video getVideo(Context context, String videoPath, int limit) {

		// Returns null early for an empty or missing path, before MediaStore is queried.
		if (TextUtils.isEmpty(videoPath)) {
			return null;
		} else {
			File file = new File(videoPath);
			if (!file.exists()) {
				LogUtils.i("File(" + videoPath + ") is not found");
				return null;
			}
		}
		LogUtils.i("path == " + videoPath);
		Cursor cursor = null;
		Video video = null;
		try {
			ContentResolver mContentResolver = context.getContentResolver();

			final String[] sProjection = new String[] { MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DATE_MODIFIED,
					MediaStore.Video.VideoColumns.BUCKET_ID, MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.MINI_THUMB_MAGIC,
					MediaStore.Video.VideoColumns.MIME_TYPE, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.SIZE,
					MediaStore.Video.VideoColumns.DATE_ADDED, };

			// limit is spliced into the sort clause as a row limit. For example, 1 gives
			// "date_added DESC  limit 1", so only the newest matching row is read.
			final String sOrderBy = MediaStore.Video.VideoColumns.DATE_ADDED + " DESC " + " limit " + limit;

			// LIKE with videoPath followed by "%" matches every indexed file under that prefix,
			// including subfolders. Only the two MP4 MIME types are kept.
			cursor = MediaStore.Images.Media.query(mContentResolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, sProjection,
					MediaStore.Video.VideoColumns.DATA + " like ? and (" + MediaStore.Video.VideoColumns.MIME_TYPE + "=?  or " + MediaStore.Video.VideoColumns.MIME_TYPE
							+ "=?)", new String[] { videoPath + "%", MP4_MIME_TYPE, MIME_TYPE }, sOrderBy);

			if (cursor != null) {
				// Each row replaces the previous result, so the last row read is the one returned;
				// with limit 1 that is the newest.
				while (cursor.moveToNext()) {
					video = handlerCursor(cursor, mContentResolver);
				}
			}
		} catch (Exception e) {
			LogUtils.e("getVideolist operation is ERROR" + LogUtils.getStackTraceString(e));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		LogUtils.d("test", "video == " + video);
		return video;
	}

	/**
	 * 把游标当前行解析为视频信息；
	 * 
	 * @param cursor 游标
	 * @param mContentResolver
	 */
	private static Video handlerCursor(Cursor cursor, ContentResolver mContentResolver) {
		// Builds a Video from the current cursor row. The id is the file's MD5 and the thumbnail
		// is taken from the file path, not from MediaStore.
		Video video = new Video();
		long videoCreateTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED));

		long videoDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));

		String videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));// 视频本地路径
		String videoId = MD5Utils.getFileMd5(videoPath);// 视频本地的MD5值
		String url = AndroidUtils.getVideoThumbnail(videoPath);
		String videoName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE));// 视频名称

		long videoSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE));
		// DATE_ADDED is in seconds and the other create times are in milliseconds, so 1500 becomes
		// 1500000.
		video.setVideoCreateTime(videoCreateTime * 1000);
		video.setVideoDuration(videoDuration);
		video.setVideoId(videoId);
		video.setVideoIconUrl(url);
		video.setVideoUrl(videoPath);
		video.setVideoName(videoName);
		video.setVideoSize(videoSize);
		return video;

	}

	/**
	 * Records a finished file built straight from disk, the same way addVideoToDb does, and then
	 * applies the same auto-record pruning as onScanComplete.
	 */
	protected static void updateDB(String path) {
		LogUtils.d("test", "path == " + path);
		Video video = new Video();

		File file = new File(path);
		String videoId = MD5Utils.getFileMd5(file);
		video.setVideoId(videoId);
		video.setVideoCreateTime(file.lastModified());
		video.setVideoDuration(AndroidUtils.getMediaDurationTime(path));
		video.setVideoIconUrl(AndroidUtils.getVideoThumbnail(path));
		video.setVideoUrl(path);
		video.setVideoName(file.getName().substring(0, file.getName().lastIndexOf(".")));
		video.setVideoSize(file.length());
		LogUtils.d("icon == " + video.toString());
		sSdkDbManager.updateDbWithRecorded(video);
		int dataWithAutoRecord = sSdkDbManager.getNumWithAutoRecord();
		int num = sSdkDbManager.getAutoRecordNum();
		LogUtils.d("autoRecordNum = " + num + ", dataWithAutoRecord = " + dataWithAutoRecord);
		// With a kept count of 3 and 5 auto-recorded rows, x is 2. The two earliest rows are
		// removed, and their files are deleted below.
		if (dataWithAutoRecord > num) {
			int x = dataWithAutoRecord - num;
			List<String> videoPaths = sSdkDbManager.deleteDataWithEarliest(x);
			// Expects the returned list to hold at least x paths, one for each removed row.
			for (int i = 0; i < x; i++) {
				String p = videoPaths.get(i);

				if (!TextUtils.isEmpty(p)) {
					File mp4 = new File(p);
					LogUtils.d("test", "mp4.name == " + mp4.getName());
					boolean isExists = mp4.exists();
					if (isExists) {
						LogUtils.d("test", "mp4.exist = " + isExists);
						mp4.delete();
					} else {
						LogUtils.e("test", "mp4 delete error");
					}

					// Every ".mp4" in the path becomes ".jpg", so "/a/game.mp4" deletes
					// "/a/game.jpg" as its cover.
					p = p.replace(".mp4", ".jpg");
					File icon = new File(p);
					LogUtils.d("test", "icon.name == " + icon.getName());
					isExists = icon.exists();
					if (isExists) {
						LogUtils.d("test", "icon.exist = " + isExists);
						icon.delete();
					} else {
						LogUtils.e("test", "icon delete error");
					}
				}
			}
		}
	}
	/**
	 * 扫描完成后更新数据库，并删除超出保留条数的自动录屏视频
	 * 
	 * @param path 视频路径
	 */
	protected static void onScanComplete(String path) {
		// Queries MediaStore under VIDEO_FOLDER, the parent of the package folder, with limit 1,
		// so the newest indexed MP4 there is recorded even if it is not the given path.
		LogUtils.i("ScanCompleted path = " + path);
		Video video = getVideo(context, VIDEO_FOLDER, 1);
		if (video != null) {
			LogUtils.d("test", "updateDB videoId == " + video.getVideoId());
			sSdkDbManager.updateDbWithRecorded(video);
		}
		LogUtils.i("ScanCompleted video = " + video);
		int dataWithAutoRecord = sSdkDbManager.getNumWithAutoRecord();
		int num = sSdkDbManager.getAutoRecordNum();
		LogUtils.d("test", "getAutoRecordNum  === " + num);
		// A kept count of 0 makes every auto-recorded row eligible for deletion.
		if (dataWithAutoRecord > num) {
			LogUtils.d("test", "dataWithAutoRecord = " + dataWithAutoRecord);
			int x = dataWithAutoRecord - num;
			List<String> videoPaths = sSdkDbManager.deleteDataWithEarliest(x);
			LogUtils.d("test", "videoPaths = " + videoPaths.size() + ", x === " + x);
			for (int i = 0; i < x; i++) {
				String p = videoPaths.get(i);
				LogUtils.d("test", "path === " + p + ",position == " + i);
				if (!TextUtils.isEmpty(p)) {
					File mp4 = new File(p);
					LogUtils.d("test", "mp4.name == " + mp4.getName());
					boolean isExists = mp4.exists();
					if (isExists) {
						LogUtils.d("test", "mp4.exist = " + isExists);
						mp4.delete();
					} else {
						LogUtils.e("test", "mp4 delete error");
					}

					p = p.replace(".mp4", ".jpg");
					File icon = new File(p);
					LogUtils.d("test", "icon.name == " + icon.getName());
					isExists = icon.exists();
					if (isExists) {
						LogUtils.d("test", "icon.exist = " + isExists);
						icon.delete();
					} else {
						LogUtils.e("test", "icon delete error");
					}
				}
			}
		}
	}

	/**
	 * 将需要的资源先移动到程序目录，方便调用
	 * 
	 * @return true：移动成功；false：移动失败；
	 */
	private static boolean moveConfig() {
		// Both raw resources are looked up by name; getIdentifier returns 0 when a name is absent,
		// which makes this return false. The copy results are not checked.
		int plugin_config_id = 0;
		int recorder_config_id = 0;
		Resources rs = context.getResources();
		plugin_config_id = rs.getIdentifier("plugin_config", "raw", context.getPackageName());// 获取plugin_config.properties的id
		if (plugin_config_id > 0) {
			FileUtils.moveRawFile(context, "plugin_config.properties", plugin_config_id);// 转移raw文件夹下的文件
		} else {
			LogUtils.w("get Id of plugin_config.properties failed!, context.getPackageName()" + context.getPackageName());
			return false;
		}
		recorder_config_id = rs.getIdentifier("recorder_config", "raw", context.getPackageName());// 获取recorder_config.properties的id
		if (recorder_config_id > 0) {
			FileUtils.moveRawFile(context, "recorder_config.properties", recorder_config_id);
		} else {
			LogUtils.w("get Id of recorder_config.properties failed!");
			return false;
		}
		return true;
	}

	/**
	 * 获得授权器；
	 * 
	 * @return 返回授权器
	 */
	public static Authorizer getAuthorizer(){
		return sAuthorizer;
	}
	
	/**
	 * 获得分享器；
	 * 
	 * @return 返回分享器
	 */
	public static IShare getIShare(){
		return sShare;
	}
	
	/**
	 * 获得数据库管理工具
	 * 
	 * @return 返回数据库管理工具
	 */
	public static SdkDbManager getSdkDbManager(){
		return sSdkDbManager;
	}

	/**
	 * 显示SDK录屏浮层
	 */
	public static void showToolBar(final Activity activity) {
		// Posts to the main looper, so it can be called from any thread. The toolbar class from
		// the plugin config is only constructed and not kept.
		if (!isInitialize) {
			LogUtils.w("recplay init failed! so hide tool bar!");
			return;
		}
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				LogUtils.w("recplay showToolBar");
				String mClass = new ConfigUtils(context).getValueWithKeyFromPlugin("recplay_toolbar");// 占位源码全路径名称
				if (TextUtils.isEmpty(mClass)) {
					LogUtils.e("the value of recplay_toolbar in plugin_config is null");
				}
				LYContext c;
				try {
					c = new LYContext(activity);
					Class<?> localClass = c.getClassLoader().loadClass(mClass);
					Constructor<?> constructor = localClass.getDeclaredConstructor(Context.class);
					constructor.newInstance(c);
					
				} catch (ClassNotFoundException e) {
					LogUtils.w(LogUtils.getStackTraceString(e));
				} catch (NoSuchMethodException e) {
					LogUtils.w(LogUtils.getStackTraceString(e));
				} catch (IllegalArgumentException e) {
					LogUtils.w(LogUtils.getStackTraceString(e));
				} catch (IllegalAccessException e) {
					LogUtils.w(LogUtils.getStackTraceString(e));
				} catch (InvocationTargetException e) {
					LogUtils.w(LogUtils.getStackTraceString(e));
				} catch (InstantiationException e) {
					LogUtils.w(LogUtils.getStackTraceString(e));
				}
			}
		});
		
	}

	/**
	 * 开启广播，监听网络变化；
	 */
	private static void registerNetWortStatReceiver() {
		// This action string is the connectivity-change broadcast, so the receiver hears network
		// changes while the library is initialized.
		IntentFilter mFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		connectionReceiver = new ConnectionChangeReceiver();
		context.registerReceiver(connectionReceiver, mFilter);
	}
	/**
	 * 取消广播注册；
	 */
	private static void unregisterReceiver(){
		// Uses the same field that registerNetWortStatReceiver filled, and is called only from
		// release.
		context.unregisterReceiver(connectionReceiver);
	}
	

	/**
	 * Hands the projection to the recorder; without an initialized recorder it is only logged and
	 * dropped.
	 */
	public static void setMediaProjection(MediaProjection projection) {
		if (sRecordManager != null) {
			sRecordManager.setMediaProjection(projection);
		} else {
			LogUtils.i("RecordManager not initialized.");
		}
	}

	public static MediaProjection getMediaProjection() {
		if (sRecordManager != null) {
			return sRecordManager.getMediaProjection();
		}
		return null;
	}

	/**
	 * Lets callers check readiness before using the UI methods, which otherwise return silently.
	 */
	public static boolean isInitialize() {
		return isInitialize;
	}

}
