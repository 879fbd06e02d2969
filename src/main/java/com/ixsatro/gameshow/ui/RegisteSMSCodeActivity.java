/*
 * Verifies a 4-digit SMS code for either sign-up or phone binding, chosen by the type extra: 2, 3
 * and 4 mean binding and any other value means registration. onCreate reads the extras and starts
 * a 60-second countdown that locks the resend control. onClick validates the entered code and
 * calls checkSMSCode, or resends a code through sendSMSToMobile or sendMobileBind. A binding
 * success stores the new mobile and returns to SettingActivity; a registration success logs in
 * with the phone and password, and loginCallback saves the user.
 */
package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ZaldaTo.common.utils.AndroidUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.http.rs.UserResult;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.minecraft.R;

public class RegisteSMSCodeActivity extends BaseActivity {

    /**
     * The is_reg value sent with registration sends, checks and resends.
     */
    public static final int TYPE_IS_REG = 1;

    private static final String EXTRA_PHONE = "phone";

    private static final String EXTRA_OLD_PHONE = "oldPhone";

    private static final String EXTRA_PASSWORD = "password";

    private static final String EXTRA_INVITCODE = "invitCode";

    private static final String EXTRA_TYPE = "type";

    /**
     * Phone number that codes are sent to and checked against; after registration it also serves
     * as the login username.
     */
    private String send_no;

    private TextView phonetv;

    private EditText codeEt;

    private Button sureBt;

    private String userpwd;

    private TextView re_get_code;

    /**
     * Countdown length and tick interval in milliseconds; onTick shows the remaining whole
     * seconds.
     */
    private long timeCount = 60 * 1000;

    private long intervalTime = 1 * 1000;

    private String invitCode;

    /**
     * Defaults to 0 when the extra is absent, which selects the registration path.
     */
    private int type;

    private MyCountDown myCountDown;

    private String smsCode;

    /**
     * Previous phone number passed to sendMobileBind; it is null when the intent lacks
     * EXTRA_OLD_PHONE.
     */
    private String old_send_no;

    /**
     * Saved user's uid, sent with binding requests; it stays 0 when no user is saved.
     */
    private int oid;

    /**
     * Sets no type, so the screen runs the registration path and forwards the invite code.
     */
    public static void active(Context context, String phone , String password ,String invitCode){
        Intent intent = new Intent(context,RegisteSMSCodeActivity.class);
        intent.putExtra(EXTRA_PHONE,phone);
        intent.putExtra(EXTRA_PASSWORD,password);
        intent.putExtra(EXTRA_INVITCODE,invitCode);
        context.startActivity(intent);
    }

    /**
     * Carries the flow type instead of an invite code, so invitCode is read back as null.
     */
    public static void active(Context context, String phone, String password, int is_reg) {
        Intent intent = new Intent(context, RegisteSMSCodeActivity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_PASSWORD, password);
        intent.putExtra(EXTRA_TYPE, is_reg);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_code);
        Intent intent  = getIntent();
        send_no = intent.getStringExtra(EXTRA_PHONE);
        old_send_no = intent.getStringExtra(EXTRA_OLD_PHONE);
        userpwd = intent.getStringExtra(EXTRA_PASSWORD);
        invitCode = intent.getStringExtra(EXTRA_INVITCODE);
        type = intent.getIntExtra(EXTRA_TYPE, 0);
        initView();

