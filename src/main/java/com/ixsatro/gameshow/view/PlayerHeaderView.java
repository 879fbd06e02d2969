/*
 * Builds the header of a user's profile page: the constructor inflates a layout into this vertical
 * LinearLayout, initView caches its views, and setData fills them from a User. When the user has a
 * head image URL, setData shows it in the round avatar. It also starts a background thread that
 * downloads the same image, crops its centre and posts a blurred copy back to the UI thread as
 * this view's background. Without a URL, a blurred crop of the bundled default icon is used
 * instead. One onClick forwards back and share taps to the CallBack, opens an avatar dialog or an
 * edit screen, and hands sort choices to the listener stored by setOnClickListener.
 */
package com.ixsatro.gameshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ZaldaTo.common.utils.AndroidUtils;
import com.ZaldaTo.common.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.Blur;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.Util;
import com.ixsatro.gameshow.ui.LoginActivity;
import com.ixsatro.gameshow.ui.PerfectInforActivity;
import com.ixsatro.gameshow.widget.TextViewStretch;
import com.ixsatro.minecraft.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PlayerHeaderView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = PlayerHeaderView.class.getSimpleName();
    /**
     * 视频列表排序
     */
    public static final int TAG_SORT_DEFAULT = 1;
    /**
     * The sort constants are stored as the clicked view's tag right before it is passed to
     * mOnClickListener, so that listener can read the chosen order with getTag.
     */
    public static final int TAG_SORT_PLAY_COUNT = 2;
    public static final int TAG_SORT_PLAY_TIME = 3;
    public static final int TAG_SORT_PLAY_HOT = 4;

    private ImageView sex_img;
    private TextView nickNameTv;

    private CircleImageView userHeaderIcon;
    private ImageButton backBtn;
    private String headImgUrl;
    private TextViewStretch textViewStretch;
    private TextView mFansTv;
    private TextView mVideoCountTv;

    private ImageView iv_share;
    private View user_not_exsit_tv;
    /**
     * Receives only the sort clicks; it is never registered on this view, because
     * setOnClickListener is overridden to just store it.
     */
    private OnClickListener mOnClickListener;
    /**
     * Written by returnBitMap on the download thread.
     */
    private URL mUrl = null;
    private CallBack mCallBack;
    private Request mRequest;
    private String mShareUrl;
    private User mUser;
    private PopupWindow mSortPopupWindow;
    private TextView mTvSortDefault;
    private TextView mTvSortHeat;
    private TextView mTvSortTimer;
    private ImageView mImgSort;
    private TextView mTvPlayNumber;
    private ImageView iv_anchor;
    private ImageView lookDataImg;
    private ImageView mShareInfoImg;

    /**
     * The request and callback are kept as given. A null callback is tolerated by onClick, which
     * logs instead of calling it. The inflated layout is added at full width and wrapped height,
     * and addNavigationBar can later append more children below it.
     */
    public PlayerHeaderView(Context context, Request request, CallBack callBack) {
        super(context);
        mRequest = request;
        mCallBack = callBack;

        setOrientation(LinearLayout.VERTICAL);

        View view = LayoutInflater.from(context).inflate(R.layout.player_header, null);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        initView();

    }

    /**
     * The description view and the missing-user notice start hidden. setData reveals the
     * description, and userNotExsit reveals the notice. Only the avatar, back, share and edit
     * views get this as their click listener.
     */
    private void initView() {
        textViewStretch = (TextViewStretch) findViewById(R.id.textview_expand);
        sex_img = (ImageView) findViewById(R.id.sex_img);
        nickNameTv = (TextView) findViewById(R.id.nickNameTv);

        mFansTv = (TextView) findViewById(R.id.fans_count_tv);
        mVideoCountTv = (TextView) findViewById(R.id.video_count_tv);
        userHeaderIcon = (CircleImageView) findViewById(R.id.user_default_head_img);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        lookDataImg = (ImageView) findViewById(R.id.iv_look_data);
        lookDataImg.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        mShareInfoImg = (ImageView) findViewById(R.id.iv_share);
        mShareInfoImg.setOnClickListener(this);
        userHeaderIcon.setOnClickListener(this);
        user_not_exsit_tv = findViewById(R.id.user_not_exsit_tv);
        textViewStretch.setVisibility(View.GONE);

        user_not_exsit_tv.setVisibility(View.GONE);

        iv_anchor = (ImageView) findViewById(R.id.iv_anchor);
        mImgSort = (ImageView) findViewById(R.id.img_sort);
    }

    /**
     * Overridden to store the listener rather than register it, so taps on the header as a whole
     * are not delivered to it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    public void setData(User user) {
        mUser = user;

        // The nickname and signature both pass through Util.urlDecode before display.
        nickNameTv.setText(Util.urlDecode(user.getNick()));

        String sign = user.getSignature();

        textViewStretch.setText(Util.urlDecode(sign));

        // The sex value is used as the drawable level, so the picture shown depends on how that
        // drawable maps levels.
        sex_img.setImageLevel(user.getSex());
        mFansTv.setText("粉丝 " + user.getF_count());
        mVideoCountTv.setText("作品 " + user.getV_count());

        headImgUrl = user.getHead_image_url();
        userHeaderIcon.setDefaultImageResId(R.drawable.header_default_icon);
        mShareUrl = user.getShare_url();

        // A value of 1 reveals the anchor badge; other values leave its visibility as the layout
        // set it.
        int anchor = user.getAnchor();
        if (anchor == 1) {
            iv_anchor.setVisibility(View.VISIBLE);
        }
        // The edit entry is made visible only when a user is logged in and is the one being shown.
        User loginUser = Controller.getInstance(getContext()).getUser();

        if (loginUser != null && loginUser.getUid() == user.getUid()) {
            if (loginUser.getUid() == user.getUid()) {

                //show edit user info view
                lookDataImg.setVisibility(View.VISIBLE);
            }
        }

        if (!TextUtils.isEmpty(headImgUrl)) {
            userHeaderIcon.setHaveBorder(true);
            userHeaderIcon.setBorderColor(Color.WHITE);
            userHeaderIcon.setBorderWidth(AndroidUtils.dip2px(getContext(), 2f));
            ImageUtils.getImageLoader().displayImage(headImgUrl, userHeaderIcon);
            // The download runs on a new thread because returnBitMap opens a network connection.
            // It changes the UI only by posting back through userHeaderIcon.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    returnBitMap(headImgUrl);
                }
            }).start();
        } else {
            setDefaultBackground();
        }
        textViewStretch.setVisibility(View.VISIBLE);
    }

    @SuppressWarnings("deprecation")
    private void setDefaultBackground() {
        userHeaderIcon.setHaveBorder(false);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.header_default_icon);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        LogUtils.d("test", "w = " + w + ", h = " + h + ", width / 2 = " + w / 2 + ", width / 3 = " + w / 3);
        Bitmap cropped = Bitmap.createBitmap(bitmap, w / 3, h / 4, w / 3, h / 2);
        bitmap = Blur.fastblur(getContext(), cropped, 15);
        setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * Routes to setBackgroundDrawable, which exists on every API level, unlike the platform
     * setBackground.
     */
    @Override
    public void setBackground(Drawable background) {
        setBackgroundDrawable(background);
    }

    /**
     * Called off the UI thread from setData. It returns without changing the background on an
     * empty or malformed URL, or when the stream does not decode to a bitmap.
     */
    public void returnBitMap(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            mUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }
        HttpURLConnection conn;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) mUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            Bitmap avatar = BitmapFactory.decodeStream(is);
            if (avatar == null) {
                return;
            }
            int width = avatar.getWidth();
            int height = avatar.getHeight();
            final Bitmap bitmap;
            // Picks a crop by size. Each side of at least 500 pixels gets a fixed 160-pixel span
            // around its centre. A smaller width keeps its middle third, and a smaller height
            // keeps its middle half. For 600x400 this gives x 220, y 100, 160 by 200; for 300x200
            // it gives x 100, y 50, 100 by 100.
            if (500 <= width && 500 <= height) {
                bitmap = Bitmap.createBitmap(avatar, width / 2 - 80, height / 2 - 80, 160, 160);
            } else if (500 <= width) {
                bitmap = Bitmap.createBitmap(avatar, width / 2 - 80, height / 4, 160, height / 2);
            } else if (500 <= height) {
                bitmap = Bitmap.createBitmap(avatar, width / 3, height / 2 - 80, width / 3, 160);
            } else {
                bitmap = Bitmap.createBitmap(avatar, width / 3, height / 4, width / 3, height / 2);
            }
            avatar.recycle();
            // Blurring with radius 25 and setting the background happen inside post, so they run
            // on the UI thread that owns this view.
            userHeaderIcon.post(new Runnable() {
                @Override
                public void run() {
                    setBackground(new BitmapDrawable(getResources(), Blur.fastblur(getContext(), bitmap, 25)));
                }
            });
        } catch (IOException e) {
            // On an IOException while connecting or reading, the default blurred icon is posted
            // instead.
            LogUtils.e("returnBitMap e == " + e.toString());
            userHeaderIcon.post(new Runnable() {
                @Override
                public void run() {
                    setDefaultBackground();
                }
            });
        } finally {
            // The stream is closed whether decoding succeeded or not.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.e(LogUtils.getStackTraceString(e));
                }
            }
        }
    }

    public void userNotExsit() {
        user_not_exsit_tv.setVisibility(View.VISIBLE);
    }

    /**
     * A null view is ignored; otherwise it is appended below the inflated header at full width.
     */
    public void addNavigationBar(View view) {
        if (view != null)
            addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        if (v == userHeaderIcon) {
            // A new dialog is created for each tap. A null headImgUrl still shows the dialog, just
            // without loading an image.
            ShowBigAvatarDialog showBigAvatarDialog = new ShowBigAvatarDialog(getContext());
            showBigAvatarDialog.showDialog(headImgUrl);
        } else if (v == backBtn) {
            if (mCallBack != null) {
                mCallBack.onBack();
            } else {
                LogUtils.e(TAG, "callback is null!");
            }
        } else if (v == mShareInfoImg) {
            // Nothing happens when no User has been set yet.
            if (mUser != null) {
                if (mCallBack != null) {
                    Context context = getContext();
                    User loginUser = Controller.getInstance(context).getUser();
                    // isMine is true only when someone is logged in and their uid equals the shown
                    // user's.
                    boolean isMine = loginUser != null && mUser.getUid() == loginUser.getUid();
                    MobclickAgent.onEvent(getContext(), "click_share");
                    mCallBack.shareUserInfo(mUser.getNick(), headImgUrl, mShareUrl, isMine);
                } else {
                    LogUtils.e(TAG, "callback is null!");
                }
            }
        } else if (v == mTvPlayNumber) {
            // Each sort branch tags the view with its constant before forwarding, and does nothing
            // when no listener has been stored.
            if (mOnClickListener != null) {
                v.setTag(TAG_SORT_PLAY_COUNT);
                mOnClickListener.onClick(v);
            }
        } else if (v == mTvSortTimer) {
            if (mOnClickListener != null) {
                v.setTag(TAG_SORT_PLAY_TIME);
                mOnClickListener.onClick(v);
            }
        } else if (v == mTvSortHeat) {
            if (mOnClickListener != null) {
                v.setTag(TAG_SORT_PLAY_HOT);
                mOnClickListener.onClick(v);
            }
        } else if (v == mTvSortDefault) {
            if (mOnClickListener != null) {
                v.setTag(TAG_SORT_DEFAULT);
                mOnClickListener.onClick(v);
            }
        } else if (v == lookDataImg) {
            // Opens PerfectInforActivity through activeForResult with request code 3.
            PerfectInforActivity.activeForResult(getContext(), 3);
        }
    }


    /**
     * true hides the sort icon, false shows it.
     */
    public void setSortImageViewHide(boolean isHide) {
        if (isHide) {
            mImgSort.setVisibility(View.GONE);
        } else {
            mImgSort.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the logged-in user. When nobody is logged in, it starts LoginActivity, shows a short
     * toast and returns null.
     */
    private User checkUserLogin() {
        Context context = getContext();
        User loginUser = Controller.getInstance(context).getUser();
        if (loginUser == null) {
            LoginActivity.active(context);
            ToastUtil.showToast(context, context.getText(R.string.user_no_login).toString(), Toast.LENGTH_SHORT);
        }
        return loginUser;
    }

    /**
     * Implemented by the hosting screen: onBack handles the back button, and shareUserInfo
     * receives the data for sharing this profile, with isMine telling whether it is the viewer's
     * own.
     */
    public interface CallBack {
        void onBack();

        void shareUserInfo(String nickName, String head_url, String share_url, boolean isMine);
    }

    /**
     * Null until setData has been called.
     */
    public User getUser() {
        return mUser;
    }


}
