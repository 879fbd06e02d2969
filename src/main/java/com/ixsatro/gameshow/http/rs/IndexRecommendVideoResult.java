/*
 * Result typed to a ResultList of IndexRecommendVideo, with a helper that unwraps the inner list.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.IndexRecommendVideo;

import java.util.ArrayList;

public class IndexRecommendVideoResult extends Result<ResultList<IndexRecommendVideo>> {

    /**
     * Null when the call did not succeed or no payload arrived; otherwise the payload's list,
     * which may itself be null.
     */
    public ArrayList<IndexRecommendVideo> getList() {
        if (isSuccess()) {
            ResultList<IndexRecommendVideo> data = getResult_data();
            ArrayList<IndexRecommendVideo> list = null;
            if (data != null) {
                list = data.getResult();
            }
            return list;
        }
        return null;
    }
}
