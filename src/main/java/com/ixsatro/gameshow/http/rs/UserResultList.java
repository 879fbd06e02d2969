package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.User;

import java.util.ArrayList;

/**
 * A page of User plus the full count.
 */
public class UserResultList extends Result<ResultList<User>> {

    /**
     * The page, or an empty list when there is no data.
     */
    public ArrayList<User> getList() {
        ResultList<User> data = getResult_data();
        if (data == null || data.getResult() == null) {
            return new ArrayList<User>();
        }
        return data.getResult();
    }

    /**
     * 0 when there is no data.
     */
    public int getTotalCount() {
        ResultList<User> data = getResult_data();
        return data == null ? 0 : data.getTotal_count();
    }
}