        // Started at once, so the resend control begins locked.
        myCountDown = new MyCountDown(timeCount, intervalTime);
        myCountDown.start();
    }




    private void initView(){
        TextView header_mid_title = (TextView) findViewById(R.id.header_mid_title_tv);
        if (type == 2 || type == 3 || type == 4) {
            header_mid_title.setText("绑定手机");
        } else {
            header_mid_title.setText("注册");
        }
        setLeftTitleOnClick();
        phonetv = (TextView) findViewById(R.id.phonetv);
        phonetv.setText("我们已发送短信验证码到"+ StringUtils.getFormatPhone(send_no));
        codeEt = (EditText) findViewById(R.id.codeEt);
        sureBt = (Button) findViewById(R.id.sureBt);

        re_get_code = (TextView) findViewById(R.id.re_get_code);
        re_get_code.setOnClickListener(this);
        sureBt.setOnClickListener(this);

        User user = application.getSavedUser();
        if (user != null) {
            // oid stays 0 when getSavedUser returns null.
            oid = user.getUid();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (sureBt == v) {
            MobclickAgent.onEvent(mContext, "click_register_sms_code_sure");
            if (TextUtils.isEmpty(codeEt.getText().toString().trim())) {
                ToastUtil.showToast(mContext, "验证码不能为空!", Toast.LENGTH_LONG);
            } else if (codeEt.getText().toString().trim().length() != 4) {
                ToastUtil.showToast(mContext, "验证码必须是4位数字!", Toast.LENGTH_LONG);
            } else {
                showWaitDialog();
                smsCode = codeEt.getText().toString().trim();
                checkSMSCode();
            }

        } else if (re_get_code == v) {
            MobclickAgent.onEvent(mContext, "click_re_get_code");
            // The countdown restarts before the request, and a successful reply restarts it again.
            myCountDown.start();
            // a registration code is sent with is_reg 1, as the check below uses
            if (type != 2 && type != 3 && type != 4) {
                mRequest.sendSMSToMobile(send_no, TYPE_IS_REG, sendSMSToMobileCallback);
                return;
            }
            // The binding resend passes the flow type, the saved uid, the password and the old
            // phone number.
            mRequest.sendMobileBind(send_no, type, oid, userpwd, old_send_no, new ResultCallback<SimpleResult>() {
                @Override
                public void onCallback(SimpleResult result) {
                    if (result.isSuccess()) {
                        myCountDown.start();
                    } else {
                        int code = result.getResult_code();
                        String codeStr = String.valueOf(code);
                        // String.valueOf of an int is never empty. startsWith matches 1055 and
                        // also any longer code that begins with those digits.
                        if (!TextUtils.isEmpty(codeStr) && codeStr.startsWith("1055")) {
                            ToastUtil.showToast(mContext,R.string.code_1055, Toast.LENGTH_SHORT);
                            if(myCountDown != null){
                                // Calling onFinish directly unlocks the resend control early and
                                // cancels the running timer.
                                myCountDown.onFinish();
                            }
                        } else {
                            ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        }
    }

    /**
     * Failure handling mirrors the binding resend: code 1055 shows its own message and unlocks the
     * resend control, and other failures show the server message.
     */
    ResultCallback<SimpleResult> sendSMSToMobileCallback = new ResultCallback<SimpleResult>() {
        @Override
        public void onCallback(SimpleResult result) {
            if (result.isSuccess()) {
                myCountDown.start();
            } else {
                int code = result.getResult_code();
                String codeStr = String.valueOf(code);
                if (!TextUtils.isEmpty(codeStr) && codeStr.startsWith("1055")) {
                    ToastUtil.showToast(mContext,R.string.code_1055, Toast.LENGTH_SHORT);
                    if(myCountDown != null){
                        myCountDown.onFinish();
                    }
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * Picks the check by type. Both paths hide the wait dialog shown by onClick before acting on
     * the reply.
     */
    private void checkSMSCode() {
        if (type == 2 || type == 3 || type == 4) {
            mRequest.checkBindingCode(send_no, smsCode, oid, type, new ResultCallback<SimpleResult>() {
                @Override
                public void onCallback(SimpleResult result) {
                    hideWaitDialog();
                    if (result.isSuccess()) {
                        // Binding requires getSavedUser to be non-null. The new mobile is saved, and
                        // CLEAR_TOP returns to SettingActivity, dropping the screens above it.
                        User u = application.getSavedUser();
                        u.setMobile(send_no);
                        application.setUser(u);
                        Intent intent = new Intent(RegisteSMSCodeActivity.this,SettingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    }
                }
            });
        } else {
            // Registration check; it sends the phone, code, password, is_reg and invite code.
            mRequest.checkSMSCode(send_no, smsCode, userpwd, TYPE_IS_REG, invitCode, new ResultCallback<SimpleResult>() {
                @Override
                public void onCallback(SimpleResult result) {
                    hideWaitDialog();
                    if (result.isSuccess()) {
                        // On success the new account is logged in with the phone as username and
                        // empty type and openid fields.
                        User u = new User();
                        u.setUsername(send_no);
                        u.setUserpwd(userpwd);
                        u.setType("");
                        u.setOpenid("");
                        mRequest.login(u, loginCallback);
                    } else {
                        ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

    ResultCallback<UserResult> loginCallback = new ResultCallback<UserResult>() {
        @Override
        public void onCallback(UserResult result) {
            if (result.isSuccess()) {
                User u = result.getUser();
                // The returned user gets the phone and password written back; setUser keeps no password.
                u.setUsername(send_no);
                u.setUserpwd(userpwd);
                application.setUser(u);
                // need_update_info "1" opens the profile form first; either way this screen closes.
                if ("1".equals(u.getNeed_update_info())) {
                    PerfectInforActivity.active(mContext, PerfectInforActivity.IS_REG);
                }
                finish();
            } else {
                // Every login failure shows the same account-and-password message, regardless of
                // the result code.
                ToastUtil.showToast(mContext, R.string.account_and_pw_not_exist, Toast.LENGTH_LONG);
            }
        }
    };



    /**
     * Drives the resend control: each tick shows a locked label, and the finish restores it.
     */
    private class MyCountDown extends CountDownTimer {

        public MyCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // With a 1000 ms interval the label counts down in whole seconds taken from
            // millisUntilFinished.
            re_get_code.setText("重新获取验证码(" + millisUntilFinished / 1000 + ")秒");
            re_get_code.setClickable(false);
            re_get_code.setHeight(AndroidUtils.dip2px(mContext, 48));
            re_get_code.setBackgroundResource(R.drawable.no_click_bt);
        }

        @Override
        public void onFinish() {
            re_get_code.setHeight(AndroidUtils.dip2px(mContext, 48));
            re_get_code.setClickable(true);
            re_get_code.setText("重新获取验证码");
            re_get_code.setBackgroundResource(R.drawable.rec_btn);
            // Cancelling here makes a direct onFinish call from a failure handler stop any ticks
            // still pending.
            myCountDown.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so no further ticks update the views after the screen is destroyed.
        myCountDown.cancel();
    }
}
