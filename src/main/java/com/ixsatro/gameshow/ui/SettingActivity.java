/*
 * Settings screen with a persisted toggle for playing video on mobile data, plus rows for about,
 * feedback, update check, friend invites and account switching. onCreate builds the views first
 * and then restores the saved toggle state. All row taps go through one onClick that compares the
 * clicked view by identity. The update check reports back asynchronously to onCallback, which
 * shows an update dialog or a toast. Feedback passes through a confirm dialog that is built once
 * and may start an error-log upload before the feedback screen opens. Both back paths set
 * RESULT_OK before finishing.
 */
package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZaldaTo.common.Constants;
import com.ZaldaTo.common.utils.AndroidUtils;
import com.ZaldaTo.core.RecPlay;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.GameShowService;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.VersionResult;
import com.ixsatro.gameshow.model.VersionInfo;
import com.ixsatro.gameshow.tools.DownloadUtils;
import com.ixsatro.gameshow.tools.GPreferencesUtils;
import com.ixsatro.gameshow.tools.LogCatUtils;
import com.ixsatro.gameshow.tools.ShareUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.widget.YSXDialogFragment;
import com.ixsatro.minecraft.R;

public class SettingActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, ResultCallback<VersionResult> {

	/**
	 * Built lazily on the first feedback tap and reused for every later tap, so its listeners and
	 * texts are fixed the first time.
	 */
	private YSXDialogFragment ysxDialogFragment;
	private CheckBox mCanPlayVideoBy3G;
	private View mAboutUs;
	private View mFeedback;
	private View mCheckUpdate;
	private View mInviteFirends;
	private View mSwitchUser;
	private ImageView back;
	private TextView versionNameTv;
    private TextView numberTv;
    private TextView tipTv;
	private TextView newVersionTv;
	public static void active(Context context) {
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// initUI must run first because initData calls setChecked on mCanPlayVideoBy3G, which
		// initUI assigns.
		initUI();
		initData();
	}

	private void initData() {
		// Defaults to false when the key has never been written, so playback on mobile data starts
		// off.
		mCanPlayVideoBy3G.setChecked(GPreferencesUtils.getBoolean(this,
				"3gcanplayvideo", false));
	}

