package com.ixsatro.gameshow.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.Validator;
import com.ixsatro.minecraft.R;

/**
 * Registration, step 1: phone, password and an optional invitation code. The number is checked,
 * an SMS code is sent, then RegisteSMSCodeActivity takes over.
 */
public class RegisterActivity extends BaseActivity {

    private EditText phoneEt;
    private EditText passwordEt;
    private EditText invitCodeEt;
    private Button nextBt;

    private String phone;
    private String password;
    private String invitCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView() {
        setBarTitle(getString(R.string.register_title));
        setLeftTitleOnClick();
        phoneEt = (EditText) findViewById(R.id.phoneEt);
        passwordEt = (EditText) findViewById(R.id.passwordEt);
        invitCodeEt = (EditText) findViewById(R.id.invitCodeEt);
        nextBt = (Button) findViewById(R.id.nextBt);
        nextBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == nextBt) {
            phone = phoneEt.getText().toString().trim();
            password = passwordEt.getText().toString().trim();
            invitCode = invitCodeEt.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showToast(mContext, R.string.phone_can_not_be_empty, Toast.LENGTH_SHORT);
                return;
            }
            if (!Validator.isMobileNum(phone)) {
                ToastUtil.showToast(mContext, R.string.phone_format_err, Toast.LENGTH_SHORT);
                return;
            }
            if (TextUtils.isEmpty(password)) {
                ToastUtil.showToast(mContext, R.string.pwd_can_not_be_empty, Toast.LENGTH_SHORT);
                return;
            }
            // same rule as SettingNewPwActivity: 6 to 30 units, not blank
            int size = StringUtils.calcTextSize(password);
            if (size < 6 || size > 30 || Validator.isBlank(password)) {
                ToastUtil.showToast(mContext, R.string.pw_length_err, Toast.LENGTH_SHORT);
                return;
            }
            showWaitDialog();
            mRequest.checkMobileAndPwd(phone, password, checkCallback);
        }
    }

    private ResultCallback<SimpleResult> checkCallback = new ResultCallback<SimpleResult>() {
        @Override
        public void onCallback(SimpleResult result) {
            if (result.isSuccess()) {
                // is_reg 1: a code for a new account
                mRequest.sendSMSToMobile(phone, RegisteSMSCodeActivity.TYPE_IS_REG, sendCallback);
            } else {
                hideWaitDialog();
                showError(result);
            }
        }
    };

    private ResultCallback<SimpleResult> sendCallback = new ResultCallback<SimpleResult>() {
        @Override
        public void onCallback(SimpleResult result) {
            hideWaitDialog();
            if (result.isSuccess()) {
                RegisteSMSCodeActivity.active(mContext, phone, password, invitCode);
            } else {
                showError(result);
            }
        }
    };
}
