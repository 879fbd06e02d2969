/*
 * Holds the server endpoint paths as string constants, each beginning with a slash and carrying no
 * host. Every path under a "/v2_" prefix ends with the query "?ysx_api_version=2.0", and only
 * those carry it, so the version travels in the URL itself and any further query parameters must
 * be joined with "&" rather than "?". Several constants have identical values, so code that
 * compares these strings by value cannot tell them apart.
 */
package com.ixsatro.gameshow.http;

public class RequestType {
    /**
     * These "/index/..." paths are unversioned; the "_LIST" and "_DETAIL" constants further down
     * are separate full paths, not suffixes added to these at run time.
     */
    public static final String LOAD_HOT_CATEGORYS = "/index/hot_categorys";
    public static final String LOAD_HOT_VIDEOS = "/index/hot_videos";
    public static final String LOAD_HOT_ANCHOR = "/index/hot_anchor";
    public static final String LOAD_USER_INFOS = "/user/get_user_message";
    public static final String LOAD_USER_INFO_BY_UID = "/user/get_user_info_by_uid";
    public static final String LOAD_USER_BY_NICK = "/user/get_user_for_nick";
    public static final String LOAD_NEW_VIDEOS = "/index/new_videos";
    public static final String LOAD_TOP_VIDEOS = "/index/top_videos";
    public static final String LOAD_GUESS_YOU_LIKE = "/index/guess_you_like";
    /**
     * First versioned path: since the query is part of the constant, the version parameter reaches
     * the server in the URL even on POST, apart from the encrypted body.
     */
    public static final String LOAD_HOT_VIDEO = "/v2_video/get_hot_video?ysx_api_version=2.0";
    public static final String LOAD_WEEK_HOT_VIDEO = "/video/get_week_hot_video";
    public static final String LOAD_USER_VIDEO = "/video/get_user_video";
    public static final String LOAD_INDEX_RECOMMEND_VIDEO = "/v2_video/index_recommended?ysx_api_version=2.0";
    public static final String LOAD_COMMENT = "/video/get_video_comment";
    public static final String LOAD_INDEX_AD = "/index/ad_switch";
    public static final String COMMENT = "/comment/add_comment";
    public static final String FIND_GIRLS = "/user/find_girls";
    public static final String SET_READED = "/user/set_readed";
    public static final String UPDATE_ANCHOR_HOUSE = "/anchor/update_anchor_house";
    public static final String GET_ANCHOR_HOUSE_USER_LIST = "/v2_anchor/get_anchor_house_user_list?ysx_api_version=2.0";
    /**
     * Search goes through the v2 index path; GET_HOT_WORDS and GET_HOT_KEY below are separate
     * paths under different prefixes.
     */
    public static final String SREACH = "/v2_search/index?ysx_api_version=2.0";
    public static final String MOBILE_REGISTER = "/user/check_mob_register";
    /**
     * SEND_SMS and BIND_PHONE_SEND hold the same path "/send_sms/send", so a switch over these
     * strings could list only one of them.
     */
    public static final String SEND_SMS = "/send_sms/send";
    public static final String BIND_PHONE_SEND = "/send_sms/send";
    /**
     * Unversioned code check; binding-code checks go to the separate versioned path in
     * CHECK_BINDING_CODE.
     */
    public static final String CHECK_CODE = "/send_sms/check_code";
    public static final String CHANGE_PWD = "/user/change_pwd";
    public static final String SAVE_USER_INFO = "/user/save_user_info";
    public static final String CHECK_BINDING_CODE = "/v2_send_sms/check_binding_code?ysx_api_version=2.0";
    public static final String ANCHOR_HOUSE_INFO = "/v2_anchor/anchor_house_info?ysx_api_version=2.0";
    public static final String SIGN_IN = "/v2_user/user_checkin?ysx_api_version=2.0";
    public static final String DAREN_LIST = "/v2_user/daren_list?ysx_api_version=2.0";
    public static final String PRAISE = "/up/add";
    public static final String GET_DEFAULT_USER_INFO = "/user/get_user_default_info";
    public static final String ADD_SHARE_MSG = "/user/add_share_msg";
    public static final String LOAD_SQUARE_VIDEO = "/v2_video/get_plaza_video?ysx_api_version=2.0";
    public static final String GET_COLLECT_LIST = "/v2_collect?ysx_api_version=2.0";
    public static final String COLLECT_VIDEO ="/v2_collect/add?ysx_api_version=2.0";
    public static final String START_LIVE ="/v2_anchor/start_live?ysx_api_version=2.0";
    public static final String GET_GAME ="/v2_game/get_game_list?ysx_api_version=2.0";
    public static final String REMOVE_COLLECT_VIDEO = "/v2_collect/remove?ysx_api_version=2.0";
    /**
     * Versioned counterpart of LOAD_USER_INFO_BY_UID: the two differ only in the "v2_" prefix and
     * the version query.
     */
    public static final String GET_USER_INFO = "/v2_user/get_user_info_by_uid?ysx_api_version=2.0";
    /**
     * WITH_FOCUS and CANCEL_FOCUS form a pair under "/common" and carry no version query.
     */
    public static final String WITH_FOCUS = "/common/with_focus";
    public static final String CANCEL_FOCUS = "/common/cancel_focus";

