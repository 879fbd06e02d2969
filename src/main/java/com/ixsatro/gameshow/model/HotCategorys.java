package com.ixsatro.gameshow.model;

/**
 * A hot category on the home page; id is sent back as hot_cid.
 */
public class HotCategorys {

	private int id;
	private String name;
	private String image_url;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage_url() {
		return image_url;
	}

}
