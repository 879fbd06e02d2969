package com.ixsatro.gameshow.model;

/**
 * An item of /user/get_user_message (loadMyInfos); no field is read yet.
 */
public class Info {

}