    /**
     * All four GET_PLAYER_INFO_* constants hold the same path, so any difference between the fans,
     * focus, games and all lists can only come from the request parameters, not the URL.
     */
    public static final String GET_PLAYER_INFO_FANS = "/v2_user/get_user_list?ysx_api_version=2.0";
    public static final String GET_PLAYER_INFO_FOCUS = "/v2_user/get_user_list?ysx_api_version=2.0";
    public static final String GET_PLAYER_INFO_GAMES = "/v2_user/get_user_list?ysx_api_version=2.0";
    public static final String GET_PLAYER_INFO_ALL = "/v2_user/get_user_list?ysx_api_version=2.0";
    /**
     * LEAVE_ANCHOR_HOUSE and ENTRY_ANCHOR_HOUSE are a matching pair under "/v2_anchor".
     */
    public static final String LEAVE_ANCHOR_HOUSE = "/v2_anchor/leave_anchor_house?ysx_api_version=2.0";
    public static final String ENTRY_ANCHOR_HOUSE = "/v2_anchor/entry_anchor_house?ysx_api_version=2.0";
    public static final String GET_VIDEO_BY_AUTHOR = "/v2_video/get_user_video?ysx_api_version=2.0";
    public static final String DELETE_VIDEO = "/v2_video/del_video?ysx_api_version=2.0";
    public static final String GET_GAME_INFO ="/v2_game/get_game_info?ysx_api_version=2.0";
    /**
     * Uses the "/index_action" prefix, not "/index" like the home-page paths above.
     */
    public static final String LOAD_MAINPAGE_INFO = "/index_action/get_index_action";
    public static final String LOGIN = "/user/login";
    public static final String END_LIVE = "/v2_anchor/end_live?ysx_api_version=2.0";
    public static final String CHECK_VERSION = "/version";
    /**
     * RECOMMENT_PLAYER is unversioned under "/user", while RECOMMENT_VIDEO and RECOMMENT_GAME use
     * versioned "/v2_" paths.
     */
    public static final String RECOMMENT_PLAYER = "/user/recommend_list";
    public static final String RECOMMENT_VIDEO = "/v2_video/recommend_list?ysx_api_version=2.0";
    public static final String RECOMMENT_GAME = "/v2_game/hot_games?ysx_api_version=2.0";
    public static final String PLAY_MATE = "/v2_user/playmate?ysx_api_version=2.0";
    public static final String GET_TASK = "/v2_task/index?ysx_api_version=2.0";
    public static final String SAVE_USER_ERROR_FILE = "/user/save_user_error_file_log";
    /**
     * HOT_GAMES ("/game/hot_games") and RECOMMENT_GAME ("/v2_game/hot_games") end in the same
     * segment but are distinct endpoints by prefix.
     */
    public static final String HOT_GAMES = "/game/hot_games";
    public static final String RANDOM_VIDEO = "/video/random_videos";
    public static final String GET_REMCOMMEND_ACT = "/v2_activity/get_recommend_activity_info?ysx_api_version=2.0";
    /**
     * GET_MODULE_SWITCH and LOAD_ALL_SWITCH name the same action, differing only in the "v2_"
     * prefix and version query.
     */
    public static final String GET_MODULE_SWITCH = "/v2_switchs/get_all_switch?ysx_api_version=2.0";