	private void initUI() {
		setBarTitle("设置");
		back = (ImageView) findViewById(R.id.header_left_img);
		back.setOnClickListener(this);
		mAboutUs = findViewById(R.id.about_us);
		mFeedback = findViewById(R.id.feedback);
		mCheckUpdate = findViewById(R.id.check_update);
		mInviteFirends = findViewById(R.id.invite_friends);
		mSwitchUser = findViewById(R.id.switch_user);
		versionNameTv = (TextView) findViewById(R.id.tv_version_name);
		newVersionTv = (TextView) findViewById(R.id.tv_arrow);
		// getVersionName returns null when the package lookup fails, and string concatenation then
		// shows the text "null".
		versionNameTv.setText("当前版本:" + getVersionName());
		mCanPlayVideoBy3G = (CheckBox) findViewById(R.id.can_play_by_3g);
		mAboutUs.setOnClickListener(this);
		mFeedback.setOnClickListener(this);
		mCheckUpdate.setOnClickListener(this);
		mInviteFirends.setOnClickListener(this);
		mSwitchUser.setOnClickListener(this);
		// The listener is attached before initData restores the saved value, so restoring a stored
		// true fires onCheckedChanged once, which logs the event and writes the same value back.
		mCanPlayVideoBy3G.setOnCheckedChangeListener(this);
		// The "new" marker depends only on Controller's upgrade flag read here at creation time.
		// An explicit empty string clears any layout text.
		if (Controller.getInstance(this).isUpgrade()){
            newVersionTv.setText("new");
		}else {
			newVersionTv.setText("");
        }

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == mCanPlayVideoBy3G) {
			MobclickAgent.onEvent(mContext, "click_3g_play_video");
			GPreferencesUtils.putBoolean(this,
					"3gcanplayvideo", isChecked);
			// Only unchecking sets the tips flag to true; checking leaves that flag as it was.
			if (!isChecked) {
				GPreferencesUtils.setVisible3GTips(mContext, true);
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v == mAboutUs) {
			MobclickAgent.onEvent(mContext, "click_about_us");
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.WAP_HOST));
			startActivity(intent);
		} else if (v == mFeedback) {
			MobclickAgent.onEvent(mContext, "click_feed_back");
			// Log collection starts before the dialog is shown, so it runs whichever dialog button
			// is later pressed.
			LogCatUtils.collectLogCat(null);
			feedbackShowDialog();
		} else if (v == mCheckUpdate) {
			MobclickAgent.onEvent(mContext, "click_update");
			// Passing this routes the server reply to onCallback below.
			mRequest.checkVersion(this);
		} else if (v == mInviteFirends) {
			MobclickAgent.onEvent(mContext, "click_request_friend");
			ShareUtils.inviteFriends(this, "");
		} else if (v == mSwitchUser) {
			// Switching is refused only while recording with type 1. An idle recorder or any other
			// recording type lets the login screen open.
			if (RecPlay.Recorder.isRecording() && RecPlay.Recorder.getType() == 1) {
				// 正在直播时不允许切换账号
				ToastUtil.showToast(this, getString(R.string.live_not_switch_user), Toast.LENGTH_SHORT);
			} else {
				MobclickAgent.onEvent(mContext, "click_switch_account");
				LoginActivity.active(mContext);
			}
		} else if (v == back){
			setFinish();
		}

	}

	/**
	 * Returns null instead of throwing if the package manager cannot find this package.
	 */
	private String getVersionName() {
		String versionName = null;
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// super.onKeyDown still runs after finish(), so the default back handling applies as
			// well.
			setFinish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setFinish() {
		// Always RESULT_OK, whether or not any setting changed.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onCallback(final VersionResult t) {
		// A failed request and an empty result both fall to the same "already latest" toast as a
		// server answer with no upload.
		if (t.isSuccess() && !t.isEmpty()) {
			final VersionInfo info = t.getResult_data();
			if (info.isUpload()) {
				YSXDialogFragment.Builder builder = new YSXDialogFragment.Builder(
						this);
				// Without a cancel button, only the confirm action is offered.
				if (info.isMandatory()) {// 强制更新不显示取消按钮
					builder.setCancelVisible(false);
				} else {
					builder.setCancelVisible(true).setCancelStr("下次再说");
				}
				builder.setConfirmStr("立即更新");
				builder.setTitle("新版本")
						.setContent(
								TextUtils.isEmpty(info.getUpdate_info()) ? "有新版本可以更新"
										: info.getUpdate_info())
						.setConfirmListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								try {
									// If starting the download throws IllegalArgumentException, a
									// link-error toast is shown and no download starts.
									DownloadUtils.startDownloadApk(mContext, new DownloadUtils.DownloadInfo("正在更新", "游视秀MC站新版本...", info.getUpdate_url()));
								} catch (IllegalArgumentException e) {
									ToastUtil.showToast(SettingActivity.this, "链接错误", Toast.LENGTH_SHORT);
								}
							}
						}).create().show(getFragmentManager(), "tipDialog");
			} else {
				ToastUtil.showToast(this, "当前已是最新版本", Toast.LENGTH_SHORT);
			}
		} else {
			ToastUtil.showToast(this, "当前已是最新版本", Toast.LENGTH_SHORT);
		}
	}
	private void feedbackShowDialog() {
		if (ysxDialogFragment == null) {
			YSXDialogFragment.Builder builder = new YSXDialogFragment.Builder(
					this);
			// Cancel skips the upload but still opens feedback. Confirm uploads first and then
			// opens feedback, so both buttons end on the feedback screen.
			builder.setCancelListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					startFeedbackActivity();
				}
			});

			builder.setConfirmListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					uploadErrorFile();
					startFeedbackActivity();
				}
			});
			builder.setConfirmStr(getString(R.string.str_upload));
			builder.setContent(getString(R.string.str_feedback_txt));
			// Not cancelable, so the user must pick one of the two buttons.
			builder.setCancelable(false);
			ysxDialogFragment = builder.create();
		}

		// After the block above the field is null only if create() returned null. In that case
		// feedback opens directly.
		if (ysxDialogFragment != null) {
			ysxDialogFragment.show(getFragmentManager(), "tipsDialog");
		} else {
			startFeedbackActivity();
		}

	}
	@Override
	protected boolean hasFileUploaded(){
		// Always reports true to BaseActivity.
		return true;
	}
	private void startFeedbackActivity() {
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.startFeedbackActivity();
	}

	/**
	 * Without a connection only a toast appears. Otherwise GameShowService is started with the
	 * save-error-log command. The caller opens feedback in either case.
	 */
	public void uploadErrorFile() {
		if (!AndroidUtils.isConnect(this)) {
			ToastUtil.noConnectToast(this);
		} else {
			Intent serviceIntent = new Intent(this, GameShowService.class);
			serviceIntent.putExtra("command", GameShowService.SAVE_USER_ERROR_FILE_LOG);
			this.startService(serviceIntent);
		}
	}
}
