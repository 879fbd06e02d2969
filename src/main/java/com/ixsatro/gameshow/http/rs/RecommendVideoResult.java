/*
 * Result typed to a ResultList of Video, inheriting every method from Result.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.Video;

public class RecommendVideoResult extends Result<ResultList<Video>> {
    
}
