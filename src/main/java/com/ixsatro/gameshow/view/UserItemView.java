/*
 * Custom LinearLayout for one user row in a list: it inflates getLayout() into itself, looks up
 * its child views, and fills them through bindValue overloads that all end in the six-argument
 * version. That version stores mUserId, which later visibility checks and clicks compare against
 * the logged-in user from Controller. The follow button and pull arrow depend on that comparison
 * and on the isHide, mIsPlaymate and mIsDynamic flags, so those flags must be set before binding.
 * Clicks open the player page, require login before the follow listener runs, or forward to the
 * dialog listener. Level, name color and style are only stored for callers.
 */
package com.ixsatro.gameshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.AndroidUtils;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.Util;
import com.ixsatro.gameshow.ui.LoginActivity;
import com.ixsatro.gameshow.ui.PlayerInfoActivity;
import com.ixsatro.gameshow.widget.WithFousButton;
import com.ixsatro.minecraft.R;

/**
 * 游戏秀用户列表的item控件。修改布局，在list_item里调用就行，调用bindValue就可以把参数流出给定值，如需改变参数就复写该类
 *
 */
public class UserItemView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	protected CircleImageView headImg;
	protected TextView nickNameTv;// 姓名
	protected ImageView sex_img;// 性别图片
	protected TextView userSignTv;// 签名

	protected ImageView new_icon;
	protected ImageView pull_img;

	protected WithFousButton with_fous_bt;// 关注，取消关注。
	protected TextView fans_upvideo_count_Tv;// 粉丝数和上传视频数
	protected TextView datetimeTv;

	private View user_item;
	private ImageView top;
	protected TextView tv_reply;
	// 我的直播
	protected TextView tv_live;
	private View listDivier;
	private View listDivier1;
	private View listDivier2;

	/**
	 * Set by bindValue; stays 0 until then, so avatar and name clicks do nothing before binding.
	 */
	private int mUserId;
	/**
	 * When false, setFocusState(int) always hides the follow button.
	 */
	private boolean mFocusStateEnable = true;

	private OnClickListener mWithFousClickListener;

	private OnClickListener mDialogClickListener;
	private boolean isHide;

	private boolean mIsDynamic;
	private boolean mIsPlaymate;
	
	private String mUserLevel;
	private String mNameColor;
	private String mStyle;

	public UserItemView(Context context) {
		super(context);
		init();
	}

	public UserItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UserItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs after the LinearLayout constructor in every constructor; the inflated layout must
	 * contain every id looked up here, with list_divier1 and list_divier2 inside list_divier.
	 */
	private void init() {
		mContext = getContext();
		LayoutInflater.from(mContext).inflate(getLayout(), this);

		top = (ImageView) findViewById(R.id.top);
		headImg = (CircleImageView) findViewById(R.id.headImg);
		headImg.setDefaultImageResId(R.drawable.header_default_icon);
		listDivier = findViewById(R.id.list_divier);
		listDivier1 = listDivier.findViewById(R.id.list_divier1);
		listDivier2 = listDivier.findViewById(R.id.list_divier2);
		headImg.setOnClickListener(this);
		nickNameTv = (TextView) findViewById(R.id.nickNameTv);
		nickNameTv.setOnClickListener(this);
		sex_img = (ImageView) findViewById(R.id.sex_img);
		new_icon = (ImageView) findViewById(R.id.new_icon);

		userSignTv = (TextView) findViewById(R.id.user_sign_Tv);
		pull_img = (ImageView) findViewById(R.id.ib_pull);
		with_fous_bt = (WithFousButton) findViewById(R.id.with_fous_bt);
		with_fous_bt.setOnClickListener(this);
		pull_img.setOnClickListener(this);

		fans_upvideo_count_Tv = (TextView) findViewById(R.id.fans_upvideo_count_Tv);
		datetimeTv = (TextView) findViewById(R.id.datetimeTv);
		tv_reply = (TextView) findViewById(R.id.tv_reply);
		tv_live = (TextView) findViewById(R.id.tv_live);

	}

	/**
	 * 顶部头像标识
	 */
	public void setTopTip(int position) {
		// Positions 0, 1 and 2 show the top1, top2 and top3 badges; e.g. position 3 or -1 hides
		// the badge.
		if (position == 0) {
			top.setImageResource(R.drawable.top1);
			top.setVisibility(VISIBLE);
		} else if (position == 1) {
			top.setImageResource(R.drawable.top2);
			top.setVisibility(VISIBLE);
		} else if (position == 2) {
			top.setImageResource(R.drawable.top3);
			top.setVisibility(VISIBLE);
		} else {
			top.setVisibility(GONE);
		}
	}

	protected int getLayout() {
		return R.layout.user_info_layout;
	}

	/**
	 * Hides the follow button and signature; the pull arrow shows only to a logged-in viewer, on
	 * another user's row or on a posts list (isDynamic).
	 */
	public void bindValue(int uid, String headImg, String nickName, int sex,
			long datetime) {
		// The flags read below are taken at this moment, so setHidePullImageView, isPlaymate and
		// isDynamic must be called first. Example: viewer uid 5, row uid 5, isDynamic true, others
		// false, so the last branch shows the arrow.
		with_fous_bt.setVisibility(View.GONE);
		bindValue(uid, headImg, nickName, sex, "", datetime);
		// Signature is hidden right after binding, whatever the empty sign produces.
		userSignTv.setVisibility(View.GONE);
		User user = Controller.getInstance(mContext).getUser();

		if (null == user) {
			pull_img.setVisibility(View.GONE);
		} else if (user.getUid() == mUserId && (mIsPlaymate || isHide)) {
			with_fous_bt.setVisibility(View.GONE);
			pull_img.setVisibility(View.GONE);
		} else if (user.getUid() == mUserId && mIsDynamic != true) {
			with_fous_bt.setVisibility(View.GONE);
			pull_img.setVisibility(View.GONE);
		} else {
			pull_img.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 用户信息页面
	 */
	public void bindValue(int uid, String headImg, String nickName, int sex,
			String sign, long fansCount, long upVideoCount) {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = AndroidUtils.dip2px(mContext, 6f);

		// The chain passes datetime 0, which hides the date; the counts line then takes its place,
		// e.g. 12 fans and 3 uploads give "12 粉丝       3 上传视频".
		bindValue(uid, headImg, nickName, sex, sign);
		datetimeTv.setVisibility(View.GONE);
		fans_upvideo_count_Tv.setVisibility(View.VISIBLE);
		fans_upvideo_count_Tv.setText(new StringBuilder()
				.append(fansCount).append(" 粉丝").append("       ")
				.append(upVideoCount).append(" 上传视频").toString());
	}

	public void bindValue(int uid, String headImg, String nickName, int sex,
			String sign) {
		// Passing datetime 0 keeps the date line hidden.
		bindValue(uid, headImg, nickName, sex, sign, 0);
	}

	/**
	 * 设置控件数据
	 */
	public void bindValue(int uid, String headImg, String nickName, int sex,
			String sign, long datetime) {
		// Stored before anything else so setFocusState, bindValue's visibility branches and
		// onClick see the bound user.
		mUserId = uid;

		this.headImg.setImageUrl(headImg, ImageUtils.getImageLoader());
		// The nickname is URL-decoded before display.
		nickNameTv.setText(Util.urlDecode(nickName));
		// The sex value is used as a drawable level, so the image's level list chooses the icon.
		sex_img.setImageLevel(sex);

		userSignTv.setText(StringUtils.getUserSignature(mContext, sign));
		// Only a positive timestamp shows the date; 0 or negative hides it.
		if (datetime > 0) {
			datetimeTv.setVisibility(View.VISIBLE);
			datetimeTv.setText(StringUtils.getDateString(datetime));
		} else {
			datetimeTv.setVisibility(View.GONE);
		}
	}

	public void setFocusState(int focusState) {
		// A state of 0 or less hides the button; a positive state shows it with changeState unless
		// the row is the logged-in user's own.
		if (focusState > 0 && mFocusStateEnable) {
			User loginUser = Controller.getInstance(mContext).getUser();
			if (null != loginUser && loginUser.getUid() == mUserId) {
				with_fous_bt.setVisibility(View.GONE);
			} else {
				with_fous_bt.setVisibility(View.VISIBLE);
				with_fous_bt.changeState(focusState);
			}
		} else {
			with_fous_bt.setVisibility(View.GONE);
		}

	}

	public void setFocusStateEnable(boolean focusStateEnable) {
		mFocusStateEnable = focusStateEnable;
	}

	public void setFoucsBtn(int resId) {
		with_fous_bt.setImageResource(resId);
	}

	public void setFocusState(int uid, int focusState) {
		// Hides the button when uid equals the bound row's user, otherwise applies the usual
		// checks.
		if (mUserId == uid) {
			with_fous_bt.setVisibility(View.GONE);
		} else {
			setFocusState(focusState);
		}
	}

	public void setNewUser(boolean isNew) {
		if (isNew) {
			new_icon.setVisibility(View.VISIBLE);
		} else {
			new_icon.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Avatar and name open the player page only for a positive bound uid.
		if (v == headImg || v == nickNameTv) {
			if (mUserId > 0) {
				PlayerInfoActivity.active(mContext, mUserId);
			}
		} else if (v == with_fous_bt) {
			// When no one is logged in, checkUserLogin has already started login and shown a
			// toast, so the follow listener is skipped.
			User user = checkUserLogin();
			if (null != user && null != mWithFousClickListener) {
				mWithFousClickListener.onClick(v);
			}
		} else if (v == pull_img) {
			if (null != mDialogClickListener) {
				mDialogClickListener.onClick(v);
			}
		}
	}

	/**
	 * Returns null when not logged in, after opening LoginActivity and showing the no-login toast;
	 * callers must check for null.
	 */
	protected User checkUserLogin() {
		User user = Controller.getInstance(mContext).getUser();
		if (null == user) {
			LoginActivity.active(mContext);
			ToastUtil.showToast(mContext, mContext.getText(R.string.user_no_login).toString(), Toast.LENGTH_SHORT);
		}

		return user;
	}

	public void setListDivierVisibility(int visibility) {
		listDivier.setVisibility(visibility);
	}

	public void setListDivierVisibility(int visibility1, int visibility2) {
		// The outer divider shows if either inner divider is visible; e.g. VISIBLE and GONE keep
		// it visible, GONE and GONE hide it.
		if (visibility1 == View.VISIBLE || visibility2 == View.VISIBLE) {
			listDivier.setVisibility(View.VISIBLE);
		} else {
			listDivier.setVisibility(View.GONE);
		}
		listDivier1.setVisibility(visibility1);
		listDivier2.setVisibility(visibility2);
	}

	public void setWithFousClickListener(OnClickListener l) {
		mWithFousClickListener = l;
	}

	public void setDialogClickListener(OnClickListener l) {
		mDialogClickListener = l;
	}

	// 设置是否隐藏向下按钮
	public void setHidePullImageView(boolean isHide) {
		// Read only by the five-argument bindValue with datetime, where it hides the arrow and
		// follow button on the user's own row.
		this.isHide = isHide;
	}

	public void setUserSignTvHide(boolean ishide) {
		if (ishide) {
			userSignTv.setVisibility(View.GONE);
		} else {
			userSignTv.setVisibility(View.VISIBLE);
		}
	}

	public void isPlaymate(boolean val) {
		mIsPlaymate = val;
	}

	public void isDynamic(boolean val) {
		mIsDynamic = val;
	}

	 public void setPullImgVisibility(int visibility) {
		 pull_img.setVisibility(visibility);
	 }

	public void setTvReplyVisibility(int visibility) {
		tv_reply.setVisibility(visibility);
	}
	
	public void setTvLiveVisibility(int visibility) {
		tv_live.setVisibility(visibility);
	}

	public void setWithFousVisibility(int visibility) {
		with_fous_bt.setVisibility(visibility);
	}

	public void setTvReplyCliecked(OnClickListener listener) {
		tv_reply.setOnClickListener(listener);
	}

	public void setUserSignTvMoreLine() {
		userSignTv.setSingleLine(false);
	}
	
	/**
	 * Stored for callers only; nothing in this view reads it.
	 */
	public void setUserLevel(String user_level) {
		mUserLevel = user_level;
	}
	
	public String getUserLevel() {
		return mUserLevel;
	}
	
	public void setNameColor(String name_color) {
		mNameColor = name_color;
	}
	
	public String getNameColor() {
		return mNameColor;
	}
	
	public void setStyle(String style) {
		mStyle = style;
	}
	
	public String getStyle() {
		return mStyle;
	}
}
