/*
 * Process-wide singleton holding session state for the UI. It keeps the current user and anchor
 * id, the last created activity, unread-message and new-follower counts, and the version-dialog
 * and upgrade flags. GameShowApp creates it at startup and feeds it activities through its
 * lifecycle callback. The user comes from GameShowApp's saved preferences at construction and can
 * be reloaded by checkIsLivingUser. The counts and flags live only in memory.
 */
package com.ixsatro.gameshow;

import android.app.Activity;
import android.content.Context;

import com.ZaldaTo.common.utils.PreferencesUtils;
import com.ixsatro.gameshow.model.User;

public class Controller {
    final static String TAG = "Controller";
    private static Controller sInstance = null;
    private static final String IS_SHOW_DOWNLOAD_BTN = "isShowDownloadBtn";//是否显示下载按钮
    private int anchorId;
    private Activity mActivity;

    private boolean isShowVersionDialog = true;
    private boolean isUpgrade = false;

    private int mUnReadMsgCount;
    private int mNewFocusUserCount;
    final Context mContext;

    private User mUser;

    /**
     * getSavedUser returns a default user with uid 0 when nothing is stored. Only a positive uid
     * is kept, so isLogin stays false until a real login is saved.
     */
    private Controller(Context _context) {
        mContext = _context.getApplicationContext();
        User user = ((GameShowApp) mContext).getSavedUser();
        if (user != null && user.getUid() > 0) {
            mUser = user;
        }
    }

    /**
     * Only the first call's context is used. Later calls return the same instance whatever context
     * they pass.
     */
    public static Controller getInstance(Context _context) {
        if (sInstance == null) {
            sInstance = new Controller(_context);
        }
        return sInstance;
    }

    public int getAnchorId() {
        return anchorId;
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setShowVersionDialog(boolean isShowVersionDialog) {
        this.isShowVersionDialog = isShowVersionDialog;
    }

    public boolean isShowVersionDialog() {
        return isShowVersionDialog;
    }

    /**
     * True only when the integer preference "module_switch_3" equals exactly 1. Any other stored
     * value, such as 0 or 2, hides the button.
     */
    public boolean isShowDownloadBtn() {
        return PreferencesUtils.getInt(mContext, "module_switch_3") == 1;
    }

    public int getUnReadMsgCount() {
        return mUnReadMsgCount;
    }

    public int getNewFocusUserCount() {
        return mNewFocusUserCount;
    }

    public void setNewFocusUserCount(int newFocusUserCount) {
        this.mNewFocusUserCount = newFocusUserCount;
    }

    public void setUnReadMsgCount(int unReadMsgCount) {
        this.mUnReadMsgCount = unReadMsgCount;
    }

    /**
     * Either counter alone is enough: 0 unread messages and 2 new followers gives true.
     */
    public boolean hasNews() {
        return mUnReadMsgCount > 0 || mNewFocusUserCount > 0;
    }

    public Activity getActivity() {
        // mContext holds the application context, not an Activity, so the fallback yields null
        // until the lifecycle callback has registered an activity.
        return mActivity != null ? mActivity : (mContext instanceof Activity ? (Activity) mContext : null);
    }

    /**
     * The anchor id is first taken from the cached user. If that id is not positive, or no user is
     * cached, the preferences are read again. Example: cached anchor_id 0 and a newly saved
     * anchor_id 57 gives a reload and true. The return is true only for an id above 0.
     */
    public Boolean checkIsLivingUser() {
        if (mUser != null) {
            anchorId = mUser.getAnchor_id();
        }
        if (anchorId <= 0 || mUser == null) {
            User user = ((GameShowApp) mContext.getApplicationContext()).getSavedUser();
            if (user != null && user.getUid() > 0) {
                mUser = user;
                anchorId = user.getAnchor_id();
            }
        }
        return anchorId <= 0 ? false : true;

    }

    public void test() {
    }

    private void getCallback() {
    }

    public boolean isLogin() {
        return null != mUser;
    }

    public User getUser() {
    	return mUser;
    }

    /**
     * Only the in-memory copy changes. Passing null makes isLogin false, while persisting is done
     * by GameShowApp.setUser.
     */
    public void setUser(User user) {
    	mUser=user;
    }

	public boolean isUpgrade() {
		return isUpgrade;
	}

	public void setUpgrade(boolean isUpgrade) {
		this.isUpgrade = isUpgrade;
	}

}
