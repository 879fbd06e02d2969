/*
 * Holds app-wide settings: server and connection values, the preferences file name, font sizes,
 * date formats, groups of numeric type codes, the page size and keys for sharing results.
 */
package com.ixsatro.gameshow.config;

public class Constants {

    /**
     * The host is read from the shared common Constants class instead of being set here.
     */
    public static String HOST = com.ZaldaTo.common.Constants.API_HOST;
    public static String APP_ID = "222222";

    public static String Domain = "192.168.1.46";
    public static String TigaseServer = "192.168.1.46";

    public static int PORT = 5222;

    /**
     * Built from Domain once when the class loads, so a later change to Domain does not update it.
     */
    public static String RoomDomain = "conference." + Domain;

    public static final String USER_PREF = "user_pref";


    public static final int EXIT_TIME = 2000;


    // 常用字体大小
    public static int smallFont = 18;
    public static int bigFont = 24;


    public static final String USER_AGENT = "gameshow-app/android";
    /**
     * Patterns in SimpleDateFormat style, where HH is the 24-hour clock.
     */
    public static final String DATE_FORMAT_YMDHM = "yyyy-MM-dd HH:mm";
    public static final String DATE_FORMAT_YMD = "yyyy-MM-dd";

    /**
     * Interface fields are implicitly public static final. A name does not fix a value across
     * groups: PICTURE_COMMENT_TYPE is 1 here but 7 in UpType, so read a code together with the
     * group it came from.
     */
    public interface Comment_Type {
        public int PICTURE_COMMENT_TYPE = 1, VIDEO_COMMENT_TYPE = 2, ACTIVITY_COMMENT_TYPE = 3,
                GAME_COMMENT_TYPE = 4, TRANSMIT_COMMENT_TYPE = 5;
    }

    public interface UpType {
        public static final int PICTURE_TYPE = 1, VIDEO_TYPE = 2, ACTIVI_COMMENT_TYPE = 3, GAME_COMMENT_TYPE = 4,
                TRANSMIT_COMMENT_TYPE = 5, VIDEO_COMMNET_TYPE = 6, PICTURE_COMMENT_TYPE = 7, TRANSMIT_UP_TYPE = 8;
    }

    public interface GameType {
        public static final int GAME_VIDEO_LIST_TYPE = 1, GAME_PLAYER_LIST_TYPE = 2, GAME_COMMENT_LIST_TYPE = 3;
    }

    /**
     * Number of items to request for each page.
     */
    public static final int PAGE_SIZE = 10;

    public static final int DYNAMIC_TYPE = 1;

    public static final int USER_TYPE = 3;

    public static final int GAME_TYPE = 4;

    public static final int FANS_TYPE = 6;
    public static final String KEY_CAN_PLAY_BY_3G = "3gcanplayvideo";

    public static final boolean IS_SHARE_SWITCH_OPENED = true;

    public static final String WX_APP_ID = "YOUR_WX_APP_ID"; // 微信开放平台的appId
    public static final String WX_RESULT = "result";
    public static final String WX_RESULT_MSG = "msg";
    public static final String WX_RESULT_CODE = "ret";
    public static final String WX_ACTION = "action";
    public static final String WX_ACTION_INVITE = "invite";

    public static final int IS_PROMOTE = 1;
}
