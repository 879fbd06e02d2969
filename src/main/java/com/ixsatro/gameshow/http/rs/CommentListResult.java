package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.Comment;

import java.util.ArrayList;

/**
 * A page of Comment plus the full count.
 */
public class CommentListResult extends Result<ResultList<Comment>> {

    /**
     * The page, or an empty list when there is no data.
     */
    public ArrayList<Comment> getList() {
        ResultList<Comment> data = getResult_data();
        if (data == null || data.getResult() == null) {
            return new ArrayList<Comment>();
        }
        return data.getResult();
    }

    /**
     * 0 when there is no data.
     */
    public int getTotalCount() {
        ResultList<Comment> data = getResult_data();
        return data == null ? 0 : data.getTotal_count();
    }
}
