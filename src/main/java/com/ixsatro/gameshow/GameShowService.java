/*
 * Runs a started Android service that takes intents from callers, queues them and handles them one
 * at a time on one background thread. The handled commands fetch content from the server: slide
 * ads, commentators, hot categories, several video lists, the welcome image and module switches.
 * Server lists replace the matching local database tables, and module switches go to preferences.
 * Another command zips and uploads error logs. Intents with a "commands" int array go through
 * switchCammands, and all others are dispatched on one "command" int by switchCammand. Failure
 * messages become toasts through a main-looper Handler, and several fetches tell the application's
 * RefreshCallBack to requery once their table is written.
 */
package com.ixsatro.gameshow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ZaldaTo.common.utils.FileUtils;
import com.ZaldaTo.common.utils.LogUtils;
import com.ZaldaTo.common.utils.PreferencesUtils;
import com.ZaldaTo.core.RecPlay;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixsatro.gameshow.config.VSConifg;
import com.ixsatro.gameshow.db.RecommendDBManager;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.CommentaryListResult;
import com.ixsatro.gameshow.http.rs.HotCategoryResult;
import com.ixsatro.gameshow.http.rs.IndexAdResult;
import com.ixsatro.gameshow.http.rs.RecommendVideoResult;
import com.ixsatro.gameshow.http.rs.ResultList;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.http.rs.SwitchResultList;
import com.ixsatro.gameshow.http.rs.WelcomeInfoResult;
import com.ixsatro.gameshow.model.ModuleSwitch;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.model.WelcomeInfo;
import com.ixsatro.gameshow.tools.DateUtil;
import com.ixsatro.gameshow.tools.FileUtil;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.minecraft.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class GameShowService extends Service {

	/**
	 * Codes 100 to 106 are read only from the COMMANDS int array by switchCammands, so one intent
	 * can start several of these fetches in the array's order.
	 */
	public static final int SLIDE = 100;
	public static final int COMMENTARY = 101;
	public static final int RECOMMEND_HOTCATEGORY = 102;
	public static final int RECOMMEND_TOP_VIDEO = 103;
	public static final int RECOMMEND_NEW_VIDEO = 104;
	public static final int RECOMMEND_HOT_VIDEO = 105;
	public static final int RECOMMEND_QUESS_LIKE_VIDEO = 106;

	public static final int START_LIVE = 237;
	public static final int END_LIVE = 238;
	public static final int LEAVE_HOUSE = 239;
	/**
	 * Extra keys written by levaeHouse along with the LEAVE_HOUSE command.
	 */
	private static final String EXTRA_ANCHOR_HOUSE_ID = "anchorHouseId";
	private static final String EXTRA_OWER_ID = "owerId";
	private static final String EXTRA_DEVICE_ID = "deviceId";
	public static final String CREAT_CHAT_ROOM = "crateChatRoom";

	/**
	 * Single-command code that makes switchCammand download and store the welcome image.
	 */
	public static final int GET_RUN_IMAGE = 114;
	
	/**
	 * Used both as a command code for switchCammand and as the Handler message "what" that shows a
	 * module-switch failure text as a short toast.
	 */
	public static final int GET_ALL_SWITCH = 221;

	/**
	 * Bound to the main looper so toasts can be raised from the loop thread or from request
	 * callbacks; it is built in the constructor, so it exists before onCreate runs.
	 */
	private Handler mainHandler;
	
	/**
	 * Serves both as the command that uploads error logs and as the Handler message that shows the
	 * upload-success toast.
	 */
	public static final int SAVE_USER_ERROR_FILE_LOG = 207;
	/**
	 * The upload zip is named by the timestamp pattern yyyy-MM-dd_HHmmss followed by this suffix
	 * and is written under IXSATRO_PATH.
	 */
	public static final String ZIP_FILE_ENDS = "_error.zip";
	// the external storage root, as RecPlay.initialize maps "/sdcard/"
	public static final String IXSATRO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixsatro/";

	/**
	 * Created in onCreate, so every fetch method needs onCreate to have run first.
	 */
	private Request mRequest;
	private static final String LIVE_STREAM = "LIVE_STREAM";
	/**
	 * Handler "what" whose obj must be a String; it is shown as a long toast.
	 */
	public static final int MESSAGE = 0;
	/**
	 * Shared by the fetch methods: each re-reads it from the application just before its request,
	 * so a callback uses whatever value was read last.
	 */
	private RefreshCallBack mRefreshCallBack;

	/**
	 * Unbounded FIFO queue: onStartCommand adds intents, and the loop thread takes them one at a
	 * time in arrival order.
	 */
	private LinkedBlockingQueue<Intent> IntentQueue;
	private LoopThead loopThread;

	/**
	 * A missing COMMAND extra reads as 0, which matches no case and is ignored.
	 */
	public static final String COMMAND = "command";
	public static final String COMMANDS = "commands";

	public GameShowService() {
		mainHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE:
					String message = (String) msg.obj;
					ToastUtil.showToast(GameShowService.this, message, Toast.LENGTH_LONG);
					break;
				case SAVE_USER_ERROR_FILE_LOG:
					ToastUtil.showToast(getApplicationContext(), getString(R.string.str_upload_err_file), Toast.LENGTH_SHORT);
					break;
				case GET_ALL_SWITCH:
					String message1 = (String)msg.obj;
					ToastUtil.showToast(GameShowService.this, message1, Toast.LENGTH_SHORT);
					break;
				}
			}

		};

	}

	/**
	 * Returns null, so the service can only be started, never bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Implemented outside this file and fetched from the application. requery follows video-list
	 * updates, requeryAd follows slide updates, and refreshStop and refreshError are sent only by
	 * the guess-like fetch.
	 */
	public interface RefreshCallBack {

		void requery();

		void requeryAd();

		void refreshError();

		void refreshStop();

	}

	class LoopThead extends Thread {

		@Override
		public void run() {
			// Blocks in take until an intent arrives. The only way out is the interrupt that
			// onDestroy sends.
			while (true) {
				Intent intent = null;
				try {
					intent = IntentQueue.take();
				} catch (InterruptedException e) {
					e.printStackTrace();
					LogUtils.e(LogUtils.getStackTraceString(e));
					// interrupted by onDestroy: stop the loop
					return;
				}
				if (intent != null) {

					// An intent carrying a "commands" extra goes only to switchCammands, so any
					// single COMMAND it also carries is not run.
					if (intent.hasExtra("commands")) {
						switchCammands(intent);
					} else {
						switchCammand(intent);
					}

				} else {
					LogUtils.w("intent is null!");
				}
			}

		}

	}

	/**
	 * Android calls onCreate before any onStartCommand, so the queue and the thread exist before
	 * the first intent is offered.
	 */
	public void onCreate() {
		super.onCreate();
		mRequest = new Request(this, true);
		IntentQueue = new LinkedBlockingQueue<Intent>();
		loopThread = new LoopThead();
		loopThread.setName("GameShowService-->loopThread");
		loopThread.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent can be null when the system restarts the service after killing it, so it is
		// only queued when present.
		if (IntentQueue != null && intent != null) {
			IntentQueue.offer(intent);
		}
		// Keeps the default start mode from Service, which is why a null intent must be handled
		// above.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (IntentQueue != null) {
			// Drops intents that are still waiting so none of them start after destruction.
			IntentQueue.clear();
		}

		if (loopThread != null) {
			// Wakes the thread from take, or makes its next take throw if it is busy with a
			// command; either way the run loop returns.
			loopThread.interrupt();
		}
	}

	/**
	 * Handles one int command. Unknown codes and 0 do nothing.
	 */
	public void switchCammand(Intent intent) {
		if (intent != null) {
			int command = intent.getIntExtra(COMMAND, 0);
			switch (command) {
			case SAVE_USER_ERROR_FILE_LOG:
				uploadErrorFile();
				break;
			case GET_RUN_IMAGE:
				loadWelcomeImage();
				break;
			case GET_ALL_SWITCH:
				getModuleSwitch();
			default:
				break;
			}
		}
	}

	public void switchCammands(Intent intent) {
		if (intent != null) {
			int[] commands = intent.getIntArrayExtra(COMMANDS);
			// Starts each listed fetch in turn. Codes outside 100 to 106 are skipped without
			// notice.
			for (int i = 0; i < commands.length; i++) {
				int command = commands[i];
				switch (command) {
				case SLIDE:
					getRecommendAd();
					break;
				case COMMENTARY:
					getRecommendCommentray();
					break;
				case RECOMMEND_HOTCATEGORY:
					getRecommendHotCategory();
					break;
				case RECOMMEND_TOP_VIDEO:
					getRecommendTopVideo();
					break;
				case RECOMMEND_NEW_VIDEO:
					getRecommendNewVideo();
					break;
				case RECOMMEND_HOT_VIDEO:
					getRecommendHotVideo();
					break;
				case RECOMMEND_QUESS_LIKE_VIDEO:
					getGuessLikeVideo(intent);
					break;
				}
			}
		}

	}
	
	//上传错误日志
	public void uploadErrorFile(){
		// Collects what gets zipped: the error directory only when checkErrorFiles reports files,
		// and the app log directory every time.
		final List<File> files = new ArrayList<File>();

		if (FileUtils.checkErrorFiles()) {
			// Runs on the error files before their directory is added to the zip list.
			FileUtils.filterErrorFiles(0);
			File file = new File(FileUtils.ERR_PATH);
			files.add(file);
		}

		// app log
		final File logFile = new File(RecPlay.getVideoDir() + "/log/");
		final String zipName = DateUtil.getDateFormat(System.currentTimeMillis(), "yyyy-MM-dd_HHmmss") + ZIP_FILE_ENDS;
		files.add(logFile);
		LogUtils.d("test", "files? = " + files.size());

		// When the zip is null or missing, nothing is uploaded and nothing is deleted.
		final File zipFile = FileUtil.zipFile(IXSATRO_PATH + zipName, files);

		if (zipFile != null && zipFile.exists()) {
			User user = GameShowApp.getInstance().getSavedUser();
			// Sends the zip together with the user saved in the application.
			mRequest.sendErrorLogs(user, zipFile, new ResultCallback<SimpleResult>() {

				@Override
				public void onCallback(SimpleResult result) {

					if (result.isSuccess()) {// 成功
						mainHandler.sendEmptyMessage(SAVE_USER_ERROR_FILE_LOG);
					}
	
					// The zip and the error directory are removed whether or not the upload
					// succeeded; only the toast depends on success.
					if (zipFile != null && zipFile.exists()) {
						zipFile.delete();
					}
	
					FileUtils.removeFile(FileUtils.ERR_PATH);

				}

			});
		}
	}

	// 载入欢迎界面图片，并保存本地
	public void loadWelcomeImage() {
		// On success with a non-null run_img URL, the image loader downloads it. Request failures,
		// image failures and cancels are all silent.
		mRequest.loadWelcomeImage(new ResultCallback<WelcomeInfoResult>() {

			@Override
			public void onCallback(WelcomeInfoResult t) {
				if (t.isSuccess()) {
					final WelcomeInfo welinfo = t.getResult_data();
					if (welinfo != null) {
						if (welinfo.getRun_img() != null) {
							ImageLoader imageLoader = ImageUtils.getImageLoader(getApplicationContext());
							imageLoader.loadImage(welinfo.getRun_img(), new ImageLoadingListener() {
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
									try {
										// Saves the bitmap in the app's private files directory
										// under the name "welcome". A save error is only logged.
										ImageUtils.saveBitmap(getFilesDir(), "welcome", bitmap);
									} catch (Exception e) {
										LogUtils.e(e.getMessage());
									}
								}
								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								}
								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}
							});
						}
					}
				}
			}
		});
	}
	
	//模块状态获取
	public void getModuleSwitch(){
		// Each module is saved as "module_switch_" plus its module number. For example, module 1
		// with on value 0 writes module_switch_1 = 0 and also hot_game_module_switch = 0.
		mRequest.getModuleSwitch(new ResultCallback<SwitchResultList>() {
			
			@Override
			public void onCallback(SwitchResultList result) {
				if (result.isSuccess()) {
					// A successful but empty list writes nothing, keeps the old preference values
					// and shows no toast.
					if (!result.isEmpty()) {
						List<ModuleSwitch> listSwitch = result.getResult_data();
						for (ModuleSwitch ms : listSwitch) {
							PreferencesUtils.putInt(GameShowService.this, "module_switch_" + ms.getModule(), ms.getOn());
							if (ms.getModule() == 1) {
								PreferencesUtils.putInt(GameShowService.this, "hot_game_module_switch", ms.getOn());
							}
						}
					}
				} else {
					Message msg = new Message();
					msg.what = GET_ALL_SWITCH;
					msg.obj = result.getMsg(GameShowService.this);
					mainHandler.sendMessage(msg);
				}
			}
		});
	}

	// 获得广告
	public void getRecommendAd() {
		// Read before the request so the callback below can notify it.
		mRefreshCallBack = ((GameShowApp) getApplication()).getmRefreshCallBack();
		mRequest.loadRecommentAd(VSConifg.AD_SIGN, new ResultCallback<IndexAdResult>() {
			@Override
			public void onCallback(IndexAdResult result) {
				if (result.isSuccess()) {
					RecommendDBManager dbManager = new RecommendDBManager(GameShowService.this);
					// Delete and insert replace the whole slide table on success. On failure the
					// old rows stay, and requeryAd is still called either way.
					dbManager.deleteRecommendSlide();
					dbManager.insertRecommendSlide(result.getResult_data().getResult());
				} else {
					LogUtils.e("get Slide Video failed");
					Message msg = new Message();
					msg.what = MESSAGE;
					msg.obj = result.getMsg(GameShowService.this);
					mainHandler.sendMessage(msg);
				}
				if (null != mRefreshCallBack)
					mRefreshCallBack.requeryAd();

			}
		});

	}

	// 获得解说
	public void getRecommendCommentray() {
		// Replaces the commentator table on success. It does not notify the refresh callback.
		mRequest.loadCommentrayList(new ResultCallback<CommentaryListResult>() {
			@Override
			public void onCallback(CommentaryListResult result) {
				if (result.isSuccess()) {
					RecommendDBManager dbManager = new RecommendDBManager(GameShowService.this);
					dbManager.deleteRecommendUser();
					dbManager.insertRecommendUser(result.getResult_data().getResult());
				} else {
					LogUtils.e("get Recommend Commentray failed");
					Message msg = new Message();
					msg.what = MESSAGE;
					msg.obj = result.getMsg(GameShowService.this);
					mainHandler.sendMessage(msg);
				}

			}
		});

	}

	// 获得推荐分类
	public void getRecommendHotCategory() {
		// Replaces the category table on success; on failure the old rows stay and the server
		// message is toasted.
		mRequest.loadHotCategory(new ResultCallback<HotCategoryResult>() {
			@Override
			public void onCallback(HotCategoryResult result) {
				if (result.isSuccess()) {
					RecommendDBManager dbManager = new RecommendDBManager(GameShowService.this);
					dbManager.deleteRecommendCategory();
					dbManager.insertRecommenCategory(result.getResult_data().getResult());
				} else {
					LogUtils.e("get Recommend HotCategory failed");
					Message msg = new Message();
					msg.what = MESSAGE;
					msg.obj = result.getMsg(GameShowService.this);
					mainHandler.sendMessage(msg);
				}

			}
		});

	}

	// 获得精彩视频
	public void getRecommendTopVideo() {
		mRefreshCallBack = ((GameShowApp) getApplication()).getmRefreshCallBack();
		mRequest.loadTopVideo(new ResultCallback<RecommendVideoResult>() {
			@Override
			public void onCallback(RecommendVideoResult result) {
				RecommendDBManager dbManager = new RecommendDBManager(GameShowService.this);
				int size = 0;
				ResultList<Video> result_data = result.getResult_data();
				ArrayList<Video> result_list = null;
				if (result_data != null) {
					result_list = result_data.getResult();
					if (result_list != null && result_list.size() > 0)
						size = result_list.size();
				}
				// Stricter than the other lists: the table is replaced only when the request
				// succeeds and returns at least one video. A failure or an empty list clears the
				// table and shows the result's message.
				if (result.isSuccess() && size > 0) {
					dbManager.deleteRecommendTopVideo();
					dbManager.insertRecommendTopVideo(result_list);
				} else {
					LogUtils.e("get Recommend TopVideo failed");
					dbManager.deleteRecommendTopVideo();
					Message msg = new Message();
					msg.what = MESSAGE;
					msg.obj = result.getMsg(GameShowService.this);
					mainHandler.sendMessage(msg);
				}
				if (mRefreshCallBack != null)
					mRefreshCallBack.requery();
			}
		});

	}

	// 获得最新视频
	public void getRecommendNewVideo() {
		mRefreshCallBack = ((GameShowApp) getApplication()).getmRefreshCallBack();
		mRequest.loadNewVideo(new ResultCallback<RecommendVideoResult>() {
			@Override
			public void onCallback(RecommendVideoResult result) {
				// Replaces the new-video table on success. requery follows whether or not the
				// request succeeded.
				if (result.isSuccess()) {
					RecommendDBManager dbManager = new RecommendDBManager(GameShowService.this);
					dbManager.deleteRecommendNewVideo();
					dbManager.insertRecommendNewVideo(result.getResult_data().getResult());
				} else {
					LogUtils.e("get Recommend NewVideo failed");
					Message msg = new Message();
					msg.what = MESSAGE;
					msg.obj = result.getMsg(GameShowService.this);
					mainHandler.sendMessage(msg);
				}
				if (mRefreshCallBack != null)
					mRefreshCallBack.requery();
			}
		});

	}

	// 获得热门视频
	public void getRecommendHotVideo() {
		mRefreshCallBack = ((GameShowApp) getApplication()).getmRefreshCallBack();
		mRequest.loadHotVideo(new ResultCallback<RecommendVideoResult>() {
			@Override
			public void onCallback(RecommendVideoResult result) {
				if (result.isSuccess()) {
					RecommendDBManager dbManager = new RecommendDBManager(GameShowService.this);
					ResultList<Video> result_data = result.getResult_data();
					// A success with null data or a null list keeps the old hot-video rows, but
					// requery still follows.
					if (result_data != null) {
						ArrayList<Video> hotVideos = result_data.getResult();
						if (hotVideos != null) {
							dbManager.deleteRecommendHotVideo();
							dbManager.insertRecommendHotVideo(hotVideos);
						}
					}

				} else {
					LogUtils.e("get Recommend HotVideo failed");
					Message msg = new Message();
					msg.what = MESSAGE;
					msg.obj = result.getMsg(GameShowService.this);
					mainHandler.sendMessage(msg);
				}
				if (mRefreshCallBack != null)
					mRefreshCallBack.requery();
			}
		});
	}

	// 获得猜你喜欢
	private void getGuessLikeVideo(Intent intent) {
		mRefreshCallBack = ((GameShowApp) getApplication()).getmRefreshCallBack();
		mRequest.loadGuessLikeVideo(new ResultCallback<RecommendVideoResult>() {
			@Override
			public void onCallback(RecommendVideoResult result) {
				// refreshStop fires first, before any table change. A network error then triggers
				// refreshError with no toast, other failures show a toast, and requery always runs
				// last.
				if (mRefreshCallBack != null)
					mRefreshCallBack.refreshStop();
				RecommendDBManager mdbm = new RecommendDBManager(GameShowService.this);
				if (result.isSuccess()) {
					mdbm.deleteRecommendLikeVideo();
					mdbm.insertRecommendLikeVideo(result.getResult_data().getResult());
				} else if (result.isNetworkErr()) {
					if (mRefreshCallBack != null) {
						mRefreshCallBack.refreshError();
					}

				} else {
					LogUtils.e("get Recommend GuessLikeVideo failed");
					Message msg = new Message();
					msg.what = MESSAGE;
					msg.obj = result.getMsg(GameShowService.this);
					mainHandler.sendMessage(msg);
				}

				if (mRefreshCallBack != null)
					mRefreshCallBack.requery();
			}
		});
	}

	/**
	 * Builds an intent with the house, owner and device extras and LEAVE_HOUSE as its single
	 * COMMAND, then starts the service. onStartCommand queues it, and since it has no COMMANDS
	 * array it goes to switchCammand.
	 */
	public static void levaeHouse(Context context, int anchorHouseId, int owerId, String deviceId) {
		Intent intent = new Intent(context, GameShowService.class);
		intent.putExtra(EXTRA_ANCHOR_HOUSE_ID, anchorHouseId);
		intent.putExtra(EXTRA_OWER_ID, owerId);
		intent.putExtra(EXTRA_DEVICE_ID, deviceId);
		intent.putExtra(GameShowService.COMMAND, GameShowService.LEAVE_HOUSE);
		context.startService(intent);
	}

}
