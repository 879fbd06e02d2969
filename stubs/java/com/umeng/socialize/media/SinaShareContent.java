// Stand-in for Umeng social share's SinaShareContent (not the real library): share content for SINA.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaShareContent extends ShareContent {

    public SinaShareContent() {
        super(SHARE_MEDIA.SINA);
    }
}
