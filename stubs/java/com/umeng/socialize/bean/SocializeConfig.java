// Stand-in for the config object of Umeng social share's service (not the real library): which
// platforms a share panel offers.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class SocializeConfig {
    /** Platforms whose handler was added (addToSocialSDK); Sina and Tencent Weibo need none. */
    private static final EnumSet<SHARE_MEDIA> sHandlers = EnumSet.of(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
    private final EnumSet<SHARE_MEDIA> mRemoved = EnumSet.noneOf(SHARE_MEDIA.class);

    public static synchronized void addHandler(SHARE_MEDIA platform) {
        sHandlers.add(platform);
    }

    public void removePlatform(SHARE_MEDIA... platforms) {
        for (SHARE_MEDIA platform : platforms) {
            mRemoved.add(platform);
        }
    }

    /** The platforms offered, in SHARE_MEDIA order. */
    public List<SHARE_MEDIA> getPlatforms() {
        List<SHARE_MEDIA> list = new ArrayList<SHARE_MEDIA>();
        synchronized (SocializeConfig.class) {
            for (SHARE_MEDIA platform : sHandlers) {
                if (!mRemoved.contains(platform)) {
                    list.add(platform);
                }
            }
        }
        return list;
    }
}
