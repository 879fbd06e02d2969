/*
 * Lets a logged-in user edit nickname, signature, birthday, gender, nature level and head image,
 * then saves them to the server. onCreate reads the launch extras, wires the views and asks
 * mRequest for the stored profile, whose callback fills the form through setData. Clicks and
 * pickers update the shared fields sex, birth, natureId and mHeadImagePath. saveInfor validates
 * the text and sends a User built from those fields. After a successful save it reloads the
 * profile to pick up the stored head image URL and hands the user to the Controller. The extra
 * value chosen by the launcher decides whether leaving returns a result to the caller or opens
 * MainActivity.
 */
package com.ixsatro.gameshow.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.ZaldaTo.common.utils.AndroidUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.adapter.LevelAdapter;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.DefaultUserResult;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.http.rs.UserInfoResult;
import com.ixsatro.gameshow.model.DefaultUser;
import com.ixsatro.gameshow.model.Level;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.DateUtil;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.Util;
import com.ixsatro.gameshow.tools.Validator;
import com.ixsatro.gameshow.view.CircleImageView;
import com.ixsatro.gameshow.widget.CountEditText;
import com.ixsatro.minecraft.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 完善用户信息
 */
public class PerfectInforActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {

	/**
	 * Intent key for the exit mode read into extra. Values 1, 2 and 3 finish back to the caller,
	 * and any other value, including the default 0, leads to MainActivity.
	 */
	private static final String EXTRA = "extra";
	private static final String EXTRA_IS_REG = "is_reg";

	private ImageView backBt;

	private EditText nickEt;

	private CountEditText signatureEt;

	private EditText birthEt;
	private ImageButton birthBtn;

	private EditText spinner;

	private RadioButton boyRb;

	private RadioButton grilsRb;

	private ImageButton pullBtn;

	private CircleImageView circleImageView;

	private Button saveBt;

	/**
	 * User id taken from the Controller's user in initData and reused for both load requests and
	 * for the User that is saved.
	 */
	private int uid;

	/**
	 * 1 for boy, 0 for girl. It is set by setData and by the radio button clicks, and saveInfor
	 * sends it as is.
	 */
	private int sex;

	private int natureId;

	/**
	 * Birthday in seconds, not milliseconds. setData takes it from the server, and onDateSet
	 * divides the Calendar millis by 1000.
	 */
	private long birth;

	private Dialog dialog;

	/**
	 * Used as this activity's own request code when it is launched for a result, and also for the
	 * gallery pick in onClick. onActivityResult treats code 1 as the pick result.
	 */
	public static final int REQUEST_CODE = 1;

	/**
	 * When isReg equals this value, setData preselects boy whatever sex the server holds.
	 */
	public static final int IS_REG = 3;

	private Controller mController;

	private ListView mListView;

	private LevelAdapter mAdapter;

	private List<Level> lglist = new ArrayList<Level>();

	private int extra;

	private int isReg;

	private User user;

	/**
	 * Holds either a remote URL from the server or, after cropping, a local file path under
	 * getFilesDir(). saveInfor sends whichever is current.
	 */
	private String mHeadImagePath;

	public static void active(Context context, int isReg) {
		Intent intent = new Intent(context, PerfectInforActivity.class);
		intent.putExtra(EXTRA_IS_REG, isReg);
		context.startActivity(intent);
	}

	/**
	 * <p>
	 * Function Des: 打开编辑个人信息界面
	 * </p>
	 * 
	 * @param context
	 * @param extra
	 *            为1、2、3时保存后返回结果并结束界面，其他值保存后进入主界面
	 */
	public static void activeForResult(Context context, int extra) {
		Intent intent = new Intent(context, PerfectInforActivity.class);
		intent.putExtra(EXTRA, extra);
		((Activity) context).startActivityForResult(intent, REQUEST_CODE);
	}

	public static void active(Context context) {
		Intent intent = new Intent(context, PerfectInforActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_infor);
		mController = Controller.getInstance(this);
		// Both extras default to 0. That selects the MainActivity exit path and the normal sex
		// handling in setData.
		extra = getIntent().getIntExtra(EXTRA, 0);
		isReg = getIntent().getIntExtra(EXTRA_IS_REG, 0);
		initView();
		initData();
	}

