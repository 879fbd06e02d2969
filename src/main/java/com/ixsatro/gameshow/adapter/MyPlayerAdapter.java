/*
 * Lists users in a fixed-header list, one UserItemView per user. The rows show level, name color,
 * style, decoded nickname and signature, counts, follow state and a new-follower mark. Tapping a
 * row's follow button sends either a follow or an unfollow request, depending on the user's
 * current state. Only when the server reports success does it update both the User and the button.
 */
package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.Util;
import com.ixsatro.gameshow.view.UserItemView;
import com.ixsatro.gameshow.widget.WithFousButton;

import java.util.ArrayList;

public class MyPlayerAdapter extends FixedHeaderListViewBaseAdapter {


    /**
     * Null until the first changeData or addData; getCount treats null as empty.
     */
    private ArrayList<User> mList;
    private Request mRequest;

    private boolean mTip;
    private boolean mIsSuperiorPlayer;

    private boolean mHideDivier;

    public MyPlayerAdapter(Context context, Request request) {
        super(context);
        this.mRequest = request;
    }

    public void setTopTip(boolean tip) {
        mTip = tip;
    }

    public void isSuperiorPlayerSign(boolean isSuperiorPlayer) {
        mIsSuperiorPlayer = isSuperiorPlayer;
    }

    public void setHideDivier(boolean hideDivier) {
        mHideDivier = hideDivier;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public User getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        User user = getItem(position);
        // The user's uid is the row id.
        return user.getUid();
    }

    public void changeData(ArrayList<User> user) {
        // Keeps the caller's list itself, so a later addData appends into that same list object.
        this.mList = user;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<User> user) {
        // A null or empty batch is ignored and no refresh happens.
        if (user == null || user.size() == 0)
            return;
        if (this.mList == null)
            mList = user;
        else
            this.mList.addAll(user);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new UserItemView(mContext);
        }
        UserItemView userItemView = (UserItemView) convertView;
        final User user = getItem(position);
        userItemView.setUserSignTvMoreLine();
        userItemView.setUserLevel(user.getUser_level());
        userItemView.setNameColor(user.getName_color());
        userItemView.setStyle(user.getStyle());
        // The nickname and signature are URL-decoded before display.
        userItemView.bindValue(user.getUid(), user.getHead_image_url(), Util.urlDecode(user.getNick()), user.getSex(),
                Util.urlDecode(user.getSignature()), user.getF_count(), user.getV_count());
        userItemView.setFocusState(user.getFocus_user_state());
        userItemView.setNewUser(user.getNew_focus() > 0);
        // This only hides the divider; nothing here makes it visible again on a recycled row.
        if (mHideDivier) {
            userItemView.setListDivierVisibility(View.GONE);
        }
        userItemView.setWithFousClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked button is passed along so the callback can change that same button's
                // state.
                withFocus(user, ((WithFousButton) v));
            }
        });
        return convertView;
    }

    private void withFocus(final User user, final WithFousButton withFousBt) {
        // When no user is logged in, no request is sent.
        User loginUser = checkUserLogin();
        if (loginUser == null) {
            return;
        }
        // The target state is read from the button before the request, and it is applied only
        // after a successful response.
        final int nextState = withFousBt.getNextState();
        int currentState = user.getFocus_user_state();
        ResultCallback<SimpleResult> simpleCallback = new ResultCallback<SimpleResult>() {

            @Override
            public void onCallback(SimpleResult response) {
                // On failure the server message is shown, and neither the User nor the button
                // changes.
                if (response.isSuccess()) {
                    user.setFocus_user_state(nextState);
                    withFousBt.changeState(nextState);
                } else {
                    ToastUtil.showToast(mContext, response.getMsg(mContext), Toast.LENGTH_SHORT);
                }
            }
        };
        int userId = user.getUid();
        // states 1 and 4 mean the user is already followed
        if (currentState == 1 || currentState == 4) {
            mRequest.cancelFocusUser(loginUser.getUid(), userId, simpleCallback);
        } else {
            mRequest.withFocusUser(loginUser.getUid(), userId, simpleCallback);
        }

    }

}
