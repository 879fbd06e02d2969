/*
 * Holds one reprint as a flat set of fields about the reprinting user and the reprint, with the
 * reprinted video nested as a Video. The getOriginal* getters check for a missing nested video and
 * return null for text or 0 for the click count, so callers do not have to check it.
 */
package com.ixsatro.gameshow.model;

/**
 * A reprint of a video: the reprinting user's fields, the reprint text and counts, plus the
 * original video in "original", from which the getOriginal* getters read.
 */
public class ReprintDetail {

	private int id;// 转播id
	private int original_id;// 原视频vid
	private int uid;
	private String nick;
	private String head_image_url;
	private int sex;
	private int praised;
	private int is_live;
	private long add_time;
	private String content;
	private int up_count;
	private int comment_count;
	private int focus_user_state;
	/**
	 * There is no getter for this object; its fields are reached only through the getOriginal*
	 * methods.
	 */
	private Video original;

	public int getId() {
		return id;
	}

	public int getOriginal_id() {
		return original_id;
	}

	public int getUid() {
		return uid;
	}

	public String getNick() {
		return nick;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public int getSex() {
		return sex;
	}

	public int getPraised() {
		return praised;
	}

	public int getIs_live() {
		return is_live;
	}

	public long getAdd_time() {
		return add_time;
	}

	public String getContent() {
		return content;
	}

	public int getUp_count() {
		return up_count;
	}

	public int getComment_count() {
		return comment_count;
	}

	public int getFocus_user_state() {
		return focus_user_state;
	}

	public String getOriginalNick() {
		return original == null ? null : original.getNick();
	}

	public String getOriginalImageUrl() {
		return original == null ? null : original.getImage_url();
	}

	public String getOriginalDuration() {
		return original == null ? null : original.getDuration();
	}

	public String getOriginalTitle() {
		return original == null ? null : original.getTitle();
	}

	/**
	 * The fallback 0 cannot be told apart from a real count of zero.
	 */
	public int getOriginalClick_num() {
		return original == null ? 0 : original.getClick_num();
	}
}
