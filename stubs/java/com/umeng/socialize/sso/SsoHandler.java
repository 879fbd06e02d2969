// Stand-in base for Umeng social share's platform handlers (not the real library): adding one to
// the SDK puts its platform in the share panel.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class SsoHandler {

    protected abstract SHARE_MEDIA getPlatform();

    public void addToSocialSDK() {
        SocializeConfig.addHandler(getPlatform());
    }
}
