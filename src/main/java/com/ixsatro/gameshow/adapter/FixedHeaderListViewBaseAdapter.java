package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.ui.LoginActivity;
import com.ixsatro.minecraft.R;

/**
 * Base of the adapters shown in FixedHeaderListView / RefreshableListView. getType tells the
 * kind of rows (1 video, 2 user, 4 comment, -1 placeholder); lists tag rows with it.
 */
public abstract class FixedHeaderListViewBaseAdapter extends BaseAdapter {

    protected Context mContext;

    public FixedHeaderListViewBaseAdapter(Context context) {
        mContext = context;
    }

    public abstract int getType();

    /**
     * Returns null when logged out, after opening the login screen and showing a toast.
     */
    protected User checkUserLogin() {
        User user = Controller.getInstance(mContext).getUser();
        if (user == null) {
            LoginActivity.active(mContext);
            ToastUtil.showToast(mContext, mContext.getText(R.string.user_no_login).toString(), Toast.LENGTH_SHORT);
        }
        return user;
    }
}
