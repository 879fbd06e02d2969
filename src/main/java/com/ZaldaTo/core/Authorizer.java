/*
 * Abstract base for the login backend. The concrete subclass is named by the "recplay_authorizer"
 * plugin setting, created by reflection through its (Context) constructor, and cached in a static
 * field. The base class stores a user's profile in shared preferences with save and rebuilds a
 * User from them in getUser. Subclasses supply login, sync, profile update, password change and
 * release. If the setting is missing or the reflection fails, getInstance returns null and keeps
 * the cache empty, so the next call tries again.
 */
package com.ZaldaTo.core;

import android.content.Context;

import com.ZaldaTo.common.RecException;
import com.ZaldaTo.common.User;
import com.ZaldaTo.common.utils.ConfigUtils;
import com.ZaldaTo.common.utils.LogUtils;
import com.ZaldaTo.common.utils.PreferencesUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class Authorizer {

    /**
     * Set only after a successful construction; while it is null, every getInstance call repeats
     * the lookup.
     */
    private static Authorizer authorizer;
    private Context mContext;
    private final static String U_J = "u_j";
    private final static String AUTH_PATH = "/.u";
    private User mUser;

    /**
     * Kept for the preference reads and writes in save and getUser.
     */
    protected Authorizer(Context context) {
        mContext = context;
    }

    /**
     * Once the instance is cached, the context passed to later calls is ignored.
     */
    public static Authorizer getInstance(Context context) {
        if (authorizer == null) {
            try {
                LogUtils.d("Authorizer getInstance");
                String mClass = new ConfigUtils(context).getValueWithKeyFromPlugin("recplay_authorizer");
                if (mClass == null) {
                    // Returns before the cache is set, so a missing setting gives null each time
                    // it is asked.
                    return null;
                }
                Class<?> clazz = Class.forName(mClass);
                Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class);
                // Makes a private or protected subclass constructor callable; access is reset
                // afterwards.
                constructor.setAccessible(true);
                authorizer = (Authorizer) constructor.newInstance(context);
                constructor.setAccessible(false);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return authorizer;
    }

    /**
     * A null user is ignored. Each profile field is written under its own key, and the stored
     * "password" entry is removed rather than written.
     */
    public void save(User user) {
        if (user != null) {
        	PreferencesUtils.putString(mContext, "nick", user.getNick());
			mContext.getSharedPreferences(PreferencesUtils.PREFERENCE_NAME, Context.MODE_PRIVATE).edit().remove("password").apply();
			PreferencesUtils.putString(mContext, "username", user.getUsername());
			PreferencesUtils.putString(mContext, "type", user.getType());
			PreferencesUtils.putString(mContext, "openId", user.getOpenId());
			PreferencesUtils.putString(mContext, "avatars", user.getAvatars());
			PreferencesUtils.putString(mContext, "desc", user.getDesc());
			PreferencesUtils.putInt(mContext, "uid", user.getUid());
			PreferencesUtils.putInt(mContext, "sex", user.getSex());
        }
    }

    /**
     * The stored uid marks whether a user is saved: if it is not positive, null is returned and
     * nothing else is read. Otherwise every field is read back into a new User; for example, after
     * save with uid 42, the result has uid 42 and the saved nick, type and other fields.
     */
    public User getUser() {
        LogUtils.d("getUser start");
        int uid = PreferencesUtils.getInt(mContext, "uid");
        LogUtils.d("getUser start : uid == "+ uid);
        User user = null;
        if (uid <= 0) {
            return null;
        }
        String nick = PreferencesUtils.getString(mContext, "nick");
        String password = PreferencesUtils.getString(mContext, "password");
        String username = PreferencesUtils.getString(mContext, "username");
		int sex = PreferencesUtils.getInt(mContext, "sex");
        String type = PreferencesUtils.getString(mContext, "type");
        String openId = PreferencesUtils.getString(mContext, "openId");
        String avatars = PreferencesUtils.getString(mContext, "avatars");
        String desc = PreferencesUtils.getString(mContext, "desc");

        user = new User();
        user.setNick(nick);
        user.setPassword(password);
        user.setUsername(username);
        user.setUid(uid);
        user.setSex(sex);
        user.setType(type);
        user.setOpenId(openId);
        user.setAvatars(avatars);
        user.setDesc(desc);
        LogUtils.d("getUser start : user == "+ user.toString());

        return user;
    }

    /**
     * Initializes the authorizer, e.g. the related open SDKs.
     *
     * @throws RecException
     */
    public abstract void initAuthorizer() throws RecException;

    /**
     * Authorization
     */
    public abstract User login(User user) throws RecException;

    /**
     * Synchronizes the given user.
     */
    public abstract boolean sync(Context context, User user);

    /**
     * Update the user's information
     *
     * @throws RecException
     */
    public abstract boolean updateUserInfo(User user, String mFilePath) throws RecException;

    /**
     * Changes the user's password.
     *
     * @throws RecException
     */
    @Deprecated
    public abstract boolean changePassword(final String userName, String oldPasswd, String newPasswd) throws RecException;

    /**
     * Releases the resources held by the authorizer.
     */
    public abstract void release();

}
