/*
 * Serializable record of one video as shown on a detail screen. It holds the video's own fields
 * and URLs, the uploader's profile fields, and counters for likes, comments, clicks and opens.
 * There is no logic beyond getters, setters and toString, and no references to other model
 * objects. Several status values, such as praised, collected, focus_user_state and is_live, are
 * ints rather than booleans, so their meaning is set by whoever fills them.
 */
package com.ixsatro.gameshow.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding,
 * removing or retyping a field makes instances serialized before that change unreadable.
 */
public class VideoDetail implements Serializable {

	private int cid;
	private String head_image_url;
	private String image_url;
	private String video_url;
	private int vid;
	private String nick;
	private String signature;
	private int sex;
	private String title;
	private long add_time;
	private String android_download_url;
	private int uid;
	private int up_count;
	private int f_count;
	private int sr_count;
	private int click_num;
	/**
	 * Held as a long, unlike the int click_num, so it can hold counts above Integer.MAX_VALUE.
	 */
	private long video_count;// 这个是算的没打开一次视频 +1
	private int nature;
    private int focus_user_state;
    /**
     * An int here, while User stores hot_index as a double; values copied across lose any
     * fraction.
     */
    private int hot_index;
    /**
     * Stored as an int with no boolean accessor, so callers test its value themselves.
     */
    private int praised;
    private int collected;
    private int comment_count;
    private String share_url;
    private int is_live;

    private String cat_name;
    
    private String sub_title;

    public int getCollected() {
        return collected;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public int getNature() {
        return nature;
    }

    public void setNature(int nature) {
        this.nature = nature;
    }

    public int getHot_index() {
        return hot_index;
    }

    public void setHot_index(int hot_index) {
        this.hot_index = hot_index;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getHead_image_url() {
        return head_image_url;
    }

    public void setHead_image_url(String head_image_url) {
        this.head_image_url = head_image_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUp_count() {
        return up_count;
    }

    public void setUp_count(int up_count) {
        this.up_count = up_count;
    }

    public long getVideo_count() {
        return video_count;
    }

    public void setVideo_count(long video_count) {
        this.video_count = video_count;
    }

    public int getFocus_user_state() {
        return focus_user_state;
    }

    public void setFocus_user_state(int focus_user_state) {
        this.focus_user_state = focus_user_state;
    }

    public int getSr_count() {
		return sr_count;
	}

	public void setSr_count(int sr_count) {
		this.sr_count = sr_count;
	}

	public int getClick_num() {
		return click_num;
	}

	public void setClick_num(int click_num) {
		this.click_num = click_num;
	}

	/**
	 * Built by string concatenation, so a new field is printed only after it is added here by
	 * hand. collected, is_live and sub_title are not printed.
	 */
	@Override
    public String toString() {
        return "VideoDetail [cid=" + cid + ", head_image_url=" + head_image_url + ", image_url=" + image_url
                + ", video_url=" + video_url + ", vid=" + vid + ", nick=" + nick + ", signature=" + signature
                + ", sex=" + sex + ", title=" + title + ", add_time=" + add_time + ", android_download_url="
                + android_download_url + ", uid=" + uid + ", up_count=" + up_count + ", f_count=" + f_count
                + ", sr_count=" + sr_count + ", click_num=" + click_num + ", video_count=" + video_count
                + ", sr_count=" + sr_count + ", nature=" + nature + ", hot_index=" + hot_index + ", praised="
                + praised + ", comment_count=" + comment_count + ", share_url=" + share_url + ", focus_user_state="
                + focus_user_state + ", cat_name=" + cat_name + "]";
    }

    public int getF_count() {
		return f_count;
	}

	public void setF_count(int f_count) {
		this.f_count = f_count;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public String getAndroid_download_url() {
		return android_download_url;
	}

	public void setAndroid_download_url(String android_download_url) {
		this.android_download_url = android_download_url;
	}
	 public String getCat_name() {
	        return cat_name;
	    }

	    public void setCat_name(String cat_name) {
	        this.cat_name = cat_name;
	    }

	    public int getPraised() {
	        return praised;
	    }

	    public void setPraised(int praised) {
	        this.praised = praised;
	    }

	    public int getComment_count() {
	        return comment_count;
	    }

	    public void setComment_count(int comment_count) {
	        this.comment_count = comment_count;
	    }

	    /**
	     * Returns the raw int; which values mean live is decided by the caller.
	     */
	    public int getIs_live() {
	        return is_live;
	    }

	    public void setIs_live(int is_live) {
	        this.is_live = is_live;
	    }

	    public String getSub_title() {
	        return sub_title;
	    }

	    public void setSub_title(String sub_title) {
	        this.sub_title = sub_title;
	    }
}
