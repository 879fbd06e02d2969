/*
 * Holds the fields of a profile, all read-only with no setters, so values are set only when the
 * object is filled from its fields. level_group is returned as is and can be null when the data
 * lacks it.
 */
package com.ixsatro.gameshow.model;

import java.util.List;

/**
 * The profile being edited (user_info of /user/get_user_default_info); birthday is in seconds.
 */
public class DefaultUser {

	private String nick;
	private int sex;
	private long birthday;
	private int nature;
	private String signature;
	private String head_image_url;
	private List<Level> level_group;

	public String getNick() {
		return nick;
	}

	public int getSex() {
		return sex;
	}

	public long getBirthday() {
		return birthday;
	}

	public int getNature() {
		return nature;
	}

	public String getSignature() {
		return signature;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public List<Level> getLevel_group() {
		return level_group;
	}

}
