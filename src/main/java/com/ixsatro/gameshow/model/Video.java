/*
 * Holds a video's fields with mostly plain getters and setters, which leaves its values open to
 * change after it is built. sub_title, user_level, name_color, sr_count and share_url have no
 * setter, so they keep the values they were filled with. Being Serializable with a fixed
 * serialVersionUID lets Java serialization read back stored instances after compatible changes to
 * the class.
 */
package com.ixsatro.gameshow.model;

import java.io.Serializable;

/**
 * A video in lists, on the home page and in the home cache (Gson JSON). Field names are the
 * server's JSON keys. rid > 0 marks a reprint row; add_time is in seconds.
 */
public class Video implements Serializable {

	/**
	 * If this value changes, instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Int fields default to 0 when never set, and no setter here checks ranges or signs.
	 */
	private int vid;
	private int uid;
	private int rid;
	private String title;
	private String sub_title;
	private String image_url;
	private String duration;
	private int click_num;
	private String head_image_url;
	private String nick;
	private int is_live;
	private String video_nick;
	private String user_level;
	private String name_color;
	private int sex;
	private long add_time;
	private String content;
	private int praised;
	private int sr_count;
	private int comment_count;
	private int up_count;
	private int focus_user_state;
	private String share_url;

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	/**
	 * Returns the stored value as is; the test for a reprint row is left to callers.
	 */
	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSub_title() {
		return sub_title;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public int getClick_num() {
		return click_num;
	}

	public void setClick_num(int click_num) {
		this.click_num = click_num;
	}

	public String getHead_image_url() {
		return head_image_url;
	}

	public void setHead_image_url(String head_image_url) {
		this.head_image_url = head_image_url;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getIs_live() {
		return is_live;
	}

	public void setIs_live(int is_live) {
		this.is_live = is_live;
	}

	public String getVideo_nick() {
		return video_nick;
	}

	public void setVideo_nick(String video_nick) {
		this.video_nick = video_nick;
	}

	public String getUser_level() {
		return user_level;
	}

	public String getName_color() {
		return name_color;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Counters such as praised, up_count and comment_count are set one at a time with no checks,
	 * so a caller changing one must keep the related ones consistent.
	 */
	public int getPraised() {
		return praised;
	}

	public void setPraised(int praised) {
		this.praised = praised;
	}

	public int getSr_count() {
		return sr_count;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public int getUp_count() {
		return up_count;
	}

	public void setUp_count(int up_count) {
		this.up_count = up_count;
	}

	public int getFocus_user_state() {
		return focus_user_state;
	}

	public void setFocus_user_state(int focus_user_state) {
		this.focus_user_state = focus_user_state;
	}

	public String getShare_url() {
		return share_url;
	}

}
