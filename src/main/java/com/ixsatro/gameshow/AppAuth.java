/*
 * Builds the current user for the Authorizer contract from the profile saved on the device, with
 * no network call. login and getUser both return a new User copied from GameShowApp.getSavedUser.
 * The update, password and sync operations return false without acting, and the init and release
 * hooks are empty.
 */
package com.ixsatro.gameshow;

import android.content.Context;

import com.ZaldaTo.common.RecException;
import com.ZaldaTo.common.User;
import com.ZaldaTo.core.Authorizer;

public class AppAuth extends Authorizer {
	private Context mContext;

	public AppAuth(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void initAuthorizer() throws RecException {
	}

	@Override
	public void release() {

	}

	@Override
	public User login(User user) throws RecException {
		return getUser();
	}

	@Override
	public boolean updateUserInfo(User user, String reason) throws RecException {
		return false;
	}

	@Override
	public boolean changePassword(String currentPassword, String newPassword, String encodeType) throws RecException {
		return false;
	}

	@Override
	public boolean sync(Context packageContext, User user) {
		return false;
	}

	@Override
	public User getUser() {
		// The application context must be a GameShowApp. getSavedUser always returns an object, so
		// on a logged-out device this gives uid 0 and empty strings rather than null.
		com.ixsatro.gameshow.model.User user = ((GameShowApp) mContext.getApplicationContext()).getSavedUser();
		User sdkUser = new User();
		sdkUser.setUid(user.getUid());
		sdkUser.setDesc(user.getSignature());
		sdkUser.setNick(user.getNick());
		sdkUser.setAvatars(user.getHead_image_url());
		return sdkUser;
	}

}
