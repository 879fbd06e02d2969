/*
 * Payload object holding one DefaultUser under user_info; DefaultUserResult carries it as its
 * result data.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.DefaultUser;

public class UserInfoResult {
    private DefaultUser user_info;

    public DefaultUser getUser_info() {
        return user_info;
    }

    public void setUser_info(DefaultUser user_info) {
        this.user_info = user_info;
    }

}
