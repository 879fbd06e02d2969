package com.ixsatro.gameshow.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.GameShowApp;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.http.rs.Result;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.view.WaitDialog;
import com.ixsatro.minecraft.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: request queue, login checks, shared title bar and wait dialog.
 * The title views are looked up on each call, because subclasses set their layout after
 * super.onCreate.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    /** Request code of the login screen opened by checkLogin. */
    private static final int REQUEST_LOGIN = 0x7a1;

    /** Open screens, for finishAllActivity. */
    private static final List<Activity> sActivities = new ArrayList<Activity>();

    protected Context mContext;
    protected Request mRequest;
    protected GameShowApp application;

    private WaitDialog mWaitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        application = (GameShowApp) getApplication();
        mRequest = new Request(this, hasFileUploaded());
        addActivity();
    }

    @Override
    protected void onDestroy() {
        hideWaitDialog();
        sActivities.remove(this);
        mRequest.cancelAll();
        super.onDestroy();
    }

    /**
     * Screens that upload a file return true to get a multipart request queue.
     */
    protected boolean hasFileUploaded() {
        return false;
    }

    /**
     * Registers this screen for finishAllActivity. MainActivity overrides it to stay open.
     */
    public void addActivity() {
        sActivities.add(this);
    }

    /**
     * Finishes every registered screen.
     */
    public void finishAllActivity() {
        List<Activity> list = new ArrayList<Activity>(sActivities);
        sActivities.clear();
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * The shared header back button closes the screen.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_left_img) {
            finish();
        }
    }

    /**
     * True when logged in. Otherwise opens the login screen; its result comes back through
     * onLoginRefresh.
     */
    public boolean checkLogin() {
        if (Controller.getInstance(this).getUser() != null) {
            return true;
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("From", 1);
        startActivityForResult(intent, REQUEST_LOGIN);
        return false;
    }

    /**
     * Returns null when logged out, after opening the login screen and showing a toast.
     */
    protected User checkUserLogin() {
        User user = Controller.getInstance(this).getUser();
        if (user == null) {
            LoginActivity.active(this);
            ToastUtil.showToast(this, getText(R.string.user_no_login).toString(), Toast.LENGTH_SHORT);
        }
        return user;
    }

    /**
     * A failed request's toast: the network message, or the text for the server's code.
     */
    protected void showError(Result<?> result) {
        if (result.isNetworkErr()) {
            ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Called when the login screen opened by checkLogin returns.
     */
    public void onLoginRefresh(boolean isSuccess) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            onLoginRefresh(resultCode == RESULT_OK);
        }
    }

    public void setBarTitle(String title) {
        TextView titleTv = getBarTitle();
        if (titleTv != null) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        }
    }

    public TextView getBarTitle() {
        return (TextView) findViewById(R.id.header_mid_title_tv);
    }

    /**
     * Shows and returns the header left button.
     */
    public ImageView setTitleLeft() {
        ImageView left = (ImageView) findViewById(R.id.header_left_img);
        if (left != null) {
            left.setVisibility(View.VISIBLE);
        }
        return left;
    }

    /**
     * The header left button closes the screen.
     */
    public void setLeftTitleOnClick() {
        ImageView left = setTitleLeft();
        if (left != null) {
            left.setOnClickListener(this);
        }
    }

    public void setBackFrontActivity() {
    }

    public void showWaitDialog() {
        if (isFinishing()) {
            return;
        }
        if (mWaitDialog == null) {
            mWaitDialog = new WaitDialog(this);
        }
        if (!mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
    }

    public void hideWaitDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }
}
