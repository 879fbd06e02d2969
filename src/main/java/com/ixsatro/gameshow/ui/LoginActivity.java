/*
 * Signs the user in with a username and password, or through QQ authorization via the Umeng social
 * SDK, then routes to profile completion or back to the caller. Both paths end in mRequest.login
 * with mUserCallback, which stores the returned user and picks the next screen. The QQ path runs
 * in three steps: doOauthVerify yields the openid, getPlatformInfo yields the profile map, and
 * that map is posted to MyHandle on a background HandlerThread, which builds the login user.
 * open_id is shared state between these steps and the callback, where a non-empty value marks a QQ
 * login. The HandlerThread is started in onCreate and quit in onDestroy.
 */
package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ZaldaTo.common.utils.LogUtils;
import com.tencent.connect.auth.QQAuth;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.UserResult;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.AndroidUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.minecraft.R;

import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the profile-completion screen; onActivityResult matches on it.
     */
    private static final int LOGIN_TO_PERFECT = 199;

    /**
     * Server result code for a disabled account; it selects its own fixed toast.
     */
    private static final int ERROR_USER_ALREADY_FORBIDDEN = 1102;

    private TextView registerTv;
    private TextView forgetPassWordTv;
    private EditText accountTv;
    private EditText passwordTv;
    private Button loginBt;

    private View closeView;
    private View touchView;

    /**
     * Read from the "From" extra and defaults to 0. The value 1 makes the profile step report back
     * here instead of this screen finishing at once.
     */
    private int mExtraData;

    /**
     * Its looper drives MyHandle, so the QQ profile map is turned into a login request off the
     * main thread.
     */
    HandlerThread ht;
    MyHandle mHandler;
    private String nickName;
    private String imgUrl;
    private String sex;
    private String open_id;
    public String mAppid;
    /**
     * Being static, this holds whichever instance the most recent onCreate created, shared across
     * all LoginActivity instances.
     */
    public static QQAuth mQQAuth;

    private ResultCallback<UserResult> mUserCallback = new ResultCallback<UserResult>() {

        @Override
        public void onCallback(UserResult result) {
            // The wait dialog is hidden first, whatever the outcome.
            hideWaitDialog();
            if (result.isSuccess()) {
                User u = result.getUser();
                // A non-empty open_id means the QQ path was taken, so only the openid is attached.
                // Otherwise the trimmed typed credentials are read again from the fields and
                // stored on the user before saving.
                if (!TextUtils.isEmpty(open_id)) {
                    u.setOpenid(open_id);
                    application.setUser(u);
                } else {
                    u.setUserpwd(passwordTv.getText().toString().trim());
                    u.setUsername(accountTv.getText().toString().trim());
                    application.setUser(u);
                }
                // "1" sends the user to PerfectInforActivity. With From=1 it is started for a
                // result, and a RESULT_OK there also closes this screen with RESULT_OK; otherwise
                // it is launched and this screen finishes immediately.
                if ("1".equals(u.getNeed_update_info())) {
                    if (mExtraData == 1) {
                        Intent intent = new Intent(LoginActivity.this, PerfectInforActivity.class);
                        intent.putExtra("extra", mExtraData);
                        startActivityForResult(intent, LOGIN_TO_PERFECT);
                    } else {
                        PerfectInforActivity.active(mContext);
                        finish();
                    }
                } else {
                    // No profile update is needed, so the caller gets RESULT_OK and the screen
                    // closes.
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                if (result.isNetworkErr()) {
                    ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
                } else if (result.getResult_code() == 1029) {
                    ToastUtil.showToast(mContext, R.string.account_and_pw_not_exist, Toast.LENGTH_SHORT);
                } else if (result.getResult_code() == ERROR_USER_ALREADY_FORBIDDEN) {
                    ToastUtil.showToast(mContext, "你的账号已被禁用，可通过官方微信与我们联系", Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
                }
            }
        }
    };

    /**
     * Starts without the "From" extra, so mExtraData stays 0 and profile completion never reports
     * back.
     */
    public static void active(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mExtraData = getIntent().getIntExtra("From", 0);
        // The thread must be started before its looper is requested for the handler.
        ht = new HandlerThread("thread");
        ht.start();
        mHandler = new MyHandle(ht.getLooper());
        mAppid = "YOUR_QQ_APP_ID";
        mQQAuth = QQAuth.createInstance(mAppid, this);
        initView();
    }

    private void initView() {
        touchView = findViewById(R.id.view);
        touchView.setOnClickListener(this);

        closeView = findViewById(R.id.close_img);
        closeView.setOnClickListener(this);

        registerTv = (TextView) findViewById(R.id.registerTv);
        forgetPassWordTv = (TextView) findViewById(R.id.forgetPassWordTv);
        accountTv = (EditText) findViewById(R.id.accountTv);
        passwordTv = (EditText) findViewById(R.id.passwordTv);

        // 登陆按钮
        loginBt = (Button) findViewById(R.id.loginBt);

        forgetPassWordTv.setOnClickListener(this);

        registerTv.setOnClickListener(this);

        // 登陆按钮事件监听
        loginBt.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops any profile messages still queued and ends the thread.
        ht.quit();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onEvent(mContext, "login_page");
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        // Each branch except the background tap records an analytics event before acting.
        switch (v.getId()) {
            // 屏幕点击隐藏键盘
            case R.id.view:
                AndroidUtils.hideKeyboard(this);
                break;
            case R.id.close_img:
                MobclickAgent.onEvent(mContext, "click_close_icon");
                finish();
                break;
            case R.id.loginBt:
                MobclickAgent.onEvent(mContext, "click_login");
                String userName = accountTv.getText().toString().trim();
                String pw = passwordTv.getText().toString().trim();
                // Input that is empty after trimming stops here, before the dialog or the request.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pw)) {
                    ToastUtil.showToast(mContext, R.string.name_or_pwd_can_not_be_empty, Toast.LENGTH_SHORT);
                    return;
                }

                showWaitDialog();
                User user = new User();
                user.setUsername(userName);
                user.setUserpwd(pw);
                // Password login sends an empty type and openid, unlike the "qq" type that
                // MyHandle sends.
                user.setType("");
                user.setOpenid("");
                mRequest.login(user, mUserCallback);
                break;

            case R.id.forgetPassWordTv:
                MobclickAgent.onEvent(mContext, "click_forgent_password");
                Intent intent = new Intent(this, ResetPassWordActivity.class);
                startActivity(intent);
                break;

            case R.id.registerTv:
                MobclickAgent.onEvent(mContext, "click_register");
                Intent intent2 = new Intent(this, RegisterActivity.class);
                startActivity(intent2);
                break;


            default:
                break;
        }

    }

    private void QQLogin() {
        // The QQ handler is registered with the SDK before authorization starts.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
        final UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.login", RequestType.SOCIAL);
        controller.doOauthVerify(mContext, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Toast.makeText(mContext, "授权开始", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA share_media) {
                Toast.makeText(mContext, "授权错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                LogUtils.d("----------value : " + value.keySet().toString());
                // The openid is saved before the profile fetch because both the login callback and
                // MyHandle read it later.
                open_id = value.getString("openid");
                updateUserInfo(controller);
                Toast.makeText(mContext, "授权完成", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(mContext, "授权取消", Toast.LENGTH_SHORT).show();
            }
        });//设置授权
    }

    /**
     * 获取授权平台的用户信息
     */
    private void updateUserInfo(UMSocialService controller) {
        showWaitDialog();
        controller.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {

            @Override
            public void onStart() {
                Toast.makeText(LoginActivity.this, "获取平台数据开始...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {

                // Only status 200 with a non-null map is forwarded, and what=0 is the only code
                // MyHandle acts on; anything else is only logged.
                if (status == 200 && info != null) {
                    LogUtils.d("---------info : " + info.toString());
                    Message msg = new Message();
                    msg.obj = info;
                    msg.what = 0;
                    mHandler.sendMessage(msg);

                    Log.d("TestData", info.toString());
                } else {
                    Log.d("TestData", "发生错误：" + status);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK from the profile step closes this screen with RESULT_OK; any other result
        // leaves it open.
        if (LOGIN_TO_PERFECT == requestCode) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Bound to the HandlerThread looper, so handleMessage and the login request it starts run on
     * that background thread.
     */
    class MyHandle extends Handler {
        public MyHandle() {
        }

        public MyHandle(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Map<String, Object> response = (Map<String, Object>) msg.obj;
                Log.i("tag", "-----------response======>>>" + response.toString());
                // These values are cast straight to String from the platform info map.
                nickName = (String) response.get("screen_name");
                imgUrl = (String) response.get("profile_image_url");
                sex = (String) response.get("gender");

                User user = new User();
                user.setNick(nickName);
                user.setHead_image_url(imgUrl);
                user.setUsername("");
                user.setUserpwd("");
                user.setType("qq");
                user.setOpenid(open_id);
                // Only that exact gender string gives sex 1, and any other value, including a
                // missing one, gives 0.
                if ("男".equals(sex)) {
                    user.setSex(1);
                } else {
                    user.setSex(0);
                }
                mRequest.login(user, mUserCallback);
            }
        }
    }

}
