/*
 * Holds one comment as plain fields, which are read-only except vid, up_count and praised. Those
 * three can be changed after the object is built, and nothing else is derived from them.
 */
package com.ixsatro.gameshow.model;

/**
 * A comment on a video. pid and to_nick name the comment replied to; add_time is in seconds.
 */
public class Comment {

	private int id;
	private int vid;
	private int uid;
	private String nick;
	private int sex;
	private int pid;
	private String to_nick;
	private String content;
	private long add_time;
	private int up_count;
	private String head_image_url;
	private int praised;

	public int getId() {
		return id;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public int getUid() {
		return uid;
	}

	public String getNick() {
		return nick;
	}

	public int getSex() {
		return sex;
	}

	public int getPid() {
		return pid;
	}

	public String getTo_nick() {
		return to_nick;
	}

	public String getContent() {
		return content;
	}

	public long getAdd_time() {
		return add_time;
	}

	public int getUp_count() {
		return up_count;
	}

	/**
	 * up_count and praised are set on their own; changing one does not change the other.
	 */
	public void setUp_count(int up_count) {
		this.up_count = up_count;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public int getPraised() {
		return praised;
	}

	public void setPraised(int praised) {
		this.praised = praised;
	}

}
