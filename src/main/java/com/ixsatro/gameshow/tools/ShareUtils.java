/*
 * Builds and opens the social share panel for three kinds of share: an invitation to friends, a
 * video, and a user or live-room profile. Each entry point gets a controller from UMServiceFactory
 * by descriptor. It then registers the QQ, QZone, WeChat and Moments handlers, fills one content
 * object per platform and calls openShare. The video and profile builders use the same descriptor,
 * so they work on the same controller, and the static sShareListener records which post listener
 * is left on it between calls. The text for each platform comes from string resources, chosen by
 * flags such as isMine, isLive or whether an invitation code is given.
 */
package com.ixsatro.gameshow.tools;

import android.app.Activity;
import android.text.TextUtils;

import com.ZaldaTo.common.Constants;
import com.ZaldaTo.common.utils.LogUtils;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.ixsatro.minecraft.R;

import java.io.File;

/**
 * All members are static, and sShareListener is the only state kept between calls.
 */
public class ShareUtils {

	private static final String TAG = ShareUtils.class.getSimpleName();
	/** The listener of the last video share, the only one left on the shared controller. */
	private static SocializeListeners.SnsPostListener sShareListener;
	
	
	/**
	 * Registers two WeChat handlers with the same credentials, and flags the second with
	 * setToCircle so Moments is offered as a separate target. Every builder calls this and
	 * addQQAndQzone before filling content, so the handlers are in place when the panel opens.
	 */
	private static void addWXAndCircle(Activity context) {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(context, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler circleHandler = new UMWXHandler(context, appId, appSecret);
		circleHandler.setToCircle(true);
		circleHandler.addToSocialSDK();
	}

	/**
	 * Registers the QQ and QZone single sign-on handlers, both with the same app id and key.
	 */
	private static void addQQAndQzone(Activity context) {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";

		// 添加QQ、QZone平台
		UMQQSsoHandler qqHandler = new UMQQSsoHandler(context, appId, appKey);
		qqHandler.addToSocialSDK();

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(context, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}
	
	
	/**
	 * Shares an invitation on the controller for the invite descriptor, using the app logo as
	 * image and Constants.SHARE_HOST as link on every platform. With an invitation code, the
	 * titles and text come from the invite-friend resources filled with the code. With a null or
	 * empty code, no titles are set and the text is the default invitation filled with the link.
	 */
	public static  void inviteFriends(Activity activity, String invitation_code) {
		final UMSocialService controller = UMServiceFactory.getUMSocialService(
				"com.umeng.shareInvite", RequestType.SOCIAL);

		// Drops the TENCENT platform from this controller's config before the other platforms are
		// registered and filled.
		controller.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
		addQQAndQzone(activity);
		addWXAndCircle(activity);
		// 设置分享图片
		UMImage umImage = new UMImage(activity, R.drawable.logo);
		// This one image object is handed to every platform below, and its target URL is the share
		// host.
		umImage.setTargetUrl(Constants.SHARE_HOST);

		String url = Constants.SHARE_HOST;
		String invite_friend_content = "";
		String titel = "";

		if (!TextUtils.isEmpty(invitation_code)) {
			titel = activity.getResources().getString(R.string.default_share_task_invite_friend_title);
			invite_friend_content = String.format(activity.getResources().getString(R.string.default_share_task_invite_friend_content), invitation_code);
		} else {
			invite_friend_content = String.format(activity.getResources().getString(R.string.default_invate_str), url);
		}
		controller.setShareMedia(umImage);
		controller.setShareContent(invite_friend_content);

		QQShareContent qqShareContent = new QQShareContent();
		if (!TextUtils.isEmpty(invitation_code)) {
			qqShareContent.setTitle(titel);
		}
		qqShareContent.setShareContent(invite_friend_content);
		qqShareContent.setTargetUrl(url);
		qqShareContent.setShareImage(umImage);
		controller.setShareMedia(qqShareContent);

		QZoneShareContent qZoneShareContent = new QZoneShareContent();
		if (!TextUtils.isEmpty(invitation_code)) {
			qZoneShareContent.setTitle(titel);
		}
		qZoneShareContent.setShareContent(invite_friend_content);
		qZoneShareContent.setTargetUrl(url);
		qZoneShareContent.setShareImage(umImage);
		controller.setShareMedia(qZoneShareContent);

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		if (!TextUtils.isEmpty(invitation_code)) {
			weixinContent.setTitle(titel);
		}
		weixinContent.setShareContent(invite_friend_content);
		weixinContent.setTargetUrl(url);
		weixinContent.setShareImage(umImage);
		controller.setShareMedia(weixinContent);

		// Without a code there is no separate Moments title, so the title is the same text as the
		// content.
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(invite_friend_content);
		circleMedia.setTargetUrl(url);
		String circle_media_title = invite_friend_content;
		if (!TextUtils.isEmpty(invitation_code)) {
			circle_media_title = String.format(activity.getResources().getString(R.string.default_share_task_invite_friend_content_weixin_or_sina), invitation_code);
		}
		circleMedia.setTitle(circle_media_title);
		circleMedia.setShareImage(umImage);
		controller.setShareMedia(circleMedia);

    // 设置新浪微博分享内容
		SinaShareContent sinaShareContent = new SinaShareContent();
		// invite_friend_content is overwritten only here, after QQ, QZone, WeChat and Moments have
		// already taken their text, so the WeChat-or-Sina text with the code reaches only Sina.
		if (!TextUtils.isEmpty(invitation_code)) {
			invite_friend_content = String.format(activity.getResources().getString(R.string.default_share_task_invite_friend_content_weixin_or_sina),  invitation_code);
		}
		sinaShareContent.setShareContent(invite_friend_content);
		sinaShareContent.setTargetUrl(url);
		sinaShareContent.setShareImage(umImage);
		controller.setShareMedia(sinaShareContent);

		// 是否只有已登录用户才能打开分享选择页
		controller.openShare(activity, false);
		
	}

	/**
	 * Builds the controller for sharing a video. isMine picks the text for the user's own video,
	 * filled with game, over the text for someone else's, filled with nickName and title.
	 */
	private static UMSocialService createShareController(Activity context, String nickName, String title,
			String picPath, String videoUrl, String game, boolean isMine) {
		// Same descriptor as createShareInfoController, so both get the controller whose listener
		// openShare and openToShareInfo manage.
		final UMSocialService controller = UMServiceFactory.getUMSocialService(
				"com.umeng.shareVideo", RequestType.SOCIAL);
		controller.getConfig().removePlatform(SHARE_MEDIA.TENCENT);

		addQQAndQzone(context);
		addWXAndCircle(context);

		// shareStr, filled later, is the text for Moments and Sina, while specialShareStr is the
		// text for QQ, QZone and WeChat.
		String shareStr = null;
		String specialShareStr;
		if (isMine) {
			specialShareStr = String.format(context.getResources().getString(R.string.default_share_me_content), game);
		} else {
			specialShareStr = String.format(context.getResources().getString(R.string.default_share_content), nickName,
					title);
		}
		UMImage image;
		File localImageFile = null;
		// A null path, an empty path and the literal string "null" all fall back to the bundled
		// banner. Any other path is used as the image and also looked up in the image loader's
		// disk cache, which may return no file.
		if (picPath != null && !picPath.equals("") && !picPath.equals("null")) {
			image = new UMImage(context, picPath);
			localImageFile = ImageUtils.getImageLoader().getDiskCache().get(picPath);
		} else {
			image = new UMImage(context, R.drawable.default_tag_banner);
		}

		// 初始化qq分享平台
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(specialShareStr);
		qqShareContent.setTargetUrl(videoUrl);
		qqShareContent.setTitle(title);
		qqShareContent.setShareImage(image);
		controller.setShareMedia(qqShareContent);

		// 初始化qq空间平台
		QZoneShareContent qZoneShareContent = new QZoneShareContent();
		qZoneShareContent.setShareContent(specialShareStr);
		qZoneShareContent.setTitle(title);

		qZoneShareContent.setTargetUrl(videoUrl);
		// QZone, like Sina below, takes the cached local file when it exists and the path-based
		// image otherwise.
		if (localImageFile != null && localImageFile.exists()) {
			qZoneShareContent.setShareImage(new UMImage(context, localImageFile));
		} else {
			qZoneShareContent.setShareImage(image);
		}
		controller.setShareMedia(qZoneShareContent);

		// 初始化微信平台
		WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
		weiXinShareContent.setShareContent(specialShareStr);
		weiXinShareContent.setTargetUrl(videoUrl);
		weiXinShareContent.setTitle(title);
		weiXinShareContent.setShareImage(image);
		controller.setShareMedia(weiXinShareContent);

		// isMine fills default_share_str_1 with videoUrl, title and game; otherwise
		// default_share_str is filled with nickName, title and videoUrl, in those orders.
		if (isMine) {
			shareStr = String.format(context.getResources().getString(R.string.default_share_str_1), videoUrl, title,
					game);
		} else {
			shareStr = String.format(context.getResources().getString(R.string.default_share_str), nickName, title,
					videoUrl);
		}
		// 初始化朋友圈
		LogUtils.d(TAG, shareStr);
		CircleShareContent circleShareContent = new CircleShareContent();
		circleShareContent.setShareContent(shareStr);
		if (isMine) {
			// For the user's own video, the Moments title puts the video title in 《》 brackets
			// first, so title "Run" gives "《Run》， " followed by specialShareStr.
			circleShareContent.setTitle("《" + title + "》， " + specialShareStr);
		} else {
			circleShareContent.setTitle(specialShareStr);
		}
		circleShareContent.setTargetUrl(videoUrl);
		circleShareContent.setShareImage(image);
		controller.setShareMedia(circleShareContent);

		// 初始化sina平台
		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setTitle(title);
		sinaShareContent.setShareContent(shareStr);
		sinaShareContent.setTargetUrl(videoUrl);
		// The image's target URL becomes videoUrl only here, after QQ, WeChat and Moments were
		// handed the same image object.
		image.setTargetUrl(videoUrl);
		if (localImageFile != null && localImageFile.exists()) {
			sinaShareContent.setShareImage(new UMImage(context, localImageFile));
		} else {
			sinaShareContent.setShareImage(image);
		}
		controller.setShareMedia(sinaShareContent);
		
		// The controller is returned with no listener change and not yet opened; openShare does
		// both.
		return controller;
	}

	/**
	 * Opens the panel for a video share built by createShareController, and leaves
	 * loginSnspostListener as the listener for the posts that follow.
	 */
	public static void openShare(Activity context, int vid, String nickName, String title, String picPath,
			String videoUrl, String game, boolean isMine, SocializeListeners.SnsPostListener loginSnspostListener) {
		LogUtils.d(TAG, "nickName : " + nickName + ",title : " + title + ",videoUrl : " + videoUrl);
		final UMSocialService controller = createShareController(context, nickName, title, picPath, videoUrl, game,
				isMine);
		// The controller is shared by descriptor: the last share's listener (perhaps of another
		// activity) goes first, so only this one is registered, and only once.
		controller.unregisterListener(sShareListener);
		sShareListener = loginSnspostListener;
		controller.registerListener(loginSnspostListener);
		controller.openShare(context, false);
	}

	/**
	 * Opens the panel for a profile or live-room share, built on the same controller that video
	 * shares use.
	 */
	public static void openToShareInfo(Activity context, String nickName, String picPath, String url, boolean isMine,
			boolean isLive, String catName, String roomTitle) {
		UMSocialService controller = createShareInfoController(context, nickName, picPath, url, isMine, isLive, catName,
				roomTitle);
		// An info share tells no listener: the last video share's goes.
		controller.unregisterListener(sShareListener);
		sShareListener = null;
		controller.openShare(context, false);
	}

	/**
	 * Builds the profile or live-room share, where isLive takes precedence over isMine. A live
	 * share uses roomTitle as title and text filled with nickName and catName. Otherwise isMine
	 * picks fixed texts for the user's own page, or texts filled with nickName for someone else's.
	 */
	private static UMSocialService createShareInfoController(Activity context, String nickName, String picPath,
			String url, boolean isMine, boolean isLive, String catName, String roomTitle) {
		final UMSocialService controller = UMServiceFactory.getUMSocialService(
				"com.umeng.shareVideo", RequestType.SOCIAL);
		controller.getConfig().removePlatform(SHARE_MEDIA.TENCENT);

		addQQAndQzone(context);
		addWXAndCircle(context);

		String shareTitle = "";
		String shareStr = "";
		if (isLive) {
			shareTitle = roomTitle;
			shareStr = String.format(context.getResources().getString(R.string.default_share_live_content2), nickName,
					catName);
		} else {
			if (isMine) {
				shareTitle = context.getResources().getString(R.string.default_share_me_info_title);
				shareStr = context.getResources().getString(R.string.default_share_me_info_content);
			} else {
				shareTitle = String.format(context.getResources().getString(R.string.default_share_user_info_title),
						nickName);
				shareStr = String.format(context.getResources().getString(R.string.default_share_user_info_content),
						nickName);
			}
		}
		UMImage image;
		File localImageFile = null;
		// Same picPath rule as the video share, but the fallback image is the default header icon.
		if (picPath != null && !picPath.equals("") && !picPath.equals("null")) {
			image = new UMImage(context, picPath);
			localImageFile = ImageUtils.getImageLoader().getDiskCache().get(picPath);
		} else {
			image = new UMImage(context, R.drawable.header_default_icon);
		}

		// 初始化qq分享平台
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareStr);
		qqShareContent.setTargetUrl(url);
		qqShareContent.setTitle(shareTitle);
		qqShareContent.setShareImage(image);
		controller.setShareMedia(qqShareContent);

		// 初始化qq空间平台
		QZoneShareContent qZoneShareContent = new QZoneShareContent();
		qZoneShareContent.setShareContent(shareStr);
		qZoneShareContent.setTitle(shareTitle);
		qZoneShareContent.setTargetUrl(url);
		if (localImageFile != null && localImageFile.exists()) {
			qZoneShareContent.setShareImage(new UMImage(context, localImageFile));
		} else {
			qZoneShareContent.setShareImage(image);
		}
		controller.setShareMedia(qZoneShareContent);

		// 初始化微信平台
		WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
		weiXinShareContent.setShareContent(shareStr);
		weiXinShareContent.setTargetUrl(url);
		weiXinShareContent.setTitle(shareTitle);
		weiXinShareContent.setShareImage(image);
		controller.setShareMedia(weiXinShareContent);

		// Moments and Sina get a live text that also carries roomTitle. For every kind of share
		// the link is appended after a space, so text "abc" with url u becomes "abc u".
		if (isLive) {
			shareStr = String.format(context.getResources().getString(R.string.default_share_live_content), nickName,
					catName, roomTitle);
		}
		shareStr += " " + url;
		// 初始化朋友圈
		CircleShareContent circleShareContent = new CircleShareContent();
		circleShareContent.setShareContent(shareStr);
		// Moments uses that appended text as both title and content.
		circleShareContent.setTitle(shareStr);
		circleShareContent.setTargetUrl(url);
		circleShareContent.setShareImage(image);
		controller.setShareMedia(circleShareContent);

		// 初始化sina平台
		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setTitle(shareTitle);
		sinaShareContent.setShareContent(shareStr);
		sinaShareContent.setTargetUrl(url);
		image.setTargetUrl(url);
		if (localImageFile != null && localImageFile.exists()) {
			sinaShareContent.setShareImage(new UMImage(context, localImageFile));
		} else {
			sinaShareContent.setShareImage(image);
		}
		controller.setShareMedia(sinaShareContent);
		return controller;
	}

}
