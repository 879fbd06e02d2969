package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.VideoDetail;

/**
 * Typed response whose payload is one VideoDetail.
 */
public class VideoDetailResult extends Result<VideoDetail> {

    public VideoDetail getVideoDetail() {
        return getResult_data();
    }
}
