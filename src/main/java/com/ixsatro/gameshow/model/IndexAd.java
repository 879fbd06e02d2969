package com.ixsatro.gameshow.model;

/**
 * A home banner slide. type is a numeric string: "2" opens video vid, "3" opens ad_url.
 */
public class IndexAd {

	private int vid;
	private String type;
	private String ad_url;
	private String ad_name;
	private String ad_image_url;

	public int getVid() {
		return vid;
	}

	public String getType() {
		return type;
	}

	public String getAd_url() {
		return ad_url;
	}

	public String getAd_name() {
		return ad_name;
	}

	public String getAd_image_url() {
		return ad_image_url;
	}

}
