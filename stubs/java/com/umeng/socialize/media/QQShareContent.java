// Stand-in for Umeng social share's QQShareContent (not the real library): share content for QQ.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QQShareContent extends ShareContent {

    public QQShareContent() {
        super(SHARE_MEDIA.QQ);
    }
}
