/*
 * Typed response whose payload is a page of Video plus the full count.
 */
package com.ixsatro.gameshow.http.rs;

import com.ixsatro.gameshow.model.Video;

/**
 * The page and count are read through getResult_data, which may return null.
 */
public class VideoResult extends Result<ResultList<Video>> {

}
