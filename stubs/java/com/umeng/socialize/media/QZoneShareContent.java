// Stand-in for Umeng social share's QZoneShareContent (not the real library): share content for QZONE.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneShareContent extends ShareContent {

    public QZoneShareContent() {
        super(SHARE_MEDIA.QZONE);
    }
}