	@Override
	protected boolean hasFileUploaded() {
		return true;
	}

	private void initView() {
		setBarTitle("完善信息");
		backBt = (ImageView) findViewById(R.id.header_left_img);
		backBt.setOnClickListener(this);
		nickEt = (EditText) findViewById(R.id.nickEt);
		signatureEt = (CountEditText) findViewById(R.id.signatureEt);
		birthEt = (EditText) findViewById(R.id.birthEt);
		// TYPE_NULL keeps the soft keyboard from editing these fields, so their text comes from
		// setData and the pickers.
		birthEt.setInputType(InputType.TYPE_NULL);
		birthEt.setOnClickListener(this);
		spinner = (EditText) findViewById(R.id.spinner);
		spinner.setInputType(InputType.TYPE_NULL);
		spinner.setOnClickListener(this);
		grilsRb = (RadioButton) findViewById(R.id.rb_grils);
		boyRb = (RadioButton) findViewById(R.id.rb_boy);
		pullBtn = (ImageButton) findViewById(R.id.pullBtn);
		birthBtn = (ImageButton) findViewById(R.id.birthBtn);
		circleImageView = (CircleImageView) findViewById(R.id.head_img);
		circleImageView.setBorderWidth(AndroidUtils.dip2px(mContext, 2.0F));
		circleImageView.setBorderColor(Color.WHITE);
		circleImageView.setHaveBorder(true);
		circleImageView.setOnClickListener(this);
		boyRb = (RadioButton) findViewById(R.id.rb_boy);
		grilsRb = (RadioButton) findViewById(R.id.rb_grils);
		boyRb.setOnClickListener(this);
		grilsRb.setOnClickListener(this);
		pullBtn.setOnClickListener(this);
		birthBtn.setOnClickListener(this);
		saveBt = (Button) findViewById(R.id.saveBt);
		saveBt.setOnClickListener(this);
	}

	private void initData() {
		User user = mController.getUser();
		// Without a logged-in user there is no uid to load, so the screen closes at once.
		if (user == null) {
			finish();
			return;
		}
		showWaitDialog();
		uid = user.getUid();
		mRequest.loadDefaultUserInfo(uid, new ResultCallback<DefaultUserResult>() {
			@Override
			public void onCallback(DefaultUserResult result) {
				hideWaitDialog();
				if (result.isSuccess()) {
					Log.i("tag", "user result=" + result.toString());
					UserInfoResult result_data = result.getResult_data();
					DefaultUser defaultUser = result_data.getUser_info();
					// A successful reply without user info leaves the form blank, with sex and
					// natureId still 0.
					if (defaultUser == null) {
						return;
					}
					setData(defaultUser);
				} else
					ToastUtil.showToast(mContext, result.getMsg(PerfectInforActivity.this), Toast.LENGTH_SHORT);
			}
		});
	}

	public void setData(DefaultUser defaultUser) {
		String sign = defaultUser.getSignature();
		if (sign != null) {
			signatureEt.setText(Util.urlDecode(sign));
		}
		birthEt.setText(DateUtil.formatDate(birth, "yyyy-MM-dd"));
		birth = defaultUser.getBirthday();
		// A birthday of 0 means unset. The default keeps a real date in birthEt, which
		// showDateDialog must be able to parse.
		if (birth == 0)
			birth = 631123200;// 1990-01-01 00:00 (UTC+8)
		birthEt.setText(DateUtil.formatDate(birth, "yyyy-MM-dd"));
		// The level list is replaced only when the server sends one. Otherwise the empty initial
		// list stays, and the level dialog shows no entries.
		if (defaultUser.getLevel_group() != null) {
			lglist = defaultUser.getLevel_group();
			Util.saveNatureGroup(mContext, lglist);
		}
		natureId = defaultUser.getNature();
		// Nature 0 is treated as unset and falls back to the first level's id. For example, a list
		// [id 5, id 7] gives natureId 5.
		if (natureId == 0 && lglist != null && lglist.size() > 0) {
			Level level = lglist.get(0);
			natureId = level.getId();
		}
		spinner.setText(Util.getNature(this, natureId));
		mHeadImagePath = defaultUser.getHead_image_url();
		if(!TextUtils.isEmpty(mHeadImagePath)){
			circleImageView.setImageUrl(mHeadImagePath, ImageUtils.getImageLoader(mContext));
		}
		nickEt.setText(Util.urlDecode(defaultUser.getNick()));
		// Registration mode forces boy. Otherwise sex 0 selects girl and any other value selects
		// boy, so sex always ends up 0 or 1.
		if (isReg == IS_REG) {
			boyRb.setChecked(true);
			sex = 1;
		} else if (defaultUser.getSex() == 0) {
			grilsRb.setChecked(true);
			sex = 0;
		} else {
			boyRb.setChecked(true);
			sex = 1;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_img:
			// Gallery pick. The result comes back to onActivityResult under REQUEST_CODE and is
			// passed on to cropping.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.pullBtn:
			showLevelDialog();
			break;
		case R.id.rb_boy:
			sex = 1;
			break;
		case R.id.rb_grils:
			sex = 0;
			break;
		case R.id.birthBtn:
			showDateDialog();
			break;
		case R.id.saveBt:
			MobclickAgent.onEvent(mContext, "click_save_user_info");
			saveInfor();
			break;
		case R.id.header_left_img:
			finishMain();
			break;
		default:
			break;
		}
	}

