/*
 * Reset-password screen opened with a mobile number, which is passed on unchanged to the server.
 * Tapping confirm checks the two password fields in a fixed order: first field empty, its measured
 * size, confirmation empty, then equality. The first failing check shows a message and stops. Once
 * every check passes, a wait dialog covers the changePwd request. On success, LoginActivity is
 * brought to the front; on failure, the server message is shown and the user stays here.
 */
package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.Validator;
import com.ixsatro.minecraft.R;

public class SettingNewPwActivity extends BaseActivity {

	private EditText confirm_new_pw_edit, new_pw_edit;
	private Button confirmBt;
	/**
	 * Extra key shared by active(), which writes it, and initView, which reads it. A missing extra
	 * leaves mobile null, and null is then sent with the request.
	 */
	public static final String EXTRA_MOBILE = "mobile";
	private String mobile;

	public static void active(Context context, String mobile) {
		Intent intent = new Intent(context, SettingNewPwActivity.class);
		intent.putExtra(EXTRA_MOBILE, mobile);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_new_pw);
		initView();
	}

	private void initView() {
		setBarTitle("重置密码");
		// Header back does the same as the hardware back key: RESULT_OK, then finish.
		setTitleLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_OK);
				finish();
			}
		});
		mobile = getIntent().getStringExtra(EXTRA_MOBILE);

		confirmBt = (Button) findViewById(R.id.confirmBt);
		confirmBt.setOnClickListener(this);
		confirm_new_pw_edit = (EditText) findViewById(R.id.again_input_new_pw_edit);
		new_pw_edit = (EditText) findViewById(R.id.new_pw_edit);
	}

	@Override
	public void onClick(View v) {
		// The base click handling runs before the confirm check.
		super.onClick(v);
		if (v == confirmBt) {
			MobclickAgent.onEvent(mContext,
					"click_setting_new_password_confirm");
			String userpwd = new_pw_edit.getText().toString();
			String con_userpwd = confirm_new_pw_edit.getText().toString();
			if (TextUtils.isEmpty(userpwd)) {
				ToastUtil.showToast(mContext, "请填写密码", Toast.LENGTH_LONG);
				return;
			} else {

				// Size comes from StringUtils.calcTextSize, not String.length(). Accepted sizes
				// are 6 to 30 inclusive, so 5 or 31 is rejected. A blank value is rejected even
				// within range.
				int size = StringUtils.calcTextSize(userpwd);
				if (size < 6 || size > 30 || Validator.isBlank(userpwd)) {
					Toast.makeText(mContext, R.string.pw_length_err,
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			if (TextUtils.isEmpty(con_userpwd)) {
				ToastUtil.showToast(mContext, "请确认密码", Toast.LENGTH_LONG);
				return;
			}
			if (!userpwd.equals(con_userpwd)) {
				ToastUtil.showToast(mContext, "两次密码必须一致", Toast.LENGTH_LONG);
				return;
			}

			// hideWaitDialog runs first in the callback, so the dialog closes on both success and
			// failure.
			showWaitDialog();
			mRequest.changePwd(mobile, userpwd, con_userpwd,
					new ResultCallback<SimpleResult>() {
						@Override
						public void onCallback(SimpleResult result) {
							hideWaitDialog();
							if (result.isSuccess()) {
								ToastUtil.showToast(mContext, "重置密码成功!",
										Toast.LENGTH_LONG);
								Intent intent = new Intent(mContext,
										LoginActivity.class);
								// CLEAR_TOP removes activities above an existing LoginActivity in
								// the task, which includes this one. This screen is not finished
								// explicitly.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							} else {
								ToastUtil.showToast(mContext,
										result.getMsg(SettingNewPwActivity.this), Toast.LENGTH_SHORT);
							}

						}
					});
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
