// Stand-in for Tencent's QQAuth (not the real library): QQ sign-in is not rebuilt; the instance
// only keeps the app id.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
    private final String mAppId;

    private QQAuth(String appId) {
        mAppId = appId;
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth(appId);
    }
}
