/*
 * Builds and queues the app's HTTP calls to the game-video server, with one public method per
 * server action. Each method puts its arguments into a string map under the keys the server
 * expects, then passes the map to one of the private postRequest helpers. Those helpers join
 * Constants.HOST with the path, wrap the target result class and caller callback in a
 * ResponseListener, and add the request to one shared Volley RequestQueue. The constructor decides
 * once whether that queue can carry file uploads, so only instances built with needUploadFile set
 * should be used for the multi-part calls. Login results also go through LoginResultCallback,
 * which stores the signed-in user before the caller's callback runs.
 */
package com.ixsatro.gameshow.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.GameShowApp;
import com.ixsatro.gameshow.config.Constants;
import com.ixsatro.gameshow.config.VSConifg;
import com.ixsatro.gameshow.http.rs.CommentListResult;
import com.ixsatro.gameshow.http.rs.CommentaryListResult;
import com.ixsatro.gameshow.http.rs.DefaultUserResult;
import com.ixsatro.gameshow.http.rs.HotCategoryResult;
import com.ixsatro.gameshow.http.rs.IndexAdResult;
import com.ixsatro.gameshow.http.rs.InfoResultList;
import com.ixsatro.gameshow.http.rs.RecommendVideoResult;
import com.ixsatro.gameshow.http.rs.ReprintResult;
import com.ixsatro.gameshow.http.rs.Result;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.http.rs.SwitchResultList;
import com.ixsatro.gameshow.http.rs.UserResult;
import com.ixsatro.gameshow.http.rs.UserResultList;
import com.ixsatro.gameshow.http.rs.VersionResult;
import com.ixsatro.gameshow.http.rs.VideoDetailResult;
import com.ixsatro.gameshow.http.rs.VideoResult;
import com.ixsatro.gameshow.http.rs.VideoResultList;
import com.ixsatro.gameshow.http.rs.WelcomeInfoResult;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.AndroidUtils;
import com.ixsatro.gameshow.tools.Util;
import com.ixsatro.gameshow.tools.Validator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Request {

	private static final String TAG = Request.class.getSimpleName();

	/**
	 * Form-field names shared by many endpoints; methods write raw strings for fields used by only
	 * a few calls.
	 */
	private static final String UID = "uid";
	private static final String ID = "id";
	private static final String OID = "oid";
	private static final String CID = "cid";
	private static final String TYPE = "type";
	/**
	 * LIMIT and ORDER have package visibility rather than private, so other classes in this
	 * package can reuse the same field names.
	 */
	static final String LIMIT = "limit";
	static final String ORDER = "order";

	/**
	 * Holds the application context, not the caller's context, so queued requests and
	 * LoginResultCallback do not keep an Activity alive through this object.
	 */
	private Context mContext;
	/**
	 * The one queue that carries every request made through this instance; cancelAll empties and
	 * stops it.
	 */
	private RequestQueue mRequestQueue;

	/**
	 * Builds a queue without multi-part support, so the file-upload overload of postRequest should
	 * not be relied on for instances made this way.
	 */
	public Request(Context context) {
		this(context, false);
	}

	/**
	 * The queue is created from the context passed in, while mContext keeps its application
	 * context for the requests themselves. Choosing MultiPartStack as the HTTP stack is what lets
	 * MultiPartRequest attach files; the choice is fixed for the life of the instance.
	 */
	public Request(Context context, boolean needUploadFile) {
		mContext = context.getApplicationContext();
		if (needUploadFile) {
			MultiPartStack multiPartStack = new MultiPartStack();
			mRequestQueue = Volley.newRequestQueue(context, multiPartStack);
		} else {
			mRequestQueue = Volley.newRequestQueue(context);
		}
	}

	/**
	 * The filter accepts every request, so all pending and in-flight requests are cancelled, not
	 * just those with a given tag. stop() then halts the queue's dispatcher threads, so requests
	 * added afterwards are not sent unless the queue is started again.
	 */
	public void cancelAll() {
		mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(com.android.volley.Request<?> request) {
				return true;
			}
		});
		mRequestQueue.stop();
	}

	/**
	 * Same as postRequest but gives ResponseListener a null callback, so the response is parsed
	 * into clazz and nobody is notified.
	 */
	private <T, V extends Result<T>> void postRequestWithoutCallback(String path,
			Map<String, String> params, Class<V> clazz) {
		GameShowRequest<T, V> jsonObjRequest = new GameShowRequest<T, V>(
				mContext, Constants.HOST + path, params, new ResponseListener(clazz, null));
		mRequestQueue.add(jsonObjRequest);
	}

	/**
	 * Core path for plain requests: the full URL is Constants.HOST plus path, and path may already
	 * carry a query string such as "?ysx_api_version=2.0". Several callers pass null instead of a
	 * map, so GameShowRequest receives params as given. V fixes the result type that
	 * ResponseListener parses the response into before it calls mCallback.
	 */
	private <T, V extends Result<T>> void postRequest(String path,
			Map<String, String> params, Class<V> clazz,
			ResultCallback<V> mCallback) {
		GameShowRequest<T, V> jsonObjRequest = new GameShowRequest<T, V>(
				mContext, Constants.HOST + path, params,
				new ResponseListener(clazz, mCallback));
		mRequestQueue.add(jsonObjRequest);
	}

	/**
	 * Upload variant: builds a MultiPartRequest instead of GameShowRequest and attaches mFile
	 * under fileKey. It depends on the queue having been built with needUploadFile set to true.
	 */
	private <T, V extends Result<T>> void postRequest(String path,
			Map<String, String> params, String fileKey, File mFile,
			Class<V> clazz, ResultCallback<V> mCallback) {
		MultiPartRequest<T, V> request = new MultiPartRequest<T, V>(mContext,
				Constants.HOST + path, params, new ResponseListener(
						clazz, mCallback));
		request.addFile(fileKey, mFile);
		mRequestQueue.add(request);
	}

	/**
	 * Looks up a video by its numeric id; oid is sent with it. The overload below reaches the same
	 * endpoint by md5key instead.
	 */
	public void loadVideoDetail(int id, int oid, ResultCallback<VideoDetailResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(ID, String.valueOf(id));
		params.put(OID, String.valueOf(oid));
		postRequest("/video/detail", params, VideoDetailResult.class, mCallback);
	}

	/**
	 * Same endpoint as the id overload, but the video is identified by "md5key", and no "id" field
	 * is sent.
	 */
	public void loadVideoDetail(String md5key, int oid, ResultCallback<VideoDetailResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("md5key", md5key);
		params.put(OID, String.valueOf(oid));
		postRequest("/video/detail", params, VideoDetailResult.class, mCallback);
	}

	/**
	 * The id argument is sent under the OID key, not ID, together with the page size in LIMIT.
	 */
	public void loadVideoBySameGame(int id, int limit,
			ResultCallback<VideoResultList> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(OID, String.valueOf(id));
		params.put(LIMIT, String.valueOf(limit));
		postRequest("/video/get_game_video", params, VideoResultList.class, mCallback);
	}

	/**
	 * Sends the author as UID and the id argument as OID, plus LIMIT.
	 */
	public void loadVideoByAuthor(int uid, int id, int limit,
			ResultCallback<VideoResultList> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(UID, String.valueOf(uid));
		params.put(OID, String.valueOf(id));
		params.put(LIMIT, String.valueOf(limit));
		postRequest("/video/get_user_video", params, VideoResultList.class, mCallback);
	}

	public void loadDefaultUserInfo(int uid,
			ResultCallback<DefaultUserResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(UID, String.valueOf(uid));
		postRequest("/user/get_user_default_info", params, DefaultUserResult.class, mCallback);
	}

	/**
	 * Each profile field goes through String.valueOf, so a null field such as a missing signature
	 * is sent as the four-letter text "null", not left out. The head image URL is treated as a
	 * local file path: when it is non-empty and the file exists, the same fields go as a
	 * multi-part upload with the image under "file". Otherwise a plain post without the image is
	 * sent.
	 */
	public void saveUserInfo(User user, ResultCallback<SimpleResult> mCallback) {

		Map<String, String> params = new HashMap<String, String>();
		params.put(UID, String.valueOf(user.getUid()));
		params.put("nick", String.valueOf(user.getNick()));

		params.put("nature", String.valueOf(user.getNature()));
		params.put("sex", String.valueOf(user.getSex()));
		params.put("birthday", String.valueOf(user.getBirthday()));
		params.put("signature", String.valueOf(user.getSignature()));
		params.put("province", String.valueOf(user.getProvince()));
		params.put("city", String.valueOf(user.getCity()));
		params.put("area", String.valueOf(user.getArea()));
		String imgPath = user.getHead_image_url();
		if (!TextUtils.isEmpty(imgPath)) {
			File mFile = new File(imgPath);
			if (mFile != null && mFile.exists()) {
				postRequest("/user/save_user_info", params, "file", mFile,
						SimpleResult.class, mCallback);
				// Return here so the profile is not also posted a second time without the image.
				return;
			}
		}
		postRequest("/user/save_user_info", params, SimpleResult.class,
				mCallback);
	}

	/**
	 * Passes null params; the version marker travels in the path's query string.
	 */
	public void loadWelcomeImage(ResultCallback<WelcomeInfoResult> mCallback) {
		postRequest("/v2_index/get_run_image?ysx_api_version=2.0", null, WelcomeInfoResult.class, mCallback);
	}

	/**
	 * Validator.isMobileNum decides the key for the login name. For example, a name that passes
	 * the mobile check is sent as "mobile", and any other name as "username"; the server gets only
	 * one of the two. The third-party fields (type, openid, nickname, sex, user_avatars) are
	 * always added, even for a password login.
	 */
	public void login(User user, ResultCallback<UserResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		String username = user.getUsername();
		if (Validator.isMobileNum(username)) {
			params.put("mobile", username);
		} else{
            params.put("username", username);
        }
		params.put("userpwd", user.getUserpwd());

		params.put("type", user.getType());
		params.put("openid", user.getOpenid());
		params.put("nickname", user.getNick());
		params.put("sex", String.valueOf(user.getSex()));
		params.put("user_avatars", user.getHead_image_url());
		// The caller's callback is wrapped so the user is stored before the caller sees the
		// result.
		postRequest("/user/login", params, UserResult.class,
				new LoginResultCallback(mCallback));
	}

	/**
	 * Inner class rather than static because it uses the outer mContext to reach Controller. On
	 * success it stores the returned user in both GameShowApp and Controller, and only then
	 * forwards the result, so the caller's callback can already read the new user from either. The
	 * caller's callback may be null; the result itself is read without a null check.
	 */
	class LoginResultCallback implements ResultCallback<UserResult> {

		ResultCallback<UserResult> callback;

		public LoginResultCallback(ResultCallback<UserResult> c) {
			callback = c;
		}

		@Override
		public void onCallback(UserResult result) {
			if (result.isSuccess()) {
				User user = result.getResult_data();
				GameShowApp.getInstance().setUser(user);
				Controller.getInstance(mContext).setUser(user);
			}
			if (callback != null) {

				callback.onCallback(result);
			}
		}

	}

	/**
	 * type selects what kind of item is praised, and id names that item; fromUid is the user
	 * giving the praise.
	 */
	public void praise(int type, int fromUid, int id, ResultCallback<SimpleResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(TYPE, String.valueOf(type));
		params.put("from_uid", String.valueOf(fromUid));
		params.put(ID, String.valueOf(id));
		postRequest("/up/add", params, SimpleResult.class, mCallback);
	}

	public void loadUserInfo(int uid, int oid,
			ResultCallback<UserResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(UID, String.valueOf(uid));
		params.put(OID, String.valueOf(oid));
		postRequest("/user/get_user_info_by_uid", params, UserResult.class, mCallback);
	}

	/**
	 * One endpoint serves several lists, and type picks both the server list and the class the
	 * response is parsed into: 1 gives VideoResultList, 2 gives UserResultList and 3 gives
	 * CommentListResult. Any other type sends nothing, so the callback is never called. The
	 * callback is a raw ResultCallback because the result class changes with type. A sortType of 0
	 * or less leaves out ORDER so the server's default order applies; for example, sortType 2 adds
	 * order=2.
	 */
	public void loadDataByGame(int type, int cid, int oid, int limit, int sortType,
			ResultCallback mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(TYPE, String.valueOf(type));
		params.put(OID, String.valueOf(oid));
		params.put(CID, String.valueOf(cid));
		params.put(LIMIT, String.valueOf(limit));
        if (sortType > 0) {
            params.put(ORDER, String.valueOf(sortType));
        }
		switch (type) {
		case 1:
			postRequest("/v2_game/get_game_list?ysx_api_version=2.0", params, VideoResultList.class, mCallback);
			break;
		case 2:
			postRequest("/v2_game/get_game_list?ysx_api_version=2.0", params, UserResultList.class, mCallback);
			break;
		case 3:
			postRequest("/v2_game/get_game_list?ysx_api_version=2.0", params, CommentListResult.class, mCallback);
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the same game-list endpoint with type fixed to 4 and no LIMIT, and parses the reply as
	 * comments.
	 */
	public void loadGameHotComment(int cid, int oid, ResultCallback<CommentListResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(TYPE, String.valueOf(4));
		params.put(OID, String.valueOf(oid));
		params.put(CID, String.valueOf(cid));
		postRequest("/v2_game/get_game_list?ysx_api_version=2.0", params, CommentListResult.class, mCallback);
	}

	public void loadVideoHotComment(int vid, int oid, ResultCallback<CommentListResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(OID, String.valueOf(oid));
		params.put(ID, String.valueOf(vid));
		postRequest("/video/get_video_hot_comment", params, CommentListResult.class, mCallback);
	}

	/**
	 * Only type 1 (videos) and types 3 and 6 (users) send a request; any other type returns
	 * without sending and never calls the callback. Unlike loadDataByGame, the sort value goes
	 * under "sort", not ORDER, and only when it is above 0.
	 */
	public <T> void loadDataByUid(int uid, int oid, int type, int limit, int sortType, ResultCallback mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(UID, String.valueOf(uid));
		params.put(OID, String.valueOf(oid));
		params.put(TYPE, String.valueOf(type));
		params.put(LIMIT, String.valueOf(limit));
        if (sortType > 0) {
            params.put("sort", String.valueOf(sortType));
        }

		switch (type) {
		case 1:
			postRequest("/v2_user/get_user_list?ysx_api_version=2.0", params, VideoResultList.class, mCallback);
			break;
		case 3:
		case 6:
			postRequest("/v2_user/get_user_list?ysx_api_version=2.0", params, UserResultList.class, mCallback);
			break;
		default:
			break;
		}
	}

	/**
	 * Focus calls share one endpoint, and TYPE tells them apart: 1 means a game given by CID, and
	 * 2 means a user given by "to_uid".
	 */
	public void withFocusGame(int fromUid, int cid,
			ResultCallback<SimpleResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(TYPE, String.valueOf(1));
		params.put("from_uid", String.valueOf(fromUid));
		params.put(CID, String.valueOf(cid));
		postRequest("/common/with_focus", params, SimpleResult.class, mCallback);
	}

	/**
	 * TYPE 2 marks a user follow, so "to_uid" replaces the CID used for games.
	 */
	public void withFocusUser(int fromUid, int toUid,
			ResultCallback<SimpleResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(TYPE, String.valueOf(2));
		params.put("from_uid", String.valueOf(fromUid));
		params.put("to_uid", String.valueOf(toUid));
		postRequest("/common/with_focus", params, SimpleResult.class, mCallback);
	}

	/**
	 * Mirrors withFocusGame on the cancel endpoint with the same TYPE 1 and CID fields.
	 */
	public void cancelFocusGame(int fromUid, int cid,
			ResultCallback<SimpleResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(TYPE, String.valueOf(1));
		params.put("from_uid", String.valueOf(fromUid));
		params.put(CID, String.valueOf(cid));
		postRequest("/common/cancel_focus", params, SimpleResult.class, mCallback);
	}

	/**
	 * Mirrors withFocusUser on the cancel endpoint with the same TYPE 2 and "to_uid" fields.
	 */
	public void cancelFocusUser(int fromUid, int toUid,
			ResultCallback<SimpleResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(TYPE, String.valueOf(2));
		params.put("from_uid", String.valueOf(fromUid));
		params.put("to_uid", String.valueOf(toUid));
		postRequest("/common/cancel_focus", params, SimpleResult.class, mCallback);
	}

	/**
	 * oid identifies the acting user and "vid" the video to remove.
	 */
	public void deleteVideo(int oid, int vid,
			ResultCallback<SimpleResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(OID, String.valueOf(oid));
		params.put("vid", String.valueOf(vid));
		postRequest("/v2_video/del_video?ysx_api_version=2.0", params, SimpleResult.class, mCallback);
	}

	/**
	 * The oid argument is sent under the UID key on this endpoint.
	 */
	public void loadPlayMate(int oid, int limit,
			ResultCallback<VideoResultList> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(UID, String.valueOf(oid));
		params.put(LIMIT, String.valueOf(limit));
		postRequest("/v2_user/playmate?ysx_api_version=2.0", params, VideoResultList.class, mCallback);

	}

	/**
	 * The search text goes through String.valueOf, so a null text is sent as "null". The uid
	 * argument is sent under OID. Type 2 searches are parsed as VideoResultList, types 3 and 4 as
	 * UserResultList, and any other type sends nothing and leaves the callback uncalled. "sort" is
	 * only added when sort is above 0.
	 */
	public void sreach(int type, String text, int uid, int limit, int sort,
			ResultCallback mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(TYPE, String.valueOf(type));
		params.put("text", String.valueOf(text));
		params.put(OID, String.valueOf(uid));
		params.put(LIMIT, String.valueOf(limit));
        if (sort > 0) {
            params.put("sort", String.valueOf(sort));
        }
		switch (type) {
		case 2:
			postRequest("/v2_search/index?ysx_api_version=2.0", params, VideoResultList.class, mCallback);
			break;
		case 3:
		case 4:
			postRequest("/v2_search/index?ysx_api_version=2.0", params, UserResultList.class, mCallback);
			break;
		default:
			break;
		}
	}

	/**
	 * content is sent as given, unlike comment and reprint, which pass their text through
	 * Util.urlEncode.
	 */
	public void addReport(int uid, int type, int report_id, int report_type,
			String content, ResultCallback<SimpleResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(UID, String.valueOf(uid));
		params.put(TYPE, String.valueOf(type));
		params.put("report_id", String.valueOf(report_id));
		params.put("report_type", String.valueOf(report_type));
		params.put("content", content);
		postRequest("/report/add_report", params, SimpleResult.class, mCallback);
	}

	/**
	 * Turns the share platform enum into the server's number: QQ 1, QZONE 2, SINA 3, WEIXIN_CIRCLE
	 * 4, WEIXIN 5. Any other platform is sent as 0; for example, WEIXIN_CIRCLE is sent as
	 * share_type=4. A null share_type throws NullPointerException at the switch, because switching
	 * on a null enum does that in Java. The shared item is named by "top_id".
	 */
	public void addShareInfo(int type, int from_uid, SHARE_MEDIA share_type,
			int top_id, ResultCallback<SimpleResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(TYPE, String.valueOf(type));
		params.put("from_uid", String.valueOf(from_uid));
		int share_type_int = 0;
		switch (share_type) {
		case SINA:
			share_type_int = 3;
			break;
		case QZONE:
			share_type_int = 2;
			break;
		case QQ:
			share_type_int = 1;
			break;
		case WEIXIN:
			share_type_int = 5;
			break;
		case WEIXIN_CIRCLE:
			share_type_int = 4;
			break;
		default:
			break;
		}
		params.put("share_type", String.valueOf(share_type_int));
		params.put("top_id", String.valueOf(top_id));
		postRequest("/user/add_share_msg", params, SimpleResult.class, mCallback);
	}

	/**
	 * Same platform mapping as the top_id overload, but the item is named by "md5key". The two
	 * mappings must be kept in step by hand.
	 */
	public void addShareInfo(int type, int from_uid, SHARE_MEDIA share_type,
			String md5key, ResultCallback<SimpleResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(TYPE, String.valueOf(type));
		params.put("from_uid", String.valueOf(from_uid));
		int share_type_int = 0;
		switch (share_type) {
		case SINA:
			share_type_int = 3;
			break;
		case QZONE:
			share_type_int = 2;
			break;
		case QQ:
			share_type_int = 1;
			break;
		case WEIXIN:
			share_type_int = 5;
			break;
		case WEIXIN_CIRCLE:
			share_type_int = 4;
			break;
		default:
			break;
		}
		params.put("share_type", String.valueOf(share_type_int));
		params.put("md5key", String.valueOf(md5key));
		postRequest("/user/add_share_msg", params, SimpleResult.class, mCallback);
	}

	/**
	 * The mobile number goes in as given, while both password fields go through String.valueOf, so
	 * a null password is sent as "null".
	 */
	public void changePwd(String mobile, String userpwd,
			String con_userpwd, ResultCallback<SimpleResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("userpwd", String.valueOf(userpwd));
		params.put("con_userpwd", String.valueOf(con_userpwd));
		postRequest("/user/change_pwd", params, SimpleResult.class, mCallback);
	}

	/**
	 * Sends the mobile number and password to the registration-check endpoint and reports back
	 * only a SimpleResult.
	 */
	public void checkMobileAndPwd(String mobile, String userpwd,
			ResultCallback<SimpleResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("userpwd", String.valueOf(userpwd));
		postRequest("/user/check_mob_register", params, SimpleResult.class, mCallback);
	}

	/**
	 * type is sent as "is_reg" and also decides the extra fields. Types 2, 3 and 4 add OID, type 3
	 * also adds "password", and type 4 also adds "old_mobile". For example, type 4 sends send_no,
	 * is_reg=4, oid and old_mobile, while type 1 sends only send_no and is_reg.
	 */
	public void sendMobileBind(String mobile, int type, int oid,
			String password, String old_mobile,
			ResultCallback<SimpleResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("send_no", mobile);
		params.put("is_reg", String.valueOf(type));
		if (type == 2 || type == 3 || type == 4) {
			params.put(OID, String.valueOf(oid));
		}
		if (type == 3) {
			params.put("password", password);
		}
		if (type == 4) {
			params.put("old_mobile", String.valueOf(old_mobile));
		}
		postRequest("/send_sms/send", params, SimpleResult.class, mCallback);
	}

	/**
	 * Plain form of sendMobileBind with no extra fields: only the number and is_reg reach the SMS
	 * endpoint.
	 */
	public void sendSMSToMobile(String send_no, int is_reg,
			ResultCallback<SimpleResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("send_no", send_no);
		params.put("is_reg", String.valueOf(is_reg));
		postRequest("/send_sms/send", params, SimpleResult.class, mCallback);
	}

	/**
	 * invitation_code is sent only when it is non-null and non-empty, so an empty code is left out
	 * entirely rather than sent blank.
	 */
	public void checkSMSCode(String send_no, String code, String userpwd,
			int is_reg, String invitation_code,
			ResultCallback<SimpleResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("send_no", send_no);
		params.put("code", code);
		params.put("userpwd", userpwd);
		params.put("is_reg", String.valueOf(is_reg));
		if (!TextUtils.isEmpty(invitation_code)) {
			params.put("invitation_code", invitation_code);
		}
		postRequest("/send_sms/check_code", params, SimpleResult.class, mCallback);
	}

	/**
	 * Uses the versioned endpoint; type is sent under the literal "type" key, which is the same
	 * field name as TYPE.
	 */
	public void checkBindingCode(String send_no, String code, int oid, int type,
								 ResultCallback<SimpleResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("send_no", send_no);
		params.put("code", code);
		params.put(OID, String.valueOf(oid));
		params.put("type", String.valueOf(type));
		postRequest("/v2_send_sms/check_binding_code?ysx_api_version=2.0", params, SimpleResult.class, mCallback);
	}

	public void findGirls(int oid, ResultCallback<UserResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(OID, String.valueOf(oid));
		postRequest("/user/find_girls", params, UserResult.class, mCallback);
	}

	/**
	 * Sends an empty map rather than null; the server gets no fields either way from this method.
	 */
	public void loadRandomVideo(ResultCallback<VideoResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		postRequest("/video/random_videos", params, VideoResult.class, mCallback);
	}

	/**
	 * pid is always sent, and the content is passed through Util.urlEncode before it goes into the
	 * form.
	 */
	public void comment(int type, int uid, int id, String content, int pid,
			ResultCallback<SimpleResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(TYPE, String.valueOf(type));
		params.put(UID, String.valueOf(uid));
		params.put(ID, String.valueOf(id));
		params.put("content", Util.urlEncode(content));
		params.put("pid", String.valueOf(pid));
		postRequest("/comment/add_comment", params, SimpleResult.class, mCallback);
	}

	/**
	 * The video id goes under ID and the viewer under OID, together with the page size.
	 */
	public void loadComment(int vid, int oid, int limit, ResultCallback<CommentListResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(ID, String.valueOf(vid));
		params.put(OID, String.valueOf(oid));
		params.put(LIMIT, String.valueOf(limit));
		postRequest("/video/get_video_comment", params, CommentListResult.class, mCallback);
	}

	/**
	 * Versioned hot-video list that takes paging and the viewer, unlike the no-argument
	 * loadHotVideo overload below, which reads the index endpoint and parses a
	 * RecommendVideoResult.
	 */
	public void loadHotVideo(int limit, int userId, ResultCallback<VideoResultList> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(LIMIT, String.valueOf(limit));
		params.put(OID, String.valueOf(userId));
		postRequest("/v2_video/get_hot_video?ysx_api_version=2.0", params, VideoResultList.class, callback);
	}

	/**
	 * Same fields as loadHotVideo(limit, userId), sent to the plaza list endpoint.
	 */
	public void loadSquareVideo(int limit, int userId, ResultCallback<VideoResultList> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(LIMIT, String.valueOf(limit));
		params.put(OID, String.valueOf(userId));
		postRequest("/v2_video/get_plaza_video?ysx_api_version=2.0", params, VideoResultList.class, callback);
	}

	/**
	 * Same fields as loadHotVideo(limit, userId), but on the unversioned weekly endpoint.
	 */
	public void loadWeekHotVideo(int limit, int userId, ResultCallback<VideoResultList> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(LIMIT, String.valueOf(limit));
		params.put(OID, String.valueOf(userId));
		postRequest("/video/get_week_hot_video", params, VideoResultList.class, callback);
	}

	/**
	 * Finds a user by nickname; a null nick is sent as "null" because of String.valueOf.
	 */
	public void loadUidByNick(String nick, ResultCallback<UserResult> mCallback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("nick", String.valueOf(nick));
		postRequest("/user/get_user_for_nick", params, UserResult.class, mCallback);
	}

	// 获取全部消息
	public void loadMyInfos(int uid, int limit, ResultCallback<InfoResultList> mCallback) {
		// Sends the user id and page size and parses the messages into an InfoResultList.
		Map<String, String> params = new HashMap<String, String>();
		params.put(LIMIT, String.valueOf(limit));
		params.put(UID, String.valueOf(uid));
		postRequest("/user/get_user_message", params, InfoResultList.class, mCallback);
	}

	/**
	 * Adding and removing share the same three fields, and only the path differs.
	 */
	public void collectVideo(int oid, int top_id, int type,
			ResultCallback<SimpleResult> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(OID, String.valueOf(oid));
		params.put("top_id", String.valueOf(top_id));
		params.put("type", String.valueOf(type));
		postRequest("/v2_collect/add?ysx_api_version=2.0", params, SimpleResult.class, callback);
	}

	/**
	 * Uses the same fields as collectVideo with the remove path, so the same oid, top_id and type
	 * undo an earlier add.
	 */
	public void removeCollectVideo(int oid, int top_id, int type,
			ResultCallback<SimpleResult> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(OID, String.valueOf(oid));
		params.put("top_id", String.valueOf(top_id));
		params.put("type", String.valueOf(type));
		postRequest("/v2_collect/remove?ysx_api_version=2.0", params, SimpleResult.class, callback);
	}

	/**
	 * Reads the installed versionCode through PackageManager. If the package lookup fails, the
	 * exception is printed and "0" is sent. The platform is sent as the text "android" here, while
	 * getModuleSwitch sends "1".
	 */
	public void checkVersion(ResultCallback<VersionResult> callback) {
		Map<String, String> params = new HashMap<String, String>();
		String version = "0";
		try {
			version = String.valueOf(mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		params.put("version_code", version);
		params.put("os", "android");
		params.put("project", VSConifg.PROJECT_NAME);
		postRequest("/version", params, VersionResult.class, callback);

	}

	/**
	 * uid is only added when a user is given and its uid is above 0, so anonymous logs go without
	 * it. When errFile is null or missing, nothing is sent and the callback is never called.
	 * Uploads need an instance built with needUploadFile.
	 */
	public void sendErrorLogs(User user, File errFile,
			ResultCallback<SimpleResult> callback) {
		Map<String, String> params = new HashMap<String, String>();
		if (user != null && user.getUid() > 0) {
			params.put("uid", String.valueOf(user.getUid()));
		}

		if (errFile != null && errFile.exists()) {
			postRequest("/user/save_user_error_file_log", params, "file",
					errFile, SimpleResult.class, callback);
		}
	}

	/**
	 * The reprint id goes under ID and the uid argument under OID.
	 */
	public void loadReprintDetail(int re_id, int uid, int limit, ResultCallback<ReprintResult> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(ID, String.valueOf(re_id));
		params.put(OID, String.valueOf(uid));
		params.put(LIMIT, String.valueOf(limit));
		postRequest("/reprint/detail", params, ReprintResult.class, callback);
	}

	/**
	 * Same fields as loadReprintDetail, but the reply is parsed as a comment list.
	 */
	public void loadReprintComments(int re_id, int uid, int limit, ResultCallback<CommentListResult> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(ID, String.valueOf(re_id));
		params.put(OID, String.valueOf(uid));
		params.put(LIMIT, String.valueOf(limit));
		postRequest("/reprint/get_reprint_comment", params, CommentListResult.class, callback);
	}

	/**
	 * Same ID and OID fields as the other reprint calls, without LIMIT.
	 */
	public void loadReprintHotComments(int id, int oid, ResultCallback<CommentListResult> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(ID, String.valueOf(id));
		params.put(OID, String.valueOf(oid));
		postRequest("/reprint/get_reprint_hot_comment", params, CommentListResult.class, callback);
	}

	/**
	 * ad_sign picks which ad switch the server returns.
	 */
	public void loadRecommentAd(String ad_sign, ResultCallback<IndexAdResult> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ad_sign", ad_sign);
		postRequest("/index/ad_switch", params, IndexAdResult.class, callback);
	}

	/**
	 * The endpoint needs no fields, so null params are passed.
	 */
	public void loadCommentrayList(ResultCallback<CommentaryListResult> callback) {
		postRequest("/index/hot_anchor", null, CommentaryListResult.class, callback);
	}

	/**
	 * Also takes no fields, and the reply is parsed as a HotCategoryResult.
	 */
	public void loadHotCategory(ResultCallback<HotCategoryResult> callback) {
		postRequest("/index/hot_categorys", null, HotCategoryResult.class, callback);
	}

	/**
	 * The cycle is fixed to "week" here, while loadTopVideoList lets the caller choose it.
	 */
	public void loadTopVideo(ResultCallback<RecommendVideoResult> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cycle", "week");
		postRequest("/index/top_videos", params, RecommendVideoResult.class, callback);
	}

	/**
	 * Takes no fields; each home-page section call like this one reads its own index path into a
	 * RecommendVideoResult.
	 */
	public void loadNewVideo(ResultCallback<RecommendVideoResult> callback) {
		postRequest("/index/new_videos", null, RecommendVideoResult.class, callback);
	}

	/**
	 * The no-argument overload reads the home-page section; the paged list is loadHotVideo(limit,
	 * userId) or loadHotVideoList.
	 */
	public void loadHotVideo(ResultCallback<RecommendVideoResult> callback) {
		postRequest("/index/hot_videos", null, RecommendVideoResult.class, callback);
	}

	/**
	 * Takes no fields and returns the "guess you like" section into a RecommendVideoResult.
	 */
	public void loadGuessLikeVideo(ResultCallback<RecommendVideoResult> callback) {
		postRequest("/index/guess_you_like", null, RecommendVideoResult.class, callback);
	}

	/**
	 * The category is sent as "hot_cid", not CID, and the uid argument goes under OID.
	 */
	public void loadHotCategoryDetail(int cid, int uid, ResultCallback<VideoResultList> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("hot_cid", String.valueOf(cid));
		params.put(OID, String.valueOf(uid));
		postRequest("/index/hot_category_detail", params, VideoResultList.class, callback);
	}
	
	/**
	 * Only the page size is sent; the viewer is not included.
	 */
	public void loadHotCommentrayList(int limit, ResultCallback<UserResultList> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(LIMIT, String.valueOf(limit));
		postRequest("/index/hot_anchor_list", params, UserResultList.class, callback);
	}

	/**
	 * Sends paging through LIMIT and the viewer under OID.
	 */
	public void loadNewVideoList(int limit, int uid,
			ResultCallback<VideoResultList> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(LIMIT, String.valueOf(limit));
		params.put(OID, String.valueOf(uid));
		postRequest("/index/new_video_list", params, VideoResultList.class, callback);
	}

	/**
	 * cycle is passed through untouched, so callers must use values the server accepts. The one
	 * value this class uses elsewhere is "week".
	 */
	public void loadTopVideoList(String cycle, int uid,
			ResultCallback<VideoResultList> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cycle", cycle);
		params.put(OID, String.valueOf(uid));
		postRequest("/index/top_video_list", params, VideoResultList.class, callback);

	}

	/**
	 * Same fields as loadNewVideoList, sent to the hot list path.
	 */
	public void loadHotVideoList(int limit, int uid,
			ResultCallback<VideoResultList> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(LIMIT, String.valueOf(limit));
		params.put(OID, String.valueOf(uid));
		postRequest("/index/hot_video_list", params, VideoResultList.class, callback);
	}

	/**
	 * Sends the platform as "1" and the app's version name, not the numeric versionCode that
	 * checkVersion uses, from AndroidUtils.
	 */
	public void getModuleSwitch(ResultCallback<SwitchResultList> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("os", "1");
		params.put("version", String.valueOf(AndroidUtils.getAppVersionName(mContext)));
		postRequest("/switchs/get_all_switch", params, SwitchResultList.class, callback);
	}

	/**
	 * Like comment, the content is passed through Util.urlEncode before sending; type, uid and
	 * top_id go as plain numbers.
	 */
	public void reprint(int type, int uid, int top_id, String content,
			ResultCallback<SimpleResult> callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(TYPE, String.valueOf(type));
		params.put(UID, String.valueOf(uid));
		params.put("top_id", String.valueOf(top_id));
		params.put("content", Util.urlEncode(content));
		postRequest("/reprint/add", params, SimpleResult.class, callback);
	}
}
