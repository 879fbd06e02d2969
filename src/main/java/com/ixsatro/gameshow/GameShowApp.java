/*
 * Application subclass that sets up process-wide services when the app starts. It configures the
 * image loader and the API, web and share host constants. It sends two startup commands to
 * GameShowService and registers a lifecycle callback that passes each newly created activity to
 * Controller. It is also the store for the logged-in profile, kept in the private "user_pref"
 * preferences that Controller and AppAuth read through getSavedUser. The static getInstance and
 * getContext accessors rely on the constructor having run.
 */
package com.ixsatro.gameshow;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.ZaldaTo.common.Constants;
import com.ZaldaTo.common.utils.LogUtils;
import com.ZaldaTo.common.utils.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ixsatro.gameshow.model.User;
import com.ZaldaTo.core.ACRAUtil;
import com.ixsatro.minecraft.R;

public class GameShowApp extends Application {
	public String imgurl;
	public boolean isLogin = false;
	public boolean isLoad = false;
	public boolean isRefresh = false;
	private boolean isRoot = false;

	private static GameShowApp sInstance;

	private GameShowService.RefreshCallBack mRefreshCallBack;

	public static GameShowApp getInstance() {
		return sInstance;
	}

	public static Context getContext() {
		return getInstance();
	}

	public GameShowApp() {
		// Assigned in the constructor, which runs before onCreate, so the static accessors already
		// work while onCreate runs.
		sInstance = this;
	}

	private Intent service;
	private ActivityLifecycleCallbacks mActivityLifecycleCallback;

	public void onCreate() {
		LogUtils.d("onCreate");
		initImageLoader(getApplicationContext());
		Constants.DOMAIN = "videoapp.example";
		Constants.API_HOST = "http://gapi." + Constants.DOMAIN;
		Constants.WAP_HOST = "http://www." + Constants.DOMAIN;
		Constants.SHARE_HOST = "http://wap." + Constants.DOMAIN;

		// Kept as a template: each start call copies it before adding its own COMMAND extra, so
		// the two commands do not share one Intent. The same template is passed to stopService in
		// onTerminate.
		service = new Intent(this, GameShowService.class);
		startService(new Intent(service).putExtra(GameShowService.COMMAND, GameShowService.GET_ALL_SWITCH));
		startService(new Intent(service).putExtra(GameShowService.COMMAND, GameShowService.GET_RUN_IMAGE));
		// Created here with this Application, so the controller's user snapshot is taken from the
		// preferences as they are at startup.
		final Controller controller = Controller.getInstance(this);
		mActivityLifecycleCallback = new ActivityLifecycleCallbacks() {

			@Override
			public void onActivityStopped(Activity activity) {
				LogUtils.d("activity-" + activity.getLocalClassName());

			}

			@Override
			public void onActivityStarted(Activity activity) {
				LogUtils.d("activity-" + activity.getLocalClassName());

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				LogUtils.d("activity-" + activity.getLocalClassName());

			}

			@Override
			public void onActivityResumed(Activity activity) {
				LogUtils.d("activity-" + activity.getLocalClassName());

			}

			@Override
			public void onActivityPaused(Activity activity) {
				LogUtils.d("activity-" + activity.getLocalClassName());

			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				LogUtils.d("activity-" + activity.getLocalClassName());

			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Only creation events update the controller, so getActivity returns the most
				// recently created activity, which may not be the one in the foreground.
				controller.setActivity(activity);
				LogUtils.d("activity-" + activity.getLocalClassName());

			}

		};
		registerActivityLifecycleCallbacks(mActivityLifecycleCallback);
		super.onCreate();
		ACRAUtil.init(this);
	}

	@Override
	public void onTerminate() {
		if (mActivityLifecycleCallback != null) {
			unregisterActivityLifecycleCallbacks(mActivityLifecycleCallback);
		}
		// The loader is a singleton set up in initImageLoader, so destroying it here tears down
		// the one shared instance.
		ImageLoader.getInstance().destroy();
		stopService(service);

		super.onTerminate();
	}

	private static void initImageLoader(Context context) {
		// Failed loads show default_icon. Images are cached in memory and on disk, and RGB_565
		// uses 2 bytes per pixel, half of ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_icon)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		// Thread.NORM_PRIORITY is 5, so loader threads run at priority 3, below normal threads.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
		// LIFO loads the most recently requested image first, so newly visible items come before
		// ones queued earlier.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		// The memory cache may use 8% of the memory available to the app.
		config.memoryCacheSizePercentage(8);
		config.defaultDisplayImageOptions(options);
		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * Returns a new User on every call and never null. Missing keys give defaults: uid 0,
	 * anchor_id 0 and empty strings. Callers therefore test uid > 0 to detect a login. Because
	 * setUser removes "userpwd", the password reads back as an empty string after any setUser.
	 */
	public User getSavedUser() {

		SharedPreferences sp = getSharedPreferences("user_pref", MODE_PRIVATE);
		User user = new User();
		user.setOpenid(sp.getString("qq_open_id", ""));
		user.setUid(sp.getInt("uid", 0));
		user.setUsername(sp.getString("username", ""));
		user.setUserpwd(sp.getString("userpwd", ""));
		user.setMobile(sp.getString("mobile", ""));
		user.setUsername(sp.getString("username", ""));
		user.setNick(sp.getString("nick", ""));
		user.setNature(sp.getInt("nature", 0));
		user.setSex(sp.getInt("sex", 0));
		user.setBirthday(sp.getLong("birthday", 0));
		user.setHead_image_url(sp.getString("head_image_url", ""));
		user.setSignature(sp.getString("signature", ""));
		user.setAnchor_id(sp.getInt("anchor_id", 0));
		return user;
	}

	public void setUser(User user) {
		// A null user is ignored and nothing already stored is cleared.
		if (user != null) {
			// The uid is also written as a long under "app_userId" through PreferencesUtils,
			// separate from the "user_pref" file.
			PreferencesUtils.putLong(sInstance, "app_userId", user.getUid());
			LogUtils.i("tag", "=====================>>>>set user");

			// Writes the same file and key names that getSavedUser reads, so any key renamed here
			// must be renamed there too.
			SharedPreferences sp = getSharedPreferences("user_pref", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("qq_open_id", user.getOpenid());
			editor.putString("mobile", user.getMobile());
			editor.putInt("uid", user.getUid());
			editor.putString("username", user.getUsername());

			// The password is kept nowhere on the device; one stored before goes too.
			editor.remove("userpwd");
			editor.putString("nick", user.getNick());
			editor.putInt("nature", user.getNature());
			editor.putInt("sex", user.getSex());
			editor.putLong("birthday", user.getBirthday());
			editor.putString("head_image_url", user.getHead_image_url());
			editor.putString("signature", user.getSignature());
			editor.putInt("anchor_id", user.getAnchor_id());
			// commit writes synchronously, so a getSavedUser or Controller.checkIsLivingUser call
			// right after sees the new values.
			editor.commit();
		}
	}

	public GameShowService.RefreshCallBack getmRefreshCallBack() {
		return mRefreshCallBack;
	}

	public void setmRefreshCallBack(GameShowService.RefreshCallBack mRefreshCallBack) {
		this.mRefreshCallBack = mRefreshCallBack;
	}

	public boolean isRoot() {
		return isRoot;
	}

	public void setRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}

}
