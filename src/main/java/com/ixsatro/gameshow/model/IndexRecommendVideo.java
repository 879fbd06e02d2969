package com.ixsatro.gameshow.model;

/**
 * A recommended video entry; no field is read yet.
 */
public class IndexRecommendVideo {

}
