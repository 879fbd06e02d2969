package com.ixsatro.gameshow.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.Validator;
import com.ixsatro.minecraft.R;

/**
 * Reset password, step 1: an SMS code proves the phone, then SettingNewPwActivity sets the new
 * password.
 */
public class ResetPassWordActivity extends BaseActivity {

    /**
     * is_reg for a code that does not create an account (registration uses 1).
     */
    private static final int TYPE_RESET = 0;

    private EditText phoneEt;
    private EditText codeEt;
    private TextView getCodeTv;
    private Button nextBt;

    private MyCountDown myCountDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initView();
        myCountDown = new MyCountDown(60 * 1000, 1000);
    }

    private void initView() {
        setBarTitle(getString(R.string.reset_pwd_title));
        setLeftTitleOnClick();
        phoneEt = (EditText) findViewById(R.id.phoneEt);
        codeEt = (EditText) findViewById(R.id.codeEt);
        getCodeTv = (TextView) findViewById(R.id.get_code_tv);
        nextBt = (Button) findViewById(R.id.nextBt);
        getCodeTv.setOnClickListener(this);
        nextBt.setOnClickListener(this);
    }

    /**
     * Returns the typed phone, or null after a toast when it is empty or not a mobile number.
     */
    private String checkPhone() {
        String phone = phoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(mContext, R.string.phone_can_not_be_empty, Toast.LENGTH_SHORT);
            return null;
        }
        if (!Validator.isMobileNum(phone)) {
            ToastUtil.showToast(mContext, R.string.phone_format_err, Toast.LENGTH_SHORT);
            return null;
        }
        return phone;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == getCodeTv) {
            final String phone = checkPhone();
            if (phone == null) {
                return;
            }
            // locked until the reply; a refused send unlocks it again
            myCountDown.start();
            mRequest.sendSMSToMobile(phone, TYPE_RESET, new ResultCallback<SimpleResult>() {
                @Override
                public void onCallback(SimpleResult result) {
                    if (result.isSuccess()) {
                        ToastUtil.showToast(mContext, R.string.sms_code_sent, Toast.LENGTH_SHORT);
                    } else {
                        myCountDown.onFinish();
                        showError(result);
                    }
                }
            });
        } else if (v == nextBt) {
            final String phone = checkPhone();
            if (phone == null) {
                return;
            }
            String code = codeEt.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtil.showToast(mContext, R.string.sms_code_can_not_be_empty, Toast.LENGTH_SHORT);
                return;
            }
            if (code.length() != 4) {
                ToastUtil.showToast(mContext, R.string.sms_code_length_err, Toast.LENGTH_SHORT);
                return;
            }
            showWaitDialog();
            // is_reg 0 with no password: only checks the code
            mRequest.checkSMSCode(phone, code, "", TYPE_RESET, null, new ResultCallback<SimpleResult>() {
                @Override
                public void onCallback(SimpleResult result) {
                    hideWaitDialog();
                    if (result.isSuccess()) {
                        SettingNewPwActivity.active(mContext, phone);
                    } else {
                        showError(result);
                    }
                }
            });
        }
    }

    private class MyCountDown extends CountDownTimer {

        public MyCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeTv.setText(getString(R.string.get_code_again, millisUntilFinished / 1000));
            getCodeTv.setClickable(false);
            getCodeTv.setBackgroundResource(R.drawable.no_click_bt);
        }

        @Override
        public void onFinish() {
            getCodeTv.setClickable(true);
            getCodeTv.setText(R.string.get_sms_code);
            getCodeTv.setBackgroundResource(R.drawable.rec_btn);
            // also called directly while the timer may still run
            cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myCountDown.cancel();
    }
}
