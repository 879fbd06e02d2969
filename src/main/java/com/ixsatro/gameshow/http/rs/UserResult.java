package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.User;

/**
 * Typed response whose payload is one User.
 */
public class UserResult extends Result<User> {

    public User getUser() {
        return getResult_data();
    }
}
