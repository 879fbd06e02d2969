// Stand-in for Umeng social share's UMSocialService (not the real library). Sharing is not rebuilt:
// openShare lists the configured platforms in a plain dialog and reports the one picked to the
// registered listeners as a success (200). Sign-in reports failure and never gives an identity.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.ShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
    private final String mDescriptor;
    private final SocializeConfig mConfig = new SocializeConfig();
    private final List<SocializeListeners.SnsPostListener> mListeners = new ArrayList<SocializeListeners.SnsPostListener>();
    private final Map<SHARE_MEDIA, ShareContent> mContents = new EnumMap<SHARE_MEDIA, ShareContent>(SHARE_MEDIA.class);
    private String mShareText;
    private UMImage mShareImage;

    UMSocialService(String descriptor) {
        mDescriptor = descriptor;
    }

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void setShareContent(String text) {
        mShareText = text;
    }

    public void setShareMedia(UMImage image) {
        mShareImage = image;
    }

    public void setShareMedia(ShareContent content) {
        mContents.put(content.getPlatform(), content);
    }

    public void registerListener(SocializeListeners.SnsPostListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(SocializeListeners.SnsPostListener listener) {
        mListeners.remove(listener);
    }

    /** Shows the platforms; the one picked is reported as shared (onStart, then onComplete 200). */
    public void openShare(Activity activity, boolean forceLogin) {
        final List<SHARE_MEDIA> platforms = mConfig.getPlatforms();
        String[] names = new String[platforms.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = platforms.get(i).getLabel();
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA platform = platforms.get(which);
                        List<SocializeListeners.SnsPostListener> listeners =
                                new ArrayList<SocializeListeners.SnsPostListener>(mListeners);
                        for (SocializeListeners.SnsPostListener listener : listeners) {
                            listener.onStart();
                        }
                        SocializeEntity entity = new SocializeEntity(mDescriptor);
                        for (SocializeListeners.SnsPostListener listener : listeners) {
                            listener.onComplete(platform, 200, entity);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Sign-in is not available: reports an error. */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        listener.onError(new SocializeException(platform.getLabel() + "登录不可用"), platform);
    }

    /** No platform data is available: reports status -1 with no data. */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        listener.onComplete(-1, null);
    }
}