	/* Create a DatePickerDialog */
	public void showDateDialog() {
		// Seeds the picker from the displayed text, which must be yyyy-MM-dd as setData writes it.
		// The month is reduced by 1 because Calendar months start at 0, so 1990-01-01 gives 1990,
		// 0, 1.
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		String[] birthArray = birthEt.getText().toString().trim().split("-");
		int birth_year = Integer.parseInt(birthArray[0]);
		int birth_month = Integer.parseInt(birthArray[1]) - 1;
		int birth_day = Integer.parseInt(birthArray[2]);
		cal.set(birth_year, birth_month, birth_day);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog datepick = new DatePickerDialog(this, new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker pick, int year, int month, int day) {
				StringBuffer sb = new StringBuffer();
				// The picker's month is 0-based, so 2000, 4, 9 is shown as 2000-05-09. birth is
				// updated alongside the text so that saveInfor sends the picked date.
				sb.append(String.format("%d-%02d-%02d", year, month + 1, day));
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, month, day);
				// Calendar.getInstance keeps the current time of day, so birth is the picked date
				// at the current time, expressed in seconds.
				birth = calendar.getTimeInMillis() / 1000;
				birthEt.setText(sb.toString());
			}
		}, year, month, day);
		datepick.show();
	}

	private void saveInfor() {

		// Checks run in order and stop at the first failure with a toast. The nick must be
		// present, measure 4 to 16 in StringUtils.calcTextSize units and pass Validator. The
		// signature must then be at most 92 units.
		String nick = nickEt.getText().toString().trim();
		if (TextUtils.isEmpty(nick)) {
			ToastUtil.showToast(mContext, R.string.nick_not_empty, Toast.LENGTH_LONG);
			return;
		}
		int size = StringUtils.calcTextSize(nick);
		if (size < 4 || size > 16) {
			ToastUtil.showToast(mContext, R.string.nick_length_check_err, Toast.LENGTH_LONG);
			return;
		}

		if (!Validator.isCheckName(nick)) {
			ToastUtil.showToast(mContext, R.string.nick_wrongful, Toast.LENGTH_LONG);
			return;
		}

		String sign = signatureEt.getText().toString().trim();
		if (StringUtils.calcTextSize(sign) > 92) {
			ToastUtil.showToast(mContext, R.string.character_not_more_than_92, Toast.LENGTH_LONG);
			return;
		}

		// The User is built from the current fields, and province, city and area are always
		// cleared.
		showWaitDialog();
		user = new User();
		user.setUid(uid);
		user.setNick(nick);
		user.setNature(natureId);
		user.setSex(sex);
		user.setBirthday(birth);
		user.setHead_image_url(mHeadImagePath);
		user.setSignature(sign);
		user.setProvince(null);
		user.setCity(0);
		user.setArea(0);
		mRequest.saveUserInfo(user, new ResultCallback<SimpleResult>() {
			@Override
			public void onCallback(SimpleResult result) {
				// The wait dialog is hidden as soon as the save reply arrives, so the reload that
				// follows runs without it.
				hideWaitDialog();
				if (result.isSuccess()) {
					// After a successful save the profile is reloaded, so the user kept in the
					// Controller carries the head image URL that the server returns.
					mRequest.loadDefaultUserInfo(uid, new ResultCallback<DefaultUserResult>() {
						@Override
						public void onCallback(DefaultUserResult result) {
							if (result.isSuccess()) {
								UserInfoResult result_data = result.getResult_data();
								DefaultUser defaultUser = result_data.getUser_info();
								// Without user info the saved user keeps the head image it was sent with.
								if (defaultUser != null) {
									mHeadImagePath = defaultUser.getHead_image_url();
									user.setHead_image_url(mHeadImagePath);
								}
								// The anchor id is not part of the form, so it is copied from the
								// application's saved user before the Controller takes the new
								// user.
								user.setAnchor_id(application.getSavedUser().getAnchor_id());
								mController.setUser(user);
								// This exit follows finishMain, except that extra 2 also returns
								// RESULT_OK here.
								if (extra == 2) {
									setResult(RESULT_OK);
									finish();
								} else if (extra == 1 || extra == 3) {
									setResult(RESULT_OK);
									finish();
								} else {
									MainActivity.active(mContext);
									finish();
								}
							} else {
								ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
							}
						}
					});
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed here and routed through finishMain. Other keys return false without
		// reaching the base class.
		case KeyEvent.KEYCODE_BACK:
			finishMain();
			return true;
		default:
			break;
		}
		return false;
	}

	/**
	 * Chooses how to leave by extra. A value of 2 finishes with no result, and 1 or 3 return
	 * RESULT_OK. Any other value starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears
	 * activities above an existing MainActivity in the task.
	 */
	private void finishMain() {
		if (extra == 2) {
			finish();
		} else if (extra == 1 || extra == 3) {
			setResult(RESULT_OK);
			finish();
		} else {
			Intent intent = new Intent(mContext, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Relies on showLevelDialog having set mAdapter and dialog. The chosen level's id becomes
		// natureId for the next save.
		Level level = mAdapter.getItem(position);
		natureId = level.getId();
		spinner.setText(level.getName());
		dialog.cancel();
	}

	public void showLevelDialog() {
		// A new dialog, list and adapter are built on every call and filled from lglist as setData
		// left it.
		dialog = new Dialog(this, R.style.nor_dialog);
		mListView = new ListView(mContext);
		mAdapter = new LevelAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mAdapter.chageData(lglist);
		mListView.setOnItemClickListener(this);
		dialog.setContentView(mListView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Gallery result: the picked image URI is passed on to startPhotoZoom.
		case REQUEST_CODE:
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		// Crop result, requested by startPhotoZoom with code 3 and return-data, so the image
		// arrives in the data extra.
		case 3:
			if (data != null) {
				// 裁剪后返回的数据
				Bundle extras = data.getExtras();
				if (extras != null) {
					// 拿到图片数据
					Bitmap bitmap = extras.getParcelable("data");
					// The timestamp in the name gives each crop its own file. mHeadImagePath now
					// points at this local file until saveInfor's reload replaces it.
					mHeadImagePath = ImageUtils.saveBitmap(getFilesDir(), "user_icon_" + System.currentTimeMillis() + ".png",
							bitmap);
					String uri = Uri.fromFile(new File(mHeadImagePath)).toString();
					ImageUtils.getImageLoader().displayImage(uri, circleImageView);
				}
			}
			break;
		}

	}

	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square 1:1 image that is returned inline.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		Bitmap bitmap = null;
		InputStream in = null;
		// The whole image is decoded only to read its width. An image wider than 300 pixels, or a
		// URI that cannot be opened, gets 300x300 output, and narrower images get no size. The
		// bitmap is recycled and the stream closed either way.
		try {
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			if (bitmap != null && bitmap.getWidth() > 300) {
				intent.putExtra("outputX", 300);
				intent.putExtra("outputY", 300);
			}
		} catch (FileNotFoundException e) {
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			e.printStackTrace();
		} finally {
			if (bitmap != null)
				bitmap.recycle();
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	@Override
	public void onBackPressed() {
		// Only extra 1 returns RESULT_OK on this path; other values finish with the default
		// result.
		if (extra == 1) {
			setResult(RESULT_OK);
		}
		super.onBackPressed();
	}

}
