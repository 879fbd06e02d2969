package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.Video;

import java.util.ArrayList;

/**
 * A page of Video plus the full count.
 */
public class VideoResultList extends Result<ResultList<Video>> {

    /**
     * The page, or an empty list when there is no data.
     */
    public ArrayList<Video> getList() {
        ResultList<Video> data = getResult_data();
        if (data == null || data.getResult() == null) {
            return new ArrayList<Video>();
        }
        return data.getResult();
    }

    /**
     * 0 when there is no data.
     */
    public int getTotalCount() {
        ResultList<Video> data = getResult_data();
        return data == null ? 0 : data.getTotal_count();
    }
}
