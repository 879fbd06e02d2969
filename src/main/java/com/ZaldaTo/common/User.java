/*
 * Plain data holder for the SDK's user: nine private fields, each with a getter and a setter that
 * store and return the value unchanged, plus a toString for logging.
 */
package com.ZaldaTo.common;

/**
 * The SDK's user, as the authorizer stores it.
 */
public class User {

    /**
     * Stays 0 until setUid is called; nothing here checks that an id was ever set.
     */
    private int uid;
    private String username;
    /**
     * toString leaves this field out, so logging a User does not print it.
     */
    private String password;
    private String nick;
    private String type;
    private String openId;
    private String avatars;
    private String desc;
    private int sex;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAvatars() {
        return avatars;
    }

    public void setAvatars(String avatars) {
        this.avatars = avatars;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    @Override
    public String toString() {
        // Lists every field except password, in declaration order; unset string fields print as
        // the text null.
        return "User [uid=" + uid + ", username=" + username + ", nick=" + nick + ", type=" + type
                + ", openId=" + openId + ", avatars=" + avatars + ", desc=" + desc + ", sex=" + sex + "]";
    }
}