    public static final String GET_USER_MESSAGE_TOTAL = "/user/get_user_message_total";
    public static final String GET_SHARE_NUM = "/v2_activity/get_share_num?ysx_api_version=2.0";
    public static final String LOAD_GAME_DOWNLOAD_PATH ="/v2_user/user_download?ysx_api_version=2.0";
    public static final String LOAD_HOT_ANCHOR_LIST = "/index/hot_anchor_list";
    public static final String LOAD_HOT_VIDEOS_LIST = "/index/hot_video_list";
    public static final String LOAD_NEW_VIDEOS_LIST = "/index/new_video_list";
    public static final String LOAD_TOP_VIDEOS_LIST = "/index/top_video_list";
    public static final String LOAD_HOT_CATEGORYS_DETAIL = "/index/hot_category_detail";
    public static final String GET_LIVE_FOUS_LIST = "/v2_anchor/get_focus_list?ysx_api_version=2.0";
    public static final String GET_LIVE_LIST = "/v2_anchor/get_live_list?ysx_api_version=2.0";
    public static final String LOAD_WELCOME_IMAGE = "/v2_index/get_run_image?ysx_api_version=2.0";
    public static final String LOAD_ALL_SWITCH = "/switchs/get_all_switch";
    public static final String LOAD_GAME_RECOMMEND_LIST= "/v2_game/recommend_list?ysx_api_version=2.0";
    public static final String LOAD_GET_ANCHOR_HOUSE = "/anchor/get_anchor_house";
    public static final String LOAD_ROOT_TOOLS = "/root_tool";
    public static final String GET_VIDEO_BY_GAME = "/video/get_game_video";
    public static final String GET_VIDEO_DETAIL = "/video/detail";
    public static final String GET_COMMENTARY_USER_RECOMM = "/v2_recommended/get_commentary_user_recomm?ysx_api_version=2.0";//获取游戏解说推荐主播列表
    public static final String GET_HOT_WORDS = "/v2_anchor/get_hot_words?ysx_api_version=2.0";//搜索热词
    public static final String  GET_TAG_VIDEOS= "/v2_tag_relation/get_tag_relation_video?ysx_api_version=2.0";//获取话题相关视频列表
    public static final String GET_RECOMMENT_TAG = "/v2_tag/get_recomment_tag?ysx_api_version=2.0";//获取推荐话题列表
    public static final String GET_TAG_DETAIL = "/v2_tag/get_tag_detail?ysx_api_version=2.0";//获取话题详情
    public static final String GET_HOT_KEY = "/hot_search/get_hot_search";//获取搜索关键字
    public static final String ADD_REPORT = "/report/add_report";//举报

    /**转发*/
    public static final String REPRINT = "/reprint/add";
    /**
     * The reprint comment and hot-comment paths under "/reprint" parallel LOAD_COMMENT and
     * GET_VIDEO_HOT_COMMENT under "/video".
     */
    public static final String GET_REPRINT_COMMENT = "/reprint/get_reprint_comment";
    public static final String GET_REPRINT_HOT_COMMENT = "/reprint/get_reprint_hot_comment";
    public static final String GET_REPRINT_DETAIL = "/reprint/detail";
    public static final String GET_VIDEO_HOT_COMMENT = "/video/get_video_hot_comment";


}
