package com.ixsatro.gameshow.model;

/**
 * A hot commentator on the home page. uid is a numeric string (it is parsed with parseInt).
 */
public class Commentray {

	private String uid;
	private String head_image_url;
	private String nick;
	private long v_count;

	public String getUid() {
		return uid;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public String getNick() {
		return nick;
	}

	public long getV_count() {
		return v_count;
	}

}
